/*
 * Points an Apache HttpClient at the system's default proxy, if one is set, so its requests go
 * through that proxy.
 */
package com.tormevex.stat.util;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class HttpClientUtils {

    /**
     * Sends a client through the current APN's proxy, when there is one.
     */
    public static class HttpApnSetting {

        public HttpApnSetting(Context context) {
        }

        public void setApn(HttpClient client) {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            // An empty host, or a port that isn't above zero, leaves the client's route as it was.
            if (!TextUtils.isEmpty(host) && port > 0) {
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
            }
        }
    }
}
