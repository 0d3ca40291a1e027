/*
 * Drives WeChat login, WeChat pay and Alipay through UnityHostExample's step commands under
 * Robolectric, then checks the messages returned by sent(), in order. Login talks to a local
 * WXOAuthServer whose address reaches the app through the wx.api system property, cleared
 * afterwards. Alipay outcomes come from PayTask's static result status.
 */
package com.zendelin.aidu;

import static com.zendelin.aidu.UnityHostExample.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.WXOAuthServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

    private final UnityHostExample host = new UnityHostExample();

    @Test
    public void wxLoginRoundTripAndErrors() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build wx.api.
        HttpServer server = WXOAuthServer.start(0);
        System.setProperty("wx.api", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            host.start();
            host.step("wxLogin|L|Ok|Fail");
            // Before the WeChat package is installed, wxLogin starts no activity.
            assertTrue(host.started.isEmpty());
            host.step("@install|com.tencent.mm");
            host.step("wxLogin|L|Ok|Fail");
            Intent auth = host.lastStarted();
            assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
            assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));
            host.step("@wechat|auth|0|c1");
            host.step("@wait");
            host.step("wxLogin|L|Ok|Fail");
            host.step("@wechat|auth|0|c2");
            host.step("@wait");
            // Per the expected list, -2 yields "Fail(user cancel)" while -4 and -1 yield an empty
            // Fail message.
            for (String errCode : new String[]{"-2", "-4", "-1"}) host.step("@wechat|auth|" + errCode + "|");
            // Code c1 comes back as openid-c1 and user-c1, the values WXOAuthServer builds from
            // the code.
            assertEquals(List.of("L.Ok({\"openid\":\"openid-c1\",\"nickname\":\"user-c1\"})",
                    "L.Ok({\"openid\":\"openid-c2\",\"nickname\":\"user-c2\"})",
                    "L.Fail(user cancel)", "L.Fail()", "L.Fail()"), sent());
        } finally {
            server.stop(0);
            System.clearProperty("wx.api");
        }
    }

    @Test
    public void wxPayAndAliPayResults() throws Exception {
        host.start();
        host.step("@install|com.tencent.mm");
        host.step("wxPay|P|Ok|Fail|ord1|partner1|prepay1|nonce1|1700000000|Sign=WXPay|sign1|extra1");
        Intent pay = host.lastStarted();
        assertEquals("prepay1", pay.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("sign1", pay.getStringExtra("_wxapi_payreq_sign"));
        host.step("@wechat|pay|0");
        // The second order uses Ok2/Fail2, so the expected list shows both the -2 and the -1
        // results reaching this order's callbacks.
        host.step("wxPay|P|Ok2|Fail2|ord2|partner1|prepay2|nonce1|1700000000|Sign=WXPay|sign1|extra1");
        host.step("@wechat|pay|-2");
        host.step("@wechat|pay|-1");
        // With the default status 6001 this order fails as "pay cancel".
        host.step("aliPay|P|AliOk|AliFail|ord3|order");
        host.step("@wait");
        try {
            PayTask.setResultStatus("9000");
            host.step("aliPay|P|AliOk|AliFail|ord4|order");
            host.step("@wait");
            PayTask.setResultStatus("4000");
            host.step("aliPay|P|AliOk|AliFail|ord5|order");
            host.step("@wait");
        } finally {
            // The status is static, so it is reset to the default so that later tests see 6001.
            PayTask.setResultStatus("6001");
        }
        assertEquals(List.of("P.Ok(ord1)", "P.Fail2(pay cancel)", "P.Fail2(pay error)",
                "P.AliFail(pay cancel)", "P.AliOk(ord4)", "P.AliFail(pay error)"), sent());
    }
}
