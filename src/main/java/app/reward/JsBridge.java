/*
 * Object exposed to the page's JavaScript, whose calls arrive off the UI thread. Login, consent
 * and exit are queued as UiActionTask on the UI thread. State queries build JSON strings from
 * RewardAdManager and GrApp flags, and watchAd gates and starts a reward ad under a lock.
 */
package app.reward;

import android.webkit.JavascriptInterface;

import cn.scarc.quanqiuhanglu.GrApp;
import cn.scarc.quanqiuhanglu.MainActivity;

// ====== H5 调用的原生桥：必须 public，供 addJavascriptInterface + @JavascriptInterface 反射回调 ======
public final class JsBridge {
    public final MainActivity activity;
    public JsBridge(MainActivity a) { this.activity = a; }

    @JavascriptInterface public void tapLogin() {
        activity.runOnUiThread(new UiActionTask(this, 1));
    }

    @JavascriptInterface public void consent() {
        activity.runOnUiThread(new UiActionTask(this, 0));
    }

    @JavascriptInterface public String loginState() {
        try {
            org.json.JSONObject o = new org.json.JSONObject();
            // Reports logged in only when loggedIn and rewardEnabled are both true, so a login
            // that failed compliance shows 0.
            o.put("loggedIn", (RewardAdManager.loggedIn && RewardAdManager.rewardEnabled) ? 1 : 0);
            o.put("user", RewardAdManager.userName);
            Boolean i = GrApp.tapInited;
            // Three states: -1 while TapTap init has not reported, 1 on success, 0 on failure.
            o.put("tapInit", i == null ? -1 : (i ? 1 : 0));
            return o.toString();
        } catch (Throwable t) { return "{\"loggedIn\":0}"; }
    }

    @JavascriptInterface public String adState() {             // 广告 JS API
        return RewardAdManager.getAdStatusJson(activity);
    }

    @JavascriptInterface public void exitApp() {               // 退出应用
        activity.runOnUiThread(new UiActionTask(this, 2));
    }

    @JavascriptInterface public String env() {                 // 诊断：汇总当前状态
        try {
            int consent = GrApp.isConsented(activity) ? 1 : 0;
            org.json.JSONObject o = new org.json.JSONObject();
            o.put("bridge", 1);
            o.put("consent", consent);
            // Unlike loginState, this also requires consent, so without consent loggedIn is 0 even
            // if the flags are still set.
            o.put("loggedIn", (consent == 1 && RewardAdManager.loggedIn && RewardAdManager.rewardEnabled) ? 1 : 0);
            o.put("user", RewardAdManager.userName);
            Boolean i = GrApp.sdkInited;
            o.put("sdkInited", i == null ? -1 : (i ? 1 : 0));
            Boolean t = GrApp.tapInited;
            o.put("tapInit", t == null ? -1 : (t ? 1 : 0));
            // The ad status string is parsed again; if it is not valid JSON, the catch returns the
            // err reply.
            o.put("ad", new org.json.JSONObject(RewardAdManager.getAdStatusJson(activity)));
            return o.toString();
        } catch (Throwable t) { return "{\"bridge\":1,\"err\":1}"; }
    }

    @JavascriptInterface public void setModal(boolean m) { activity.modal = m; }   // H5 弹窗显示标记

    @JavascriptInterface public String watchAd() {
        MainActivity a = activity;
        // Locking on RewardAdManager.class makes the check and set of adBusy atomic, so two rapid
        // calls start at most one ad.
        synchronized (RewardAdManager.class) {        // 整段临界区：原子判定，防止重复点击
            // A non-null result is the refusal reply and is passed to the page unchanged.
            String gate = RewardAdManager.checkAdAvailability(a);     // 不可观看时直接返回原因
            if (gate != null) return gate;
            if (RewardAdManager.adBusy) {
                try { org.json.JSONObject o = new org.json.JSONObject(); o.put("ok", 0); o.put("reason", "loading"); return o.toString(); }
                catch (Throwable t) { return "{\"ok\":0,\"reason\":\"loading\"}"; }
            }
            // Set before the UI task is queued, so a second call sees loading even before the ad
            // starts loading.
            RewardAdManager.adBusy = true;                            // 锁在广告关闭(onADClose)时释放
            a.runOnUiThread(new ComplianceStartTask(a, 0));   // 拉取并展示激励广告
            // Returns before the ad loads; load, show, reward and errors reach the page later as
            // ad events.
            return "{\"ok\":1}";
        }
    }
}
