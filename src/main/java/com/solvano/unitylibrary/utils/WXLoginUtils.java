package com.solvano.unitylibrary.utils;

import android.net.Uri;
import android.util.Log;

import com.solvano.unitylibrary.Constant;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class WXLoginUtils {

    /**
     * WeChat's OAuth API. The system property wx.api points it elsewhere.
     */
    private static String apiBase() {
        return System.getProperty("wx.api", "https://api.weixin.qq.com");
    }

    public static void weixinLogin(IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }

    /**
     * Blocks on the network, so it must not run on the main thread. Returns the user JSON as the
     * API answers it, or "" when the API can't be reached.
     */
    public static String loginBack(String code) {
        try {
            JSONObject token = new JSONObject(get("/sns/oauth2/access_token?appid=" + Constant.WX_APP_ID
                    + "&secret=" + Constant.WX_SECRET_KEY + "&code=" + Uri.encode(code) + "&grant_type=authorization_code"));
            return get("/sns/userinfo?access_token=" + Uri.encode(token.optString("access_token"))
                    + "&openid=" + Uri.encode(token.optString("openid")));
        } catch (Exception e) {
            Log.e("WXLoginUtils", "loginBack", e);
            return "";
        }
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(apiBase() + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
