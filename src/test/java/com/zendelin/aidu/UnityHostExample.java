/*
 * Plays the part of Unity and of every outside party the app talks to, so the app can be run under
 * Robolectric from step lines. start sets up the device and launches the manifest's launcher
 * activity, keeping it as bridge. step then either calls one of the bridge's public methods by
 * name or, for @-lines, acts as the network, installer, permission dialog, QQ, WeChat, microphone
 * or a wait. After each step the activities the app started are collected, so tests can read them
 * from started and answer the last for-result launch.
 */
package com.zendelin.aidu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The start: Unity's part. Starts the app under Robolectric as Android does, then plays the steps
 * of the file named by the system property calls: Unity's calls to the bridge, and @-lines for
 * the other hosts (see README). Run by name only: mvn test -Dtest=UnityHostExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Robolectric's application for the running test; every shadow change here goes through it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /** Every activity the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /**
     * Kept so tests can drive the launcher activity's lifecycle.
     */
    public ActivityController<? extends Activity> launched;
    public Activity bridge;
    private Intent forResult;

    @Test
    public void run() throws Exception {
        start();
        // Needs -Dcalls. Each line that is not blank and doesn't start with # is one step,
        // trimmed.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank() && !line.startsWith("#")) step(line.trim());
        }
    }

    /**
     * A device with no network, an IMEI and an Android id; the app installed as Android does (normal
     * permissions granted, the rest asked); then the launcher activity started.
     */
    public Activity start() throws Exception {
        // The manifest's normal permissions; Robolectric knows no protection levels.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // READ_PHONE_STATE is not granted at start, so telephony hides the device id until a
        // grant.
        readPhoneState();
        network(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity through create, start and resume, as a launch does.
        launched = open(launch);
        bridge = launched.get();
        System.out.println("launched " + launch.getComponent().flattenToShortString() + " \"" + bridge.getTitle() + "\"");
        return bridge;
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // The component's class must be an Activity; asSubclass throws otherwise.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** What Unity got, in order, as the Unity stand-in logs it. */
    public static List<String> sent() {
        // Logs are read in the order they were written, one message each.
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    public Intent lastStarted() {
        // Throws when nothing has been started yet.
        return started.get(started.size() - 1);
    }

    /** One step; returns what a bridge call returned. */
    public Object step(String line) throws Exception {
        // The -1 limit keeps trailing empty fields: "@qq|0|" splits into @qq, 0 and an empty
        // response.
        String[] f = line.split("\\|", -1);
        Object result = null;
        switch (f[0]) {
            case "@install": install(f[1]); break;
            case "@network": network(f[1].equals("on")); break;
            case "@permissions": answerPermissions(f[1]); break;
            // Returns from whatever was started for a result, such as the settings screen, with no
            // data.
            case "@back": shadowOf(bridge).receiveResult(forResult, Activity.RESULT_CANCELED, null); break;
            // QQ's answer: f[1] is the result code, and f[2] goes into the key_response extra.
            case "@qq": shadowOf(bridge).receiveResult(forResult, Integer.parseInt(f[1]), new Intent().putExtra("key_response", f[2])); break;
            case "@wechat": wechat(f); break;
            case "@speech": speech(f); break;
            case "@wait":
                // Waits about two seconds, idling the main looper every 100 ms so work posted from
                // other threads runs.
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            default: result = call(f);
        }
        // Every activity started during the step is moved into started, so none is missed between
        // steps.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; started.add(intent)) {
            System.out.println("started " + intent.toUri(0));
        }
        // Only the last for-result start is kept; earlier ones in the same step are dropped.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(bridge).getNextStartedActivityForResult()) != null; ) {
            forResult = r.intent;
        }
        return result;
    }

    /** Unity's call: the bridge's public method of that name, a trailing String... taking the rest. */
    private Object call(String[] f) throws Exception {
        // Only methods declared on the bridge's own class are searched, and every argument is
        // passed as a String.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            int n = m.getParameterCount();
            if (!m.getName().equals(f[0]) || !Modifier.isPublic(m.getModifiers())
                    || (m.isVarArgs() ? f.length < n : f.length != n + 1)) continue;
            Object[] args = Arrays.copyOfRange(f, 1, n + 1, Object[].class);
            // The varargs slot takes every field from its position on: for m(String, String...)
            // and "m|a|b|c", n is 2, args starts as [a, b], and then slot 1 becomes [b, c].
            if (m.isVarArgs()) args[n - 1] = Arrays.copyOfRange(f, n, f.length);
            Object result = m.invoke(bridge, args);
            System.out.println(f[0] + " -> " + (m.getReturnType() == void.class ? "" : result));
            return result;
        }
        throw new NoSuchMethodException(f[0] + " with " + (f.length - 1) + " arguments");
    }

    private void network(boolean on) {
        // The network is Wi-Fi, and it is connected and available only when on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on, on));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        if (packageName.equals("com.tencent.mm")) {
            // What the WeChat SDK reads of WeChat before it sends a payment.
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
            info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                    "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        }
        // Once the package is installed, getPackageInfo finds it, which is what
        // PackageUtil.isInstalled checks.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Robolectric's telephony reads its own flag, not the grants: keep the two in step. */
    private void readPhoneState() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        // Run again after each grant, so the flag follows the granted state.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(
                app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    private void answerPermissions(String answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
        // Zero-filled, which is PERMISSION_GRANTED for every entry unless they are denied below.
        int[] results = new int[request.requestedPermissions.length];
        if (answer.equals("grant")) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            readPhoneState();
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            for (String permission : request.requestedPermissions) {
                // The rationale flag tells the two refusals apart: true for deny, and false for
                // never, as after a don't-ask-again answer.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, answer.equals("deny"));
            }
        }
        // The dialog's answer comes back as its activity's result, as Android hands it on.
        Intent answered = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The request code is taken from the request, so the answer pairs with it.
        shadowOf(bridge).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answered);
    }

    /** WeChat's reply to the app's entry activity, sent the way WeChat sends it. */
    private void wechat(String[] f) throws Exception {
        // f[1] is pay, or anything else for login; f[2] is the error code, and f[3] is the auth
        // code, read only for login.
        boolean pay = f[1].equals("pay");
        BaseResp resp = pay ? new PayResp() : new SendAuth.Resp();
        resp.errCode = Integer.parseInt(f[2]);
        if (!pay) ((SendAuth.Resp) resp).code = f[3];
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // A payment targets the app's wxapi.WXPayEntryActivity; a login leaves the class null.
        args.targetClassName = pay ? app.getPackageName() + ".wxapi.WXPayEntryActivity" : null;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The wrapper gives WeChat's package name as the sender's.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The SDK sends by starting an activity; taking that intent here keeps it out of started.
        Intent reply = shadowOf(app).getNextStartedActivity();
        // The token extra is added to the reply before the entry activity is opened on it.
        open(reply.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG));
    }

    /** The microphone and the speech cloud, speaking to the listening recogniser. */
    private void speech(String[] f) {
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        // With no recogniser, or one without a listener, the event has nowhere to go and is only
        // printed.
        RecognizerListener listener = recognizer == null ? null : recognizer.getListener();
        if (listener == null) {
            System.out.println("@speech: nothing is listening");
            return;
        }
        switch (f[1]) {
            case "volume": listener.onVolumeChanged(Integer.parseInt(f[2]), new byte[0]); break;
            case "begin": listener.onBeginOfSpeech(); break;
            case "end": listener.onEndOfSpeech(); break;
            // Only a result whose f[3] is last is marked final.
            case "result": listener.onResult(new RecognizerResult(f[2]), f[3].equals("last")); break;
            case "error": listener.onError(new SpeechError(Integer.parseInt(f[2]), f[3])); break;
            // An unknown event name fails the step.
            default: throw new IllegalArgumentException(f[1]);
        }
    }
}
