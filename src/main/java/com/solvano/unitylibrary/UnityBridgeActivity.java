/*
 * Extends the Unity player activity with public methods that Unity scripts call for QQ and WeChat
 * login, WeChat and Alipay payment, iFlytek speech recognition, runtime permissions, page
 * statistics and device queries. Requests that finish later store the Unity object name and method
 * names given by the caller. WeChat login, payment, speech and permission requests keep them in
 * small holder objects, while QQ login captures them in its listener. Results come back from four
 * places: EventBus events from WXEntryActivity, the PayResultListener registered in onCreate,
 * onActivityResult, and onRequestPermissionsResult. Each is forwarded with
 * UnityPlayer.UnitySendMessage to the stored names. Every holder keeps only the latest request, so
 * a new call replaces the previous targets.
 */
package com.solvano.unitylibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.solvano.unitylibrary.bean.WXLoginFailEvent;
import com.solvano.unitylibrary.bean.WXLoginSuccessEvent;
import com.solvano.unitylibrary.pay.PayListenerUtils;
import com.solvano.unitylibrary.pay.PayResultListener;
import com.solvano.unitylibrary.pay.PayUtils;
import com.solvano.unitylibrary.utils.JsonParser;
import com.solvano.unitylibrary.utils.PackageUtil;
import com.solvano.unitylibrary.utils.QQUtils;
import com.solvano.unitylibrary.utils.RecognitionDataMan;
import com.solvano.unitylibrary.utils.WXLoginUtils;
import com.tormevex.stat.graph.StatGraph;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class UnityBridgeActivity extends UnityPlayerActivity implements PayResultListener {

    private static final String TAG = "UnityBridgeActivity";
    /**
     * Listener returned by QQUtils.login; onActivityResult passes it to the Tencent SDK, so it
     * must stay set from the login call until QQ returns to this activity.
     */
    private IUiListener iUiListener;
    /**
     * Unity targets for speech events, set by setIFLYCallBack and read by the recognizer listener
     * in startListening; while it is null every speech event is dropped.
     */
    private IFLYCallBack iflyCallBack;
    /**
     * Set by wxLogin only after the SDK confirms WeChat is installed, and read by both EventBus
     * onEvent handlers below.
     */
    private WXLoginCallBack wxCallBack;
    /**
     * Replaced by every wxPay or aliPay call, so a result always goes to the targets and order id
     * of the most recent payment request.
     */
    private PayCallBack payCallBack;

    /**
     * Pending permission request; allow and deny reports clear it after sending, but a deny-never
     * report leaves it in place.
     */
    private PermissionCallBack mPermissionCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("-------", "UnityBridgeActivity onCreate: ");
        // Registered here and unregistered in onDestroy so WeChat login events and payment results
        // reach this activity only while it exists.
        EventBus.getDefault().register(this);
        PayListenerUtils.getInstance(this).addListener(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        PayListenerUtils.getInstance(this).removeListener(this);
        super.onDestroy();
    }

    /**
     * 是否安装QQ
     *
     * @return
     */
    public boolean isInstallQQ() {
        // Checks by the QQ package name; qqLogin and addQQGroup both stop early when this is
        // false.
        return PackageUtil.isInstalled(this, "com.tencent.mobileqq");
    }

    /**
     * 是否安装微信
     *
     * @return
     */
    public boolean isInstallWX() {
        // Checks by the WeChat package name; wxLogin uses this before it builds any SDK objects.
        return PackageUtil.isInstalled(this, "com.tencent.mm");
    }

    public boolean isInstallAlipay() {
        return PackageUtil.checkAliPayInstalled(this);
    }

    /**
     * Returns without calling either Unity method when QQ is absent. Otherwise the node and method
     * names are captured by the listener, and the listener is kept in iUiListener so that
     * onActivityResult can deliver the QQ result to it.
     */
    public void qqLogin(final String nodeName, final String successCallBack, String failCallBack) {
        if (!isInstallQQ())
            return;
        iUiListener = QQUtils.getInstance(this).login(this, new QQUtils.ILoginListener() {

            @Override
            public void onSuccess(String json) {
                UnityPlayer.UnitySendMessage(nodeName, successCallBack, json);
            }

            @Override
            public void onFail(String msg) {
                UnityPlayer.UnitySendMessage(nodeName, failCallBack, msg);
            }
        });
    }

    /**
     * Does nothing, with no Unity callback, when the WeChat package is missing; if the SDK still
     * reports WeChat as missing, only a toast is shown. The callback names are stored before the
     * request is sent so the EventBus handlers can route the later result.
     */
    public void wxLogin(String nodeName, String successCallBack, String failCallBack) {
        if (!isInstallWX())
            return;
        // A fresh API object is created and registered with the app id on each call, and
        // WXLoginUtils sends the login request through this registered instance.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        if (wxApi.isWXAppInstalled()) {
            wxCallBack = new WXLoginCallBack(nodeName, successCallBack, failCallBack);
            WXLoginUtils.weixinLogin(wxApi);
        } else {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false without trying when QQ is absent; otherwise the result is whether the QQ group
     * intent could be started.
     */
    public boolean addQQGroup(String groupNum, String key) {
        if (!isInstallQQ()) {
            return false;
        }
        return joinQQGroup(key);
    }

    /****************
     *
     * 发起添加群流程。
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended after the already percent-encoded k= parameter, so it is placed into
        // the URI exactly as given.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    public void toMarket() {
        try {
            String packageName = getPackageName();
            if (TextUtils.isEmpty(packageName)) return;
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initIFLY() {
        // Sets the recording path of the shared RecognitionDataMan to the empty string; how that
        // path is used is decided inside RecognitionDataMan.
        RecognitionDataMan.getDataMan(this).setAudioPath("");
    }

    /**
     * 设置录音保存路径
     */
    public void setAudioPath(String path) {
        RecognitionDataMan.getDataMan(this).setAudioPath(path);
    }

    /**
     * 开始录音
     */
    public void startListening() {
        // Without microphone permission this asks for it with empty Unity names, so no Unity
        // callback reports the outcome and listening does not start; Unity must call
        // startListening again once granted. It also replaces any pending callback set by
        // requestPermissions.
        if (!hasPermissions(Manifest.permission.RECORD_AUDIO)) {
            requestPermissions("", "", "", "", Manifest.permission.RECORD_AUDIO);
            return;
        }
        // A new buffer per session gathers partial results across onResult calls. For example,
        // partial results "hello" and then "world", with isLast on the second, send "helloworld"
        // to Unity once.
        StringBuilder resultBuffer = new StringBuilder();
        RecognitionDataMan.getDataMan(this).startAudioRecord(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                // Each speech event is sent only when both the node name and that event's method
                // name are non-empty; the volume level is sent as its decimal string, so 7 becomes
                // "7".
                if (iflyCallBack != null) {
                    if (!TextUtils.isEmpty(iflyCallBack.nodeName) && !TextUtils.isEmpty(iflyCallBack.onVolumeChanged))
                        UnityPlayer.UnitySendMessage(iflyCallBack.nodeName, iflyCallBack.onVolumeChanged, i + "");
                }
            }

            @Override
            public void onBeginOfSpeech() {
                if (iflyCallBack != null) {
                    if (!TextUtils.isEmpty(iflyCallBack.nodeName) && !TextUtils.isEmpty(iflyCallBack.onBeginOfSpeech))
                        UnityPlayer.UnitySendMessage(iflyCallBack.nodeName, iflyCallBack.onBeginOfSpeech, "");
                }
            }

            @Override
            public void onEndOfSpeech() {
                if (iflyCallBack != null) {
                    if (!TextUtils.isEmpty(iflyCallBack.nodeName) && !TextUtils.isEmpty(iflyCallBack.onEndOfSpeech))
                        UnityPlayer.UnitySendMessage(iflyCallBack.nodeName, iflyCallBack.onEndOfSpeech, "");
                }
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                // Each partial result is parsed to plain text first, so the raw result string
                // never reaches Unity.
                String sentence = JsonParser.parseIatResult(recognizerResult.getResultString());
                resultBuffer.append(sentence);
                // Only the final result triggers Unity, carrying all buffered text; earlier
                // results are only collected.
                if (isLast) {
                    if (iflyCallBack != null) {
                        if (!TextUtils.isEmpty(iflyCallBack.nodeName) && !TextUtils.isEmpty(iflyCallBack.onResults))
                            UnityPlayer.UnitySendMessage(iflyCallBack.nodeName, iflyCallBack.onResults, resultBuffer.toString());
                    }
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {
            }

            @Override
            public void onError(SpeechError speechError) {
                // Sends the SDK's error description; text already buffered for this session is not
                // sent.
                if (iflyCallBack != null) {
                    if (!TextUtils.isEmpty(iflyCallBack.nodeName) && !TextUtils.isEmpty(iflyCallBack.onError))
                        UnityPlayer.UnitySendMessage(iflyCallBack.nodeName, iflyCallBack.onError, speechError.getErrorDescription());
                }
            }
        });
    }

    /**
     * 结束录音
     */
    public void stopListening() {
        // Stops the recording started by startListening through the same shared
        // RecognitionDataMan.
        RecognitionDataMan.getDataMan(this).stopAudioRecord();
    }

    /**
     * With this EventBus, a plain onEvent method runs on the posting thread, which for this event
     * is the worker thread started in WXEntryActivity.fetchUserInfo. Unlike the failure handler,
     * it checks only that wxCallBack is not null before sending the user json.
     */
    public void onEvent(final WXLoginSuccessEvent evt) {
        if (wxCallBack != null) {
            Log.i(TAG, "微信登陆成功");
            UnityPlayer.UnitySendMessage(wxCallBack.nodeName, wxCallBack.successCallBack, evt.json);
        }
    }

    /**
     * @param nodeName
     * @param onResults
     * @param onCompleted
     * @param onEndOfSpeech
     * @param onBeginOfSpeech
     * @param onVolumeChanged
     * @param onCancel
     * @param onError
     */
    public void setIFLYCallBack(String nodeName, String onResults,
                                String onCompleted, String onEndOfSpeech, String onBeginOfSpeech, String onVolumeChanged, String onCancel, String onError) {
        // Replaces all eight targets at once; a name left empty or null turns off only that event
        // in startListening's listener.
        iflyCallBack = new IFLYCallBack(nodeName, onResults, onCompleted, onEndOfSpeech, onBeginOfSpeech, onVolumeChanged, onCancel, onError);
    }

    public void wxPay(String nodeName, String successCallBack, String failCallBack, String ordId,
                      String wxPartnerId, String wxPrepayId, String wxNonceStr, String wxTimestamp, String wxPackage, String wxSign, String wxExtra) {
        // The order id is stored with the targets so onPaySuccess can send it back to Unity. The
        // WeChat app id comes from Constant, not from the caller.
        payCallBack = new PayCallBack(nodeName, successCallBack, failCallBack, ordId);
        PayUtils.getInstance(this).toWXPay(Constant.WX_APP_ID, wxPartnerId, wxPrepayId, wxNonceStr, wxTimestamp, wxPackage, wxSign, wxExtra);
    }

    public void aliPay(String nodeName, String successCallBack, String failCallBack, String ordId, String orderInfo) {
        // orderInfo is handed to PayUtils unchanged; as with wxPay, this replaces any earlier
        // pending payment targets.
        payCallBack = new PayCallBack(nodeName, successCallBack, failCallBack, ordId);
        PayUtils.getInstance(this).toAliPay(orderInfo);
    }

    /**
     * 微信登陆失败回调
     *
     * @param failEvent
     */
    public void onEvent(final WXLoginFailEvent failEvent) {
        // The message is the one WXEntryActivity sets: "user cancel" for a cancelled login, and an
        // empty string for a denial or any other error code.
        if (wxCallBack != null && !TextUtils.isEmpty(wxCallBack.nodeName) && !TextUtils.isEmpty(wxCallBack.failCallBack)) {
            Log.i(TAG, "微信登陆失败");
            UnityPlayer.UnitySendMessage(wxCallBack.nodeName, wxCallBack.failCallBack, failEvent.msg);
        }
    }

    /**
     * 微信登陆回调结构
     */
    class WXLoginCallBack {

        public WXLoginCallBack(String nodeName, String successCallBack, String failCallBack) {
            this.nodeName = nodeName;
            this.successCallBack = successCallBack;
            this.failCallBack = failCallBack;
        }

        String nodeName;
        String successCallBack;
        String failCallBack;
    }

    public void doPageStat(String pageName, String tag) {
        // Reports a page view with an empty extra-parameter map; pageName and tag are passed
        // through unchanged.
        StatGraph.doPageStat(this, pageName, tag, new HashMap<>());
    }

    /**
     * @return
     */
    @SuppressLint("MissingPermission")
    public String getImei() {
        // Returns the telephony device id as the manager gives it. It returns an empty string when
        // the telephony service is missing or the call throws SecurityException. The lint
        // suppression means no permission check is made here first.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return telephonyManager.getDeviceId();
            }
        } catch (SecurityException re) {
        }

        return "";
    }

    /**
     * 获取 AndroidID
     *
     * @return
     */

    public String getAndroidId() {
        // Reads the ANDROID_ID secure setting through this activity's content resolver.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取友盟渠道号
     *
     * @return
     */
    public String getUmengChannelName() {
        // Reads the channel name from the Umeng analytics configuration of this app.
        return AnalyticsConfig.getChannel(this);
    }

    /**
     * 获取系统版本号
     * Android SDK 版本号 ex:26
     *
     * @return
     */
    public int getCurrentApiVersion() {
        // Returns the SDK level of the running device, for example 26.
        return Build.VERSION.SDK_INT;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so every permission result of this activity goes to the
        // stored callback. The loop stops at the first denied permission. For example, with CAMERA
        // granted and RECORD_AUDIO denied but a rationale still allowed, permissionDenied runs
        // once. An empty grantResults array leaves all true and reports allow.
        boolean all = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                all = false;
                // After a denial, no rationale means the user chose not to be asked again, so only
                // the settings page can grant it now.
                if (!shouldShowRequestPermissionRationale(this, permissions[i])) {
                    permissionDeniedNever();
                } else {
                    permissionDenied();
                }
                break;
            }
        }

        if (all) {
            permissionAllowed();
            Log.i("---unity---", "onActivityResult: permissionAllowed");
        }
    }


    /**
     * 权限一次点选不在提示
     */
    private void permissionDeniedNever() {
        // Unlike the allow and deny reports, this one does not clear mPermissionCallBack, so a
        // later return from the settings page with code 2 still finds it.
        if (mPermissionCallBack != null && !TextUtils.isEmpty(mPermissionCallBack.nodeName) && !TextUtils.isEmpty(mPermissionCallBack.deniedNeverCallBack)) {
            UnityPlayer.UnitySendMessage(mPermissionCallBack.nodeName, mPermissionCallBack.deniedNeverCallBack, "");
        }
    }

    /**
     * 权限点选拒绝
     */
    private void permissionDenied() {
        if (mPermissionCallBack != null && !TextUtils.isEmpty(mPermissionCallBack.nodeName) && !TextUtils.isEmpty(mPermissionCallBack.deniedCallBack)) {
            UnityPlayer.UnitySendMessage(mPermissionCallBack.nodeName, mPermissionCallBack.deniedCallBack, "");
            // Cleared only when a message was actually sent; if the names are empty, the callback
            // stays pending.
            mPermissionCallBack = null;
        }
    }

    /**
     * 权限点选允许
     */
    private void permissionAllowed() {
        if (mPermissionCallBack != null && !TextUtils.isEmpty(mPermissionCallBack.nodeName) && !TextUtils.isEmpty(mPermissionCallBack.allowCallBack)) {
            UnityPlayer.UnitySendMessage(mPermissionCallBack.nodeName, mPermissionCallBack.allowCallBack, "");
            mPermissionCallBack = null;
        }
    }

    /**
     * 跳转到权限设置
     */
    public void toSettingOpenPermission() {
        // Request code 2 is the same one used for permission dialogs, so on return
        // onActivityResult checks the stored permissions again and reports allow or deny.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
        startActivityForResult(intent, 2);
    }

    /**
     * 是否已获得该权限
     *
     * @param permission
     * @return
     */
    public boolean hasPermission(String permission) {
        // Below M, permissions are granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Uses the static checkSelfPermission below, which checks this process's pid and uid.
        return checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * True only if every listed permission is granted; called with no permissions, the loop does
     * not run and it returns true.
     */
    private boolean hasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String permission : permissions) {
            if (checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param permissions
     * @param nodeName
     * @param allowCallBack
     * @param deniedCallBack
     * @param deniedNeverCallBack
     */
    public void requestPermissions(String nodeName, String allowCallBack, String deniedCallBack, String deniedNeverCallBack, String... permissions) {
        // The targets are stored first because both branches report through them. If everything is
        // already granted, allow is reported at once. Otherwise the system dialog is shown with
        // request code 2, and the answer arrives in onRequestPermissionsResult.
        mPermissionCallBack = new PermissionCallBack(permissions, nodeName, allowCallBack, deniedCallBack, deniedNeverCallBack);
        if (hasPermissions(permissions) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionAllowed();
        } else {
            requestPermissions(permissions, 2);
        }

    }

    /**
     * Keeps the requested permissions as well as the targets, so that onActivityResult can check
     * them again after the settings page.
     */
    class PermissionCallBack {
        String[] permissions;
        String nodeName;
        String allowCallBack;
        String deniedCallBack;
        String deniedNeverCallBack;

        public PermissionCallBack(String[] permissions, String nodeName, String allowCallBack, String deniedCallBack, String deniedNeverCallBack) {
            this.permissions = permissions;
            this.nodeName = nodeName;
            this.allowCallBack = allowCallBack;
            this.deniedCallBack = deniedCallBack;
            this.deniedNeverCallBack = deniedNeverCallBack;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is given to the Tencent SDK with the QQ listener first, whatever
        // its request code.
        Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        // QQ 登录结果的请求码
        if (requestCode == 10100) {
            // For the QQ login code, the result data is also passed to handleResultData with the
            // same listener.
            Tencent.handleResultData(data, iUiListener);
        } else if (requestCode == 2) {
            // Code 2 returns from the settings page, which gives no grant result, so the grant
            // state is read again. This path reports only allow or deny, never deny-never.
            if (mPermissionCallBack != null) {
                if (hasPermissions(mPermissionCallBack.permissions)) {
                    permissionAllowed();
                } else {
                    permissionDenied();
                }
            }
        }
    }

    /**
     * 支付回调监听
     */
    @Override
    public void onPaySuccess() {
        // A successful payment sends the stored order id as the message, so Unity can tell which
        // order completed.
        if (payCallBack != null && !TextUtils.isEmpty(payCallBack.nodeName) && !TextUtils.isEmpty(payCallBack.successCallBack))
            UnityPlayer.UnitySendMessage(payCallBack.nodeName, payCallBack.successCallBack, payCallBack.ordId);
    }

    @Override
    public void onPayError() {
        // Errors and cancellations both go to the single fail method, told apart only by the "pay
        // error" and "pay cancel" messages.
        if (payCallBack != null && !TextUtils.isEmpty(payCallBack.nodeName) && !TextUtils.isEmpty(payCallBack.failCallBack))
            UnityPlayer.UnitySendMessage(payCallBack.nodeName, payCallBack.failCallBack, "pay error");
    }

    @Override
    public void onPayCancel() {
        if (payCallBack != null && !TextUtils.isEmpty(payCallBack.nodeName) && !TextUtils.isEmpty(payCallBack.failCallBack))
            UnityPlayer.UnitySendMessage(payCallBack.nodeName, payCallBack.failCallBack, "pay cancel");
    }

    /**
     * Targets and order id of the latest payment; ordId is sent only on success.
     */
    class PayCallBack {
        String nodeName;
        String successCallBack;
        String failCallBack;
        String ordId;

        public PayCallBack(String nodeName, String successCallBack, String failCallBack, String ordId) {
            this.nodeName = nodeName;
            this.successCallBack = successCallBack;
            this.failCallBack = failCallBack;
            this.ordId = ordId;
        }
    }

    /**
     * 用于讯飞语音的回调
     */
    class IFLYCallBack {
        String nodeName;
        String onResults;
        String onCompleted;
        String onEndOfSpeech;
        String onBeginOfSpeech;
        String onVolumeChanged;
        String onCancel;
        String onError;

        public IFLYCallBack(String nodeName, String onResults, String onCompleted, String onEndOfSpeech, String onBeginOfSpeech, String onVolumeChanged, String onCancel, String onError) {
            this.nodeName = nodeName;
            this.onResults = onResults;
            this.onCompleted = onCompleted;
            this.onEndOfSpeech = onEndOfSpeech;
            this.onBeginOfSpeech = onBeginOfSpeech;
            this.onVolumeChanged = onVolumeChanged;
            this.onCancel = onCancel;
            this.onError = onError;
        }
    }

    /**
     * 用于在 onResume 和 onPause 中友盟次数统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Asks the context directly with this process's pid and uid, which works at every API level; a
     * null permission throws IllegalArgumentException instead of returning denied.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * Below API 23 there is no rationale to show, so false is returned without asking the
     * activity.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity,
                                                               String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}
