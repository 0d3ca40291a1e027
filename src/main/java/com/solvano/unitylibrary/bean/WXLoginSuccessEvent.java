package com.solvano.unitylibrary.bean;

/**
 * Posted through EventBus by WXEntryActivity with the user JSON that WeChat's OAuth API answered.
 */
public class WXLoginSuccessEvent {
    public String json;

    public WXLoginSuccessEvent(String json) {
        this.json = json;
    }
}
