/*
 * Initialises two analytics SDKs once per process in onCreate, after the base Application setup
 * and before any activity starts.
 */
package com.solvano.unitylibrary;

import android.app.Application;

import com.tormevex.stat.StatApplication;
import com.umeng.commonsdk.UMConfigure;

public class UnityApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        StatApplication.init(getApplicationContext(), "aidu");
        UMConfigure.init(this, 0, "YOUR_UMENG_APP_KEY");
    }
}
