/*
 * Keeps one process-wide list of PayResultListener objects and fans each payment outcome out to
 * them; PayUtils (Alipay) and WXPayEntryActivity (WeChat) call the notify methods, and listeners
 * run in the order they were added.
 */
package com.solvano.unitylibrary.pay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a payment's outcome to every listener added.
 */
public class PayListenerUtils {

    private static PayListenerUtils instance;
    private final List<PayResultListener> listeners = new ArrayList<>();

    public static synchronized PayListenerUtils getInstance(Context context) {
        if (instance == null) instance = new PayListenerUtils();
        return instance;
    }

    public void addListener(PayResultListener listener) {
        // Adding the same listener twice is ignored, so each notify reaches it once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(PayResultListener listener) {
        listeners.remove(listener);
    }

    public void notifySuccess() {
        for (PayResultListener listener : listeners) listener.onPaySuccess();
    }

    public void notifyError() {
        for (PayResultListener listener : listeners) listener.onPayError();
    }

    public void notifyCancel() {
        for (PayResultListener listener : listeners) listener.onPayCancel();
    }
}
