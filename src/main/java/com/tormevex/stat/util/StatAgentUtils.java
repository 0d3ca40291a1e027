package com.tormevex.stat.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class StatAgentUtils {

    /**
     * True when the app may not use the network: INTERNET is not granted.
     */
    public static boolean isNetworkForbidden(Context context) {
        return context == null || context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED;
    }
}
