/*
 * Callbacks PayListenerUtils fires, one for each payment outcome: success, error or cancel.
 */
package com.solvano.unitylibrary.pay;

public interface PayResultListener {
    void onPaySuccess();

    void onPayError();

    void onPayCancel();
}
