/*
 * Does one of three jobs on the UI thread, chosen by action: 0 shows a reward ad, and 1 reports an
 * ad load timeout to the page. Any other value registers a ComplianceCallback bound to this task
 * and starts TapTap compliance for the current openid.
 */
package app.reward;

import android.util.Log;

import cn.scarc.quanqiuhanglu.MainActivity;

import com.taptap.sdk.compliance.TapTapCompliance;

public final class ComplianceStartTask implements Runnable {
    public final MainActivity activity;
    public final int action;
    public ComplianceStartTask(MainActivity activity, int action) { this.activity = activity; this.action = action; }
    @Override public void run() {
        switch (action) {
            case 0: {
                RewardAdManager.showRewardAd(activity, true);
                break;
            }
            case 1: {
                RewardAdManager.reportAdError(activity, "广告加载超时，请稍后再试", null);
                break;
            }
            default: {                                // 启动实名/防沉迷认证
                try {
                    // Registration comes before startup, so the callback is in place by the time
                    // startup can report a result.
                    TapTapCompliance.registerComplianceCallback(new ComplianceCallback(this));
                    TapTapCompliance.startup(activity, RewardAdManager.openId);
                    Log.i("GRX", "compliance startup, uid=" + RewardAdManager.openId);
                } catch (Throwable t) {
                    // On any throw, tipShown is cleared and the page gets status 0 with a retry
                    // message.
                    RewardAdManager.tipShown = false;
                    Log.w("GRX", "compliance throw: " + t);
                    RewardAdManager.sendLoginResult(activity, 0, "{\"msg\":\"合规认证启动失败，请重试\"}");
                }
                break;
            }
        }
    }
}
