/*
 * Turns a TapTap compliance result code into reward and login flags on RewardAdManager, then sends
 * the page one login result through sendLoginResult. Code 500 enables rewards and reports status
 * 1, with the user's name and openid as JSON. Codes 1030 and 1050 report an anti-addiction block,
 * and 9001, 9002, 1000, 1001 and 1100 each get their own message and resets. Any other code logs
 * the extra map and reports a generic failure. Every path except 500 sets rewardEnabled to false
 * and reports status 0.
 */
package app.reward;

import android.util.Log;

import cn.scarc.quanqiuhanglu.MainActivity;

import com.taptap.sdk.compliance.TapTapComplianceCallback;

// ====== 合规认证结果回调 ======
public final class ComplianceCallback implements TapTapComplianceCallback {
    /**
     * The task that registered this callback; only its activity is read, as the target of the
     * login result.
     */
    public final ComplianceStartTask task;

    public ComplianceCallback(ComplianceStartTask task) {
        this.task = task;
    }

    @Override public void onComplianceResult(int code, java.util.Map extra) {
        MainActivity a = task.activity;
        if (code == 500) {             // 通过：认证完成
            RewardAdManager.rewardEnabled = true;
            Log.i("GRX", "compliance passed");
            // Sent as is if building the JSON throws, so the page still gets status 1 even without
            // the name.
            String info = "{\"name\":\"\"}";
            try {
                org.json.JSONObject o = new org.json.JSONObject();
                o.put("name", RewardAdManager.userName);
                // A null openid becomes an empty string, so the key is always present.
                o.put("openid", RewardAdManager.openId == null ? "" : RewardAdManager.openId);
                info = o.toString();
            } catch (Throwable t) {}
            RewardAdManager.sendLoginResult(a, 1, info);
            return;
        }
        if ((code == 1030) || (code == 1050)) {   // 防沉迷：禁玩时段 / 时长上限 → 不可进入游戏
            RewardAdManager.rewardEnabled = false;
            String msg;
            switch (code) {
                case 1030: msg = "当前为未成年人禁玩时段（每日 22:00 至次日 8:00）"; break;
                // Only 1050 reaches this case, since the outer test admits just 1030 and 1050.
                default: msg = "今日游戏时长已达上限，明天再来吧"; break;   // 1050
            }
            RewardAdManager.sendLoginResult(a, 0, "{\"msg\":\"" + msg + "\"}");
            return;
        }
        if (code == 9002 || code == 9001 || code == 1001 || code == 1000 || code == 1100) {
            switch (code) {
                case 9001: case 9002: {                // 实名认证未完成 → 可重试
                    RewardAdManager.rewardEnabled = false;
                    // The retryable and logout cases clear tipShown; the 1100 branch leaves it
                    // unchanged.
                    RewardAdManager.tipShown = false;
                    RewardAdManager.sendLoginResult(a, 0, "{\"msg\":\"实名认证未完成，请重试\"}");
                    break;
                }
                case 1100: {                            // 年龄段不适宜：无重试
                    RewardAdManager.rewardEnabled = false;
                    RewardAdManager.sendLoginResult(a, 0, "{\"msg\":\"根据相关规定，当前年龄段不可进入本游戏\"}");
                    break;
                }
                case 1000: case 1001: {                 // 已退出登录 → 需重新登录
                    RewardAdManager.rewardEnabled = false;
                    // Logout codes also drop loggedIn, so JsBridge.loginState reports 0 until a
                    // new login succeeds.
                    RewardAdManager.loggedIn = false;
                    RewardAdManager.tipShown = false;
                    RewardAdManager.sendLoginResult(a, 0, "{\"msg\":\"已退出登录，请重新登录\"}");
                    break;
                }
            }
        } else {
            Log.w("GRX", "compliance result: " + code + " extra=" + extra);
            RewardAdManager.rewardEnabled = false;
            RewardAdManager.sendLoginResult(a, 0, "{\"msg\":\"实名认证或防沉迷校验未通过，请重新登录\"}");
        }
    }
}
