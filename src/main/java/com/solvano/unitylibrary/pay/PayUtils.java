/*
 * Starts a payment through WeChat or Alipay from order fields the caller already holds. Neither
 * method returns the outcome; it reaches PayListenerUtils instead. Each getInstance call makes a
 * new PayUtils holding only the given context.
 */
package com.solvano.unitylibrary.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayUtils {

    private final Context context;

    private PayUtils(Context context) {
        this.context = context;
    }

    public static PayUtils getInstance(Context context) {
        return new PayUtils(context);
    }

    /**
     * The result comes back to WXPayEntryActivity.
     */
    public void toWXPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
                        String packageValue, String sign, String extData) {
        // The api object is made and registered with the app id on every call, before the request
        // is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        req.extData = extData;
        api.sendReq(req);
    }

    /**
     * payV2 blocks, so it runs on a new thread; the outcome is handed on on the main thread.
     * resultStatus 9000 is paid, 6001 cancelled, anything else an error.
     */
    public void toAliPay(final String orderInfo) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // The cast needs getInstance to have been given an Activity; any other context throws
            // here, on this worker thread.
            Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
            // A missing resultStatus gives null, which matches neither code below and so falls
            // through to notifyError.
            final String status = result.get("resultStatus");
            // Posting through the main-looper handler means listeners always run on the main
            // thread, never on this worker.
            handler.post(() -> {
                PayListenerUtils listeners = PayListenerUtils.getInstance(context);
                if ("9000".equals(status)) {
                    listeners.notifySuccess();
                } else if ("6001".equals(status)) {
                    listeners.notifyCancel();
                } else {
                    listeners.notifyError();
                }
            });
        }).start();
    }
}
