/*
 * Holds the application ids and key that the WeChat, QQ and iFlytek integrations read as static
 * constants.
 */
package com.solvano.unitylibrary;

public class Constant {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_SECRET_KEY = "YOUR_WX_SECRET_KEY";
    public static final String QQ_APPID = "YOUR_QQ_APP_ID";
    public static final String IFLY_APP_ID = "YOUR_IFLY_APP_ID";

}
