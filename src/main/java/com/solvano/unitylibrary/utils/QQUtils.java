/*
 * Wraps one Tencent instance, built once for the process from Constant.QQ_APPID on the application
 * context, and turns QQ's three login answers into ILoginListener's two calls. The caller keeps
 * the IUiListener that login returns, so QQ's answer can reach it.
 */
package com.solvano.unitylibrary.utils;

import android.app.Activity;
import android.content.Context;

import com.solvano.unitylibrary.Constant;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQUtils {

    private static QQUtils instance;
    private final Tencent tencent;

    private QQUtils(Context context) {
        tencent = Tencent.createInstance(Constant.QQ_APPID, context);
    }

    public static synchronized QQUtils getInstance(Context context) {
        // Only the first call's context is used, and only its application context; contexts passed
        // later are ignored.
        if (instance == null) instance = new QQUtils(context.getApplicationContext());
        return instance;
    }

    /**
     * Starts QQ's login screen. The returned listener must be handed to Tencent with the result.
     */
    public IUiListener login(Activity activity, final ILoginListener listener) {
        IUiListener uiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The response object is passed on as its toString text.
                listener.onSuccess(response.toString());
            }

            @Override
            public void onError(UiError error) {
                listener.onFail(error.errorMessage);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a failure whose message is "cancel".
                listener.onFail("cancel");
            }
        };
        tencent.login(activity, "all", uiListener);
        return uiListener;
    }

    public interface ILoginListener {
        void onSuccess(String json);

        void onFail(String msg);
    }
}
