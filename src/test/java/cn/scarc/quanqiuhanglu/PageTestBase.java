/*
 * Base for the Robolectric tests: resets every static before each test, launches MainActivity from
 * the launcher intent, fetches the registered bridge, and swaps the activity's WebView for one
 * that records each script. Helpers advance the main looper and decode GRLogin and GRAd calls from
 * the recorded scripts.
 */
package cn.scarc.quanqiuhanglu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.reward.JsBridge;
import app.reward.RewardAdManager;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.login.TapTapLogin;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and records every script that the page receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {
    /**
     * Group 1 is the result code and group 2 the JavaScript argument, decoded later by
     * loginResults.
     */
    private static final Pattern LOGIN = Pattern.compile("GRLogin\\.onResult\\((-?\\d+),(.*)\\);$");
    private static final Pattern AD = Pattern.compile("GRAd\\.onEvent\\((.*)\\);$");

    /**
     * Scripts in the order they were sent to the page.
     */
    protected final List<String> scripts = new ArrayList<>();
    protected MainActivity activity;
    protected WebView page;
    protected JsBridge bridge;

    /** Statics outlive a test in Robolectric's sandbox: each test starts as a new process. */
    @Before public void newProcess() {
        GrApp.tapInited = null;
        GrApp.sdkInited = null;
        RewardAdManager.loggedIn = false;
        RewardAdManager.userName = "";
        RewardAdManager.openId = "";
        RewardAdManager.loginInProgress = false;
        RewardAdManager.rewardEnabled = false;
        RewardAdManager.tipShown = false;
        RewardAdManager.adBusy = false;
        RewardAdManager.adRewarded = false;
        RewardAdManager.rewardVideoAd = null;
        // Cancelling here keeps a pending ad timeout from an earlier test from firing in this one.
        RewardAdManager.cancelTimeout();
        TapTapLogin.appAccount = null;
        TapTapLogin.cachedAccount = null;
        // The compliance answer resets to 9002, which does not pass, so each test picks a passing
        // code itself.
        TapTapCompliance.resultCode = 9002;
        RewardVideoAD.loadDelayMs = 0;
        RewardVideoAD.validMs = 30 * 60 * 1000L;
        RewardVideoAD.loadError = null;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's own preferences, as RewardAdManager and GrApp read them. */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("gr_prefs", Context.MODE_PRIVATE);
    }

    /** Consent stored by an earlier run; the app starts again as a new process. */
    protected static void consentedEarlier() {
        prefs().edit().putBoolean("consent_v1", true).commit();
        // Re-running onCreate stands for a fresh launch, which now finds consent and starts the
        // SDKs.
        app().onCreate();
    }

    protected void start() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        page = activity.webView;
        bridge = (JsBridge) shadowOf(page).getJavascriptInterface("GRBridge");
        // setup() ran the main looper: the page keeps only the last script sent during the start.
        String sentAtStart = shadowOf(page).getLastEvaluatedJavascript();
        if (sentAtStart != null) scripts.add(sentAtStart);
        // Scripts sent after this point go to `scripts`, provided the sender reads
        // activity.webView each time it sends.
        activity.webView = new WebView(activity) {
            @Override public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }
        };
    }

    protected static void idle(long ms) {
        // Advances the looper clock by ms and runs each task due by then; idle(0) runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What GRLogin.onResult received, as "code json". */
    protected List<String> loginResults() throws Exception {
        List<String> out = new ArrayList<>();
        for (String s : scripts) {
            Matcher m = LOGIN.matcher(s);
            // Wrapping the argument in [] lets JSONArray parse the quoted string literal and undo
            // its escapes.
            if (m.find()) out.add(m.group(1) + " " + new JSONArray("[" + m.group(2) + "]").getString(0));
        }
        return out;
    }

    /** What GRAd.onEvent received. */
    protected List<JSONObject> adEvents() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String s : scripts) {
            Matcher m = AD.matcher(s);
            // Each event arrives as a quoted JSON string, which is parsed once as a literal and
            // then as an object.
            if (m.find()) out.add(new JSONObject(new JSONArray("[" + m.group(1) + "]").getString(0)));
        }
        return out;
    }
}
