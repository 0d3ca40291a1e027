/*
 * Checks the app as a device would run it, through UnityHostExample: start-up from the manifest,
 * device facts, runtime permission answers, store and install checks, and QQ login. Bridge calls
 * go in as step lines, and what Unity received is read back from sent() in order.
 */
package com.zendelin.aidu;

import static com.zendelin.aidu.UnityHostExample.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.solvano.unitylibrary.UnityApplication;
import com.tormevex.stat.StatApplication;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final UnityHostExample host = new UnityHostExample();

    @Test
    public void appStartsFromTheManifestAndReportsSessions() throws Exception {
        Activity bridge = host.start();
        assertTrue(host.app instanceof UnityApplication);
        assertSame(host.app, StatApplication.getApplicationContext());
        assertTrue(UMConfigure.getInitStatus());
        assertEquals(R.style.UnityThemeSelector, host.app.getPackageManager().getActivityInfo(bridge.getComponentName(), 0).getThemeResource());
        assertEquals("Aidu", bridge.getTitle().toString());
        assertEquals(R.mipmap.app_icon, host.app.getApplicationInfo().icon);
        // Runs the launcher activity through pause, resume, stop and destroy; the test passes as
        // long as none of these lifecycle callbacks throws.
        host.launched.pause().resume().pause().stop().destroy();
    }

    @Test
    public void deviceFacts() throws Exception {
        host.start();
        // READ_PHONE_STATE isn't granted at start, so the IMEI comes back empty.
        assertEquals("", host.step("getImei"));
        assertEquals("9774d56d682e549c", host.step("getAndroidId"));
        assertEquals("YOUR_CHANNEL", host.step("getUmengChannelName"));
        assertEquals(35, host.step("getCurrentApiVersion"));
        host.step("requestPermissions|P|Allow|Denied|Never|android.permission.READ_PHONE_STATE");
        host.step("@permissions|grant");
        // After the grant the host updates the telephony flag, so the device id set by the host is
        // returned.
        assertEquals("860000000000001", host.step("getImei"));
    }

    @Test
    public void eachPermissionAnswerReachesItsCallback() throws Exception {
        host.start();
        String request = "requestPermissions|P|Allow|Denied|Never|" + Manifest.permission.RECORD_AUDIO;
        host.step(request);
        // A denial that still shows a rationale counts as Denied; the never answer counts as
        // Never.
        host.step("@permissions|deny");
        host.step(request);
        host.step("@permissions|never");
        host.step("toSettingOpenPermission");
        assertEquals("package:com.zendelin.aidu", host.lastStarted().getDataString());
        // Coming back from settings still without the permission is reported as Denied.
        host.step("@back");
        host.step(request);
        host.step("@permissions|never");
        host.step("toSettingOpenPermission");
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Coming back from settings with the permission granted is reported as Allow, and the next
        // request answers Allow at once, with no dialog step.
        host.step("@back");
        host.step(request);
        assertEquals(true, host.step("hasPermission|" + Manifest.permission.RECORD_AUDIO));
        assertEquals(List.of("P.Denied()", "P.Never()", "P.Denied()", "P.Never()", "P.Allow()", "P.Allow()"), sent());
    }

    @Test
    public void toMarketOpensTheStorePage() throws Exception {
        host.start();
        host.step("toMarket");
        assertEquals("market://details?id=com.zendelin.aidu", host.lastStarted().getDataString());
    }

    @Test
    public void installedAppsAndQQGroup() throws Exception {
        host.start();
        // QQ isn't installed yet, so joining the group fails.
        assertEquals(false, host.step("addQQGroup|100|key9"));
        for (String app : new String[]{"QQ|com.tencent.mobileqq", "WX|com.tencent.mm", "Alipay|com.eg.android.AlipayGphone"}) {
            String[] f = app.split("\\|");
            assertEquals(false, host.step("isInstall" + f[0]));
            host.step("@install|" + f[1]);
            assertEquals(true, host.step("isInstall" + f[0]));
        }
        assertEquals(true, host.step("addQQGroup|100|key9"));
        String group = host.lastStarted().getDataString();
        // The group key arrives percent-encoded at the end of the url.
        assertTrue(group, group.startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") && group.endsWith("%26k%3Dkey9"));
    }

    @Test
    public void qqLoginAnswersOnceForEachResult() throws Exception {
        host.start();
        host.step("qqLogin|L|Ok|Fail");
        // With QQ absent nothing is started and, as sent() shows, nothing is answered.
        assertTrue(host.started.isEmpty());
        host.step("@install|com.tencent.mobileqq");
        host.step("qqLogin|L|Ok|Fail");
        assertEquals("com.tencent.mobileqq", host.lastStarted().getPackage());
        host.step("@qq|-1|{\"openid\":\"o1\"}");
        host.step("qqLogin|L|Ok|Fail");
        // Result code 0 with an empty response is reported as a cancel.
        host.step("@qq|0|");
        host.step("qqLogin|L|Ok|Fail");
        // A -1 result whose response isn't JSON fails with its own message.
        host.step("@qq|-1|not json");
        assertEquals(List.of("L.Ok({\"openid\":\"o1\"})", "L.Fail(cancel)", "L.Fail(response is not JSON)"), sent());
    }
}
