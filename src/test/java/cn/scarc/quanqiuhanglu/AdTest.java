/*
 * Drives the rewarded-ad flow through the bridge and checks the GRAd.onEvent events the page would
 * receive. The cases cover the initial state, one full reward, the cooldown and daily limit kept
 * in "gr_prefs", expiry with a single reload, load errors and the load timeout. Back-key and exit
 * tests are included too.
 */
package cn.scarc.quanqiuhanglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class AdTest extends PageTestBase {
    private List<String> types() throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject e : adEvents()) out.add(e.getString("type"));
        return out;
    }

    private JSONObject last() throws Exception {
        List<JSONObject> events = adEvents();
        // Throws if no event was captured, so callers use it only after at least one event is
        // expected.
        return events.get(events.size() - 1);
    }

    @Test public void adStateBeforeAnyAd() throws Exception {
        start();
        JSONObject s = new JSONObject(bridge.adState());
        // Initial state: 30 ads a day, a 20 s cooldown, nextAt 0 meaning no cooldown is pending,
        // and busy 0.
        assertEquals(30, s.getInt("remain"));
        assertEquals(30, s.getInt("limit"));
        assertEquals(0, s.getLong("nextAt"));
        assertEquals(20000, s.getLong("cooldownMs"));
        assertEquals(0, s.getInt("busy"));
        assertTrue(Math.abs(System.currentTimeMillis() - s.getLong("now")) < 5000);
    }

    @Test public void watchAdRewardsOnceAndReleasesBusy() throws Exception {
        start();
        assertEquals("{\"ok\":1}", bridge.watchAd());
        // A second call before the looper runs is refused with "loading", because the first
        // request still holds the busy flag.
        assertEquals("loading", new JSONObject(bridge.watchAd()).getString("reason"));
        // idle(0) runs the already-posted load and show steps, since the ad's load delay is 0
        // here.
        idle(0);
        assertEquals(List.of("load", "cached", "show", "expose", "reward", "complete", "close"), types());
        // Index 4 is the "reward" event: remain drops from 30 to 29, and nextAt lands about 20000
        // ms after now.
        JSONObject reward = adEvents().get(4);
        assertEquals(29, reward.getInt("remain"));
        assertTrue(Math.abs(System.currentTimeMillis() + 20000 - reward.getLong("nextAt")) < 5000);
        assertEquals(1, last().getInt("rewarded"));
        assertEquals(0, new JSONObject(bridge.adState()).getInt("busy"));
    }

    @Test public void cooldownLimitAndDailyReset() throws Exception {
        start();
        // Writing "ad_next_at" 5 s ahead puts the bridge in cooldown, so leftMs must lie in (0,
        // 5000].
        prefs().edit().putLong("ad_next_at", System.currentTimeMillis() + 5000).commit();
        JSONObject cooldown = new JSONObject(bridge.watchAd());
        assertEquals("cooldown", cooldown.getString("reason"));
        assertTrue(cooldown.getLong("leftMs") > 0 && cooldown.getLong("leftMs") <= 5000);

        prefs().edit().putLong("ad_next_at", 0).putInt("ad_count", 30).commit();
        assertEquals("limit", new JSONObject(bridge.watchAd()).getString("reason"));

        // An earlier "ad_day" makes the stored count of 30 belong to a past day, so remain resets
        // to 30 and watchAd succeeds.
        prefs().edit().putString("ad_day", "20000101").commit();
        assertEquals(30, new JSONObject(bridge.adState()).getInt("remain"));
        assertEquals("{\"ok\":1}", bridge.watchAd());
    }

    @Test public void expiredAdIsReloadedOnceThenReported() throws Exception {
        start();
        // With validMs 0 every loaded ad is already invalid when it is checked.
        RewardVideoAD.validMs = 0;
        bridge.watchAd();
        idle(0);
        // After the first expiry one reload is made; when that ad is also expired, an error is
        // reported instead of a third load.
        assertEquals(List.of("load", "expired", "cached", "load", "error", "cached"), types());
        assertEquals("广告数据已失效，请稍后再试", adEvents().get(4).getString("msg"));
        assertEquals(0, new JSONObject(bridge.adState()).getInt("busy"));
    }

    @Test public void adErrorAndLoadTimeoutReachThePage() throws Exception {
        start();
        RewardVideoAD.loadError = new AdError(5004, "没有广告");
        bridge.watchAd();
        idle(0);
        JSONObject error = last();
        assertEquals("error", error.getString("type"));
        assertEquals(5004, error.getInt("code"));
        assertEquals("没有广告", error.getString("msg"));

        // Clearing the scripts makes types() cover only the second attempt.
        scripts.clear();
        RewardVideoAD.loadError = null;
        // The load answers after 16000 ms, but 15000 ms of looper time already brings the bridge's
        // own timeout error and frees busy.
        RewardVideoAD.loadDelayMs = 16000;
        bridge.watchAd();
        idle(15000);
        assertEquals(List.of("error"), types());
        assertEquals("广告加载超时，请稍后再试", last().getString("msg"));
        assertEquals(0, new JSONObject(bridge.adState()).getInt("busy"));
    }

    @Test public void backKeyStaysWhileThePageShowsAPopup() {
        start();
        bridge.setModal(true);
        pressBack();
        assertFalse(activity.isFinishing());
        bridge.setModal(false);
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test public void exitAppFinishes() {
        start();
        bridge.exitApp();
        assertTrue(activity.isFinishing());
    }

    /**
     * Both the down and up events are sent, as for a real key press.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
