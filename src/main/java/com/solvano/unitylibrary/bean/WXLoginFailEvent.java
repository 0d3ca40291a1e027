package com.solvano.unitylibrary.bean;

/**
 * Posted through EventBus by WXEntryActivity when WeChat answers a login with an error.
 */
public class WXLoginFailEvent {
    public String msg;

    public WXLoginFailEvent(String msg) {
        this.msg = msg;
    }
}
