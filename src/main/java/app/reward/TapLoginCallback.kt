/*
 * Receives the outcome of the login started by RewardAdManager.loginWithTapTap and clears
 * loginInProgress in every case. It reports to the page through sendLoginResult, with code 0 for
 * cancel or failure and code 2 on success, and on success it stores the account name and openId in
 * RewardAdManager.
 */
package app.reward

import android.util.Log

import cn.scarc.quanqiuhanglu.MainActivity

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount

import org.json.JSONObject

/** TapTap 登录回调 */
internal class TapLoginCallback(private val activity: MainActivity) : TapTapCallback<TapTapAccount> {
    override fun onCancel() {
        RewardAdManager.loginInProgress = false
        RewardAdManager.sendLoginResult(activity, 0, """{"msg":"已取消登录"}""")
    }
    override fun onFail(e: TapTapException?) {
        RewardAdManager.loginInProgress = false
        // Uses the exception message first, then its string form, then a fixed text when the
        // exception is null.
        val m = e?.message ?: e?.toString() ?: "登录失败"
        try { RewardAdManager.sendLoginResult(activity, 0, JSONObject().apply { put("msg", m) }.toString()) } catch (_: Throwable) {}
        Log.w("GRX", "taptap login fail: $m")
    }
    override fun onSuccess(account: TapTapAccount?) {
        RewardAdManager.loginInProgress = false
        RewardAdManager.loggedIn = true
        RewardAdManager.userName = account?.name ?: ""
        RewardAdManager.openId = account?.openId ?: ""
        RewardAdManager.sendLoginResult(activity, 2, """{"msg":"正在校验实名与防沉迷…"}""")
        // Resetting and then checking tipShown means every successful login posts
        // ComplianceStartTask(activity, 2) again.
        RewardAdManager.tipShown = false  // 重登时可再提示一次
        if (!RewardAdManager.tipShown) {
            RewardAdManager.tipShown = true
            activity.runOnUiThread(ComplianceStartTask(activity, 2))
        }
    }
}
