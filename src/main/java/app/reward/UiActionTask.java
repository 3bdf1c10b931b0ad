/*
 * UI-thread work queued by JsBridge. Action 0 stores privacy consent, initializes the SDKs and
 * refreshes login state. Action 1 starts a TapTap login once consent exists and no login is under
 * way, and any other action finishes the activity.
 */
package app.reward;

import android.content.Context;

import cn.scarc.quanqiuhanglu.GrApp;
import cn.scarc.quanqiuhanglu.MainActivity;

public final class UiActionTask implements Runnable {
    public final JsBridge bridge;
    public final int action;
    public UiActionTask(JsBridge bridge, int action) { this.bridge = bridge; this.action = action; }
    @Override public void run() {
        switch (action) {
            case 0: {
                // 记录用户已同意隐私政策
                try { bridge.activity.getSharedPreferences("gr_prefs", Context.MODE_PRIVATE).edit().putBoolean("consent_v1", true).commit(); } catch (Throwable ignore) {}
                GrApp.initSdks(bridge.activity);         // 同意后再初始化 SDK
                RewardAdManager.refreshLoginState(bridge.activity);
                break;
            }
            case 1: {
                MainActivity act = bridge.activity;
                if (!GrApp.isConsented(act)) {
                    RewardAdManager.sendLoginResult(act, 0, "{\"msg\":\"请先阅读并同意隐私政策\"}");
                    break;
                }
                // Repeated taps are ignored while loginInProgress is set; nothing in this class
                // clears it.
                if (RewardAdManager.loginInProgress) break;
                RewardAdManager.loginInProgress = true;
                // Status 2 marks the login as pending, while the callbacks use 1 for success and 0
                // for failure.
                RewardAdManager.sendLoginResult(act, 2, "{\"msg\":\"正在唤起 TapTap 登录…\"}");
                RewardAdManager.loginWithTapTap(act, 0);
                break;
            }
            default: {                       // exitApp
                bridge.activity.finish();
                break;
            }
        }
    }
}
