package com.tormevex.stat;

import android.content.Context;

/**
 * Entry of the statistics library: init once per process, before any record.
 */
public class StatApplication {

    static String mAppKey;
    private static Context mContext;
    private static StatisticsManager manager;

    public static synchronized void init(Context context, String appKey) {
        mContext = context.getApplicationContext();
        mAppKey = appKey;
        manager = new StatisticsManager(mContext, "stat.db");
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    /**
     * Stores one record for upload; false when it can't be taken now.
     */
    public static boolean push(String record) {
        return manager != null && manager.push(record);
    }
}
