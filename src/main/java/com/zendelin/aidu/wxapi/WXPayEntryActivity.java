/*
 * WeChat opens this activity with its reply to a payment. handleIntent decodes the reply and calls
 * onResp, which maps errCode to success, cancel or error on PayListenerUtils and then finishes the
 * activity.
 */
package com.zendelin.aidu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvano.unitylibrary.Constant;
import com.solvano.unitylibrary.pay.PayListenerUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's payment results and hands them to PayListenerUtils, then finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false);
        // handleIntent has to run in onCreate as well, because the reply that opens the activity
        // arrives in its starting intent.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest reply when WeChat reuses a running
        // instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        PayListenerUtils listeners = PayListenerUtils.getInstance(this);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listeners.notifySuccess();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listeners.notifyCancel();
        } else {
            listeners.notifyError();
        }
        finish();
    }
}
