/*
 * Tests TapTap login through the bridge: the consent gate, one login at a time, waiting for SDK
 * start, the result of each compliance code, and restoring a cached account at launch. Results are
 * read from GRLogin.onResult scripts as "code json", where 2 is progress, 1 success and 0 failure.
 */
package cn.scarc.quanqiuhanglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.reward.RewardAdManager;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends PageTestBase {
    /**
     * The two progress messages sent before the login result and before the compliance check.
     */
    private static final String CALLING = "2 {\"msg\":\"正在唤起 TapTap 登录…\"}";
    private static final String CHECKING = "2 {\"msg\":\"正在校验实名与防沉迷…\"}";

    @Test public void consentStoresItAndInitialisesTheSdks() throws Exception {
        start();
        // tapInit is -1 while GrApp.tapInited is still null, before any consent.
        assertEquals(-1, new JSONObject(bridge.loginState()).getInt("tapInit"));
        bridge.consent();
        assertTrue(prefs().getBoolean("consent_v1", false));
        JSONObject env = new JSONObject(bridge.env());
        assertEquals(1, env.getInt("consent"));
        assertEquals(1, env.getInt("sdkInited"));
        assertEquals(1, env.getInt("tapInit"));
    }

    @Test public void loginBeforeConsentIsRefused() throws Exception {
        start();
        TapTapLogin.appAccount = new TapTapAccount("Ann", "o1");
        bridge.tapLogin();
        idle(1000);
        assertEquals(List.of("0 {\"msg\":\"请先阅读并同意隐私政策\"}"), loginResults());
    }

    @Test public void loginPassesComplianceOnceAtATime() throws Exception {
        start();
        bridge.consent();
        TapTapLogin.appAccount = new TapTapAccount("Ann", "o1");
        // Code 500 is the compliance answer that leads to a successful login.
        TapTapCompliance.resultCode = 500;
        bridge.tapLogin();
        // The second call while the first is in progress sends nothing, so only one CALLING
        // appears.
        bridge.tapLogin();
        idle(0);
        assertEquals(List.of(CALLING, CHECKING, "1 {\"name\":\"Ann\",\"openid\":\"o1\"}"), loginResults());
        JSONObject state = new JSONObject(bridge.loginState());
        assertEquals(1, state.getInt("loggedIn"));
        assertEquals("Ann", state.getString("user"));
        assertEquals(1, new JSONObject(bridge.env()).getInt("loggedIn"));
    }

    @Test public void loginWithNoAccountIsCancelled() throws Exception {
        start();
        bridge.consent();
        bridge.tapLogin();
        idle(0);
        assertEquals(List.of(CALLING, "0 {\"msg\":\"已取消登录\"}"), loginResults());
        assertFalse(RewardAdManager.loginInProgress);
    }

    @Test public void loginWaitsForSdkInitInStepsUpTo4000() throws Exception {
        start();
        // Consent is written directly, without consent(), so sdkInited stays null and the login
        // has to wait for it.
        prefs().edit().putBoolean("consent_v1", true).commit();
        bridge.tapLogin();
        idle(3900);
        assertEquals(List.of(CALLING), loginResults());
        idle(300);
        // With sdkInited never set, the wait ends between 3900 and 4200 ms; appAccount is null, so
        // the login is then cancelled.
        assertEquals(List.of(CALLING, "0 {\"msg\":\"已取消登录\"}"), loginResults());

        scripts.clear();
        bridge.tapLogin();
        idle(600);
        // Checks run every 300 ms: the check at 600 ms already saw null, so the flag set now is
        // seen at 900 ms, not at 899.
        GrApp.sdkInited = Boolean.TRUE;
        idle(299);
        assertEquals(List.of(CALLING), loginResults());
        idle(1);
        assertEquals(List.of(CALLING, "0 {\"msg\":\"已取消登录\"}"), loginResults());
    }

    @Test public void eachComplianceCodeGivesItsResult() throws Exception {
        start();
        bridge.consent();
        TapTapLogin.appAccount = new TapTapAccount("Ann", "o1");
        // For every code, rewards stay off and loginState reports 0, even where
        // RewardAdManager.loggedIn stays true.
        Object[][] cases = {
            // code, message, loggedIn kept, tipShown kept
            {1030, "当前为未成年人禁玩时段（每日 22:00 至次日 8:00）", true, true},
            {1050, "今日游戏时长已达上限，明天再来吧", true, true},
            {9002, "实名认证未完成，请重试", true, false},
            {1100, "根据相关规定，当前年龄段不可进入本游戏", true, true},
            {1001, "已退出登录，请重新登录", false, false},
            {4242, "实名认证或防沉迷校验未通过，请重新登录", true, true},
        };
        for (Object[] c : cases) {
            scripts.clear();
            TapTapCompliance.resultCode = (Integer) c[0];
            bridge.tapLogin();
            idle(0);
            String expected = "0 " + new JSONObject().put("msg", c[1]);
            assertEquals("code " + c[0], List.of(CALLING, CHECKING, expected), loginResults());
            assertFalse(RewardAdManager.rewardEnabled);
            assertEquals("code " + c[0], c[2], RewardAdManager.loggedIn);
            assertEquals("code " + c[0], c[3], RewardAdManager.tipShown);
            assertEquals(0, new JSONObject(bridge.loginState()).getInt("loggedIn"));
        }

        scripts.clear();
        // An account without an openid makes the compliance start fail, which gives its own
        // message and leaves tipShown false.
        TapTapLogin.appAccount = new TapTapAccount("Ann", null);
        bridge.tapLogin();
        idle(0);
        assertEquals(List.of(CALLING, CHECKING, "0 {\"msg\":\"合规认证启动失败，请重试\"}"), loginResults());
        assertFalse(RewardAdManager.tipShown);
    }

    @Test public void cachedAccountIsRestoredAtStart() throws Exception {
        consentedEarlier();
        TapTapLogin.cachedAccount = new TapTapAccount("Ann", "o1");
        TapTapCompliance.resultCode = 500;
        start();
        // 6000 ms lets the start-up check run to the end; a single success result shows compliance
        // ran only once.
        idle(6000);
        assertEquals("compliance once", List.of("1 {\"name\":\"Ann\",\"openid\":\"o1\"}"), loginResults());
        assertEquals(1, new JSONObject(bridge.loginState()).getInt("loggedIn"));
    }
}
