/*
 * Receives WeChat's callback intents, both when created and when reused with a new intent, and
 * turns login responses into EventBus events that UnityBridgeActivity handles. For a successful
 * auth response, the code is exchanged for user info on a new thread and posted as a success
 * event. Cancel, denial and other error codes post failure events. The activity finishes after
 * each response.
 */
package com.zendelin.aidu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.solvano.unitylibrary.Constant;
import com.solvano.unitylibrary.bean.WXLoginFailEvent;
import com.solvano.unitylibrary.bean.WXLoginSuccessEvent;
import com.solvano.unitylibrary.utils.WXLoginUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("wxxxxx", "onCreate: ");
        // Created and registered before handleIntent so that the launching intent is dispatched to
        // onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false);
        api.registerApp(Constant.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    public IWXAPI getWXApi() {
        return api;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent that is being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.w("wxentry", req.getType() + "--=");
    }

    public void onEventMainThread(String evt) {
    }

    /**
     * loginBack runs on a new thread so the main thread does not wait for it; its string is posted
     * unchanged as the success event's json.
     */
    public void fetchUserInfo(final String code) {

        Runnable run = new Runnable() {
            @Override
            public void run() {
                String userJson = WXLoginUtils.loginBack(code);
                EventBus.getDefault().post(new WXLoginSuccessEvent(userJson));
            }
        };
        new Thread(run).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK with a response that is not an auth response posts no event at all, so no Unity
        // callback fires.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp newResp = (SendAuth.Resp) resp;
                    String code = newResp.code;
                    fetchUserInfo(code);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(new WXLoginFailEvent("user cancel"));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                EventBus.getDefault().post(new WXLoginFailEvent(""));
                break;
            default:
                EventBus.getDefault().post(new WXLoginFailEvent(""));
                break;
        }
        // Finishes even while fetchUserInfo's thread is still running; that thread posts through
        // EventBus independently of this activity.
        finish();
    }

}
