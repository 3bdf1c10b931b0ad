/*
 * Receives GDT reward video callbacks for the ad held in RewardAdManager.rewardVideoAd and
 * forwards each to the page as a JSON ad event. onADLoad shows the ad at once or, with
 * expireFallback, loads it again. onReward grants one reward per ad and updates the daily count
 * and cooldown in gr_prefs. onADClose releases the adBusy lock and drops the held ad.
 */
package app.reward;

import android.content.Context;
import android.content.SharedPreferences;

import cn.scarc.quanqiuhanglu.MainActivity;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;

import java.util.Map;

public final class RewardAdListener implements RewardVideoADListener {
    public final MainActivity activity;
    /**
     * When true, an ad found already shown or invalid at load is reloaded through showRewardAd(a,
     * false) instead of reported as an error.
     */
    public final boolean expireFallback;
    public RewardAdListener(MainActivity activity, boolean fallback) { this.activity = activity; this.expireFallback = fallback; }

    @Override public void onADLoad() {
        RewardAdManager.cancelTimeout();              // 广告已就绪，取消超时兜底
        MainActivity a = activity;
        RewardAdManager.sendAdEvent(a, "{\"type\":\"load\"}");
        // 数据就绪后立刻展示
        RewardVideoAD v = RewardAdManager.rewardVideoAd;
        try {
            if (v != null && !v.hasShown() && v.isValid()) {
                v.showAD();
            } else if (expireFallback) {              // 广告已失效：自动重拉一次
                RewardAdManager.sendAdEvent(a, "{\"type\":\"expired\"}");
                RewardAdManager.showRewardAd(a, false);
            } else {
                RewardAdManager.reportAdError(a, "广告数据已失效，请稍后再试", null);
            }
        } catch (Throwable t) { RewardAdManager.reportAdError(a, "广告展示异常：" + t, null); }
    }
    @Override public void onADShow() { RewardAdManager.sendAdEvent(activity, "{\"type\":\"show\"}"); }
    @Override public void onADExpose() { RewardAdManager.sendAdEvent(activity, "{\"type\":\"expose\"}"); }
    @Override public void onReward(Map<String, Object> map) {
        // 同一次广告只发放一次奖励
        if (RewardAdManager.adRewarded) return;
        // adRewarded is not cleared anywhere in this class; onADClose reads it to report whether
        // this ad paid out.
        RewardAdManager.adRewarded = true;
        MainActivity a = activity;
        // Resets the daily counter first if needed, so the increment below counts toward the
        // current day.
        RewardAdManager.resetDailyCountIfNeeded(a);
        SharedPreferences prefs = a.getApplicationContext().getSharedPreferences("gr_prefs", Context.MODE_PRIVATE);
        // Example: an ad_count of 2 becomes 3, and ad_next_at becomes now plus AD_COOLDOWN_MS.
        // apply writes to disk later, but the in-memory prefs change at once, so the reads below
        // see the new values.
        prefs.edit()
            .putInt("ad_count", prefs.getInt("ad_count", 0) + 1)
            .putLong("ad_next_at", System.currentTimeMillis() + RewardAdManager.AD_COOLDOWN_MS)   // 完成一次才刷新CD
            .apply();
        try { // 奖励事件附带剩余次数 + ecpm 等信息
            org.json.JSONObject o = new org.json.JSONObject();
            o.put("type", "reward");
            o.put("remain", RewardAdManager.getRemainingAdCount(a));
            o.put("nextAt", a.getApplicationContext().getSharedPreferences("gr_prefs", Context.MODE_PRIVATE).getLong("ad_next_at", 0L));
            LiteAbstractAD v = RewardAdManager.rewardVideoAd;
            // Each ECPM read is wrapped on its own, so a failure in one still lets the event go
            // out.
            if (v != null) { try { o.put("ecpm", v.getECPM()); } catch (Throwable t) {} try { String level = v.getECPMLevel(); if (level != null) o.put("ecpmLevel", level); } catch (Throwable t) {} }
            RewardAdManager.sendAdEvent(a, o.toString());
        } catch (Throwable t) {}
    }
    @Override public void onVideoCached() { RewardAdManager.sendAdEvent(activity, "{\"type\":\"cached\"}"); }
    @Override public void onVideoComplete() { RewardAdManager.sendAdEvent(activity, "{\"type\":\"complete\"}"); }
    @Override public void onADClick() { RewardAdManager.sendAdEvent(activity, "{\"type\":\"click\"}"); }
    @Override public void onADClose() {
        MainActivity a = activity;
        // 无论是否领满激励，都必须释放忙碌锁（否则直接关窗后锁永不释放，此后每次点击一直返回 loading）
        RewardAdManager.cancelTimeout();
        RewardAdManager.adBusy = false;
        // Dropping the reference makes a later onADLoad see null instead of this finished ad.
        RewardAdManager.rewardVideoAd = null;
        try {
            org.json.JSONObject o = new org.json.JSONObject();
            o.put("type", "close");
            o.put("rewarded", RewardAdManager.adRewarded ? 1 : 0);     // 是否已发放奖励
            o.put("remain", RewardAdManager.getRemainingAdCount(a));
            o.put("nextAt", a.getApplicationContext().getSharedPreferences("gr_prefs", Context.MODE_PRIVATE).getLong("ad_next_at", 0L));
            RewardAdManager.sendAdEvent(a, o.toString());
        } catch (Throwable t) {}
    }
    @Override public void onError(com.qq.e.comm.util.AdError error) {
        // A null error still produces a report, with a generic message and a null code.
        RewardAdManager.reportAdError(activity,
            error == null ? "广告出错" : error.getErrorMsg(),
            error == null ? null : error.getErrorCode());
    }
}
