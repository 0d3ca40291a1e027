package com.tormevex.stat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The client's facts that go with every upload.
 */
class Agent {

    private final Context context;

    Agent(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A new map on every call, so the caller may change it.
     */
    Map<String, String> clientParams() {
        Map<String, String> params = new HashMap<>();
        params.put("package", context.getPackageName());
        try {
            params.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        params.put("os", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("device", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return params;
    }
}
