/*
 * Keeps reward-ad and TapTap login state in one singleton and reports results to the web page as
 * JavaScript run on the UI thread. showRewardAd builds and loads a RewardVideoAD, then posts a
 * ComplianceStartTask on the main looper after AD_TIMEOUT_MS. cancelTimeout, called by a new
 * showRewardAd and by reportAdError, removes that pending task. Daily limits live in the gr_prefs
 * SharedPreferences: resetDailyCountIfNeeded zeroes the count when the stored yyyyMMdd day
 * differs, and the availability, remaining-count and status methods all run it before reading. The
 * volatile login fields are written both here and by TapLoginCallback.
 */
package app.reward

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import cn.scarc.quanqiuhanglu.GrApp
import cn.scarc.quanqiuhanglu.MainActivity

import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.taptap.sdk.login.TapTapLogin

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * 激励广告与 TapTap 登录的状态与逻辑，集中在此单例中。
 */
internal object RewardAdManager {
    private const val SP_NAME = "gr_prefs"
    private const val AD_DAY_KEY = "ad_day"
    private const val AD_COUNT_KEY = "ad_count"
    private const val AD_NEXT_AT_KEY = "ad_next_at"
    /**
     * Upper bound for the stored count; getRemainingAdCount clamps at zero, so a stored count of
     * 35 gives 0 remaining and 12 gives 18.
     */
    private const val AD_DAILY_LIMIT = 30
    /**
     * Only reported as cooldownMs in the status JSON here; the actual next-allowed time is read
     * from the AD_NEXT_AT_KEY preference.
     */
    const val AD_COOLDOWN_MS = 20000L
    private const val AD_TIMEOUT_MS = 15000L

    // ---- 激励广告状态 ----
    @JvmField var rewardVideoAd: RewardVideoAD? = null
    @JvmField var adRewarded = false
    /**
     * reportAdError sends an error event to the page only while this is true, and always clears it
     * afterwards.
     */
    @JvmField var adBusy = false

    // ---- 广告加载超时兜底 ----
    var timeoutHandler: Handler? = null
    /**
     * Kept together with its handler so cancelTimeout can remove exactly the Runnable that
     * showRewardAd posted.
     */
    var timeoutTask: ComplianceStartTask? = null

    // ---- TapTap 登录状态 ----
    @Volatile @JvmField var loggedIn = false
    @Volatile @JvmField var userName = ""
    @Volatile @JvmField var loginInProgress = false
    @Volatile @JvmField var rewardEnabled = false
    @Volatile @JvmField var tipShown = false        // 登录后的一次性任务是否已发起
    @Volatile @JvmField var openId = ""

    /** 发起 TapTap 登录；应用尚未就绪时每 300ms 重试。 */
    @JvmStatic fun loginWithTapTap(activity: MainActivity, attempt: Int) {
        // Below 4000 attempts, login is retried every 300 ms while the app is not ready. From 4000
        // attempts on, login proceeds even if sdkInited is still null.
        if (GrApp.sdkInited == null && attempt < 4000) {
            // Returns without touching loginInProgress; DelayedCheckTask receives the current
            // attempt count so that the 4000 cap can eventually be reached.
            Handler(Looper.getMainLooper()).postDelayed(DelayedCheckTask(activity, attempt), 300L)
            return
        }

        try {
            // Results arrive through TapLoginCallback, which clears loginInProgress and reports to
            // the page.
            TapTapLogin.loginWithScopes(
                activity,
                arrayOf("public_profile", "basic_info"),
                TapLoginCallback(activity)
            )
        } catch (t: Throwable) {
            // A synchronous throw means no callback will follow, so the flag is cleared here and
            // code 0 is reported; the inner try keeps a failure while building the JSON from
            // escaping.
            loginInProgress = false
            Log.w("GRX", "taptap login throw: $t")
            try { sendLoginResult(activity, 0, JSONObject().apply { put("msg", "登录失败：" + t.toString()) }.toString()) } catch (_: Throwable) {}
        }
    }

    /**
     * 加载并展示激励广告，超时未完成时由超时任务兜底。
     */
    @JvmStatic fun showRewardAd(activity: MainActivity, expireFallback: Boolean) {
        try {
            // Reset before each load so a reward flag from an earlier ad does not carry over.
            adRewarded = false
            // Removes any timeout left from a previous call before a new one is scheduled.
            cancelTimeout()
            val ad = RewardVideoAD(
                activity,
                "YOUR_GDT_PLACEMENT_ID",
                RewardAdListener(activity, expireFallback),
                true
            )
            rewardVideoAd = ad
            ad.loadAD()
            // 广告无回调时由超时任务兜底，防止卡死
            timeoutHandler = Handler(Looper.getMainLooper())
            timeoutTask = ComplianceStartTask(activity, 1)
            // If cancelTimeout is not called within 15000 ms, ComplianceStartTask(activity, 1)
            // runs on the main thread.
            timeoutHandler?.postDelayed(timeoutTask!!, AD_TIMEOUT_MS)
        } catch (t: Throwable) {
            Log.w("GRX", "reward ad fail: $t")
            // A throw during construction or loading takes the same path as an ad failure, which
            // also cancels any timeout.
            reportAdError(activity, "广告组件异常：$t")
        }
    }

    /** 广告失败：取消超时任务，忙碌时通知网页出错，并清除广告状态 */
    @JvmStatic fun reportAdError(activity: MainActivity, msg: String?, code: Int? = null) {
        cancelTimeout()
        // The payload looks like {"type":"error","code":-1,"msg":"..."}, with -1 when no code is
        // given; if building the JSON throws, a fixed string is sent instead.
        if (adBusy) sendAdEvent(activity, try {
            JSONObject().apply { put("type", "error"); put("code", code ?: -1); put("msg", msg ?: "") }.toString()
        } catch (_: Throwable) { "{\"type\":\"error\",\"code\":-1}" })
        adBusy = false
        rewardVideoAd = null
    }

    @JvmStatic fun cancelTimeout() {
        try {
            timeoutHandler?.let { t -> timeoutTask?.let { t.removeCallbacks(it) } }
        } catch (_: Throwable) {}
        // Cleared even if removal threw; the handler itself is kept.
        timeoutTask = null
    }

    /** 检查今日次数上限与冷却时间；可观看时返回 null，否则返回原因 JSON */
    @JvmStatic fun checkAdAvailability(ctx: Context): String? {
        resetDailyCountIfNeeded(ctx)
        return try {
            // The limit is checked before the cooldown, so when both apply the reason is limit.
            if (getRemainingAdCount(ctx) <= 0) return JSONObject().apply { put("ok", 0); put("reason", "limit"); put("limit", AD_DAILY_LIMIT) }.toString()
            val prefs = ctx.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val nextAt = prefs.getLong(AD_NEXT_AT_KEY, 0L)
            val now = System.currentTimeMillis()
            // Example: nextAt 1000020000 and now 1000005000 give leftMs 15000.
            if (now < nextAt) {
                return JSONObject().apply { put("ok", 0); put("reason", "cooldown"); put("nextAt", nextAt); put("leftMs", nextAt - now) }.toString()
            }
            // null means the ad may be shown; any exception also yields null.
            null
        } catch (_: Throwable) { null }
    }

    /** 今日剩余可观看次数 */
    @JvmStatic fun getRemainingAdCount(ctx: Context): Int {
        resetDailyCountIfNeeded(ctx)
        val prefs = ctx.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        return Math.max(0, AD_DAILY_LIMIT - prefs.getInt(AD_COUNT_KEY, 0))
    }

    /** 跨天重置今日计数 */
    @JvmStatic fun resetDailyCountIfNeeded(ctx: Context) {
        try {
            val prefs = ctx.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // Locale.US keeps the digits in a fixed form for comparison; a missing day key never
            // equals today, so first use writes today's date and a count of 0.
            val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            if (today != prefs.getString(AD_DAY_KEY, "")) {
                // apply writes to disk asynchronously but updates the in-memory prefs at once, so
                // the read that follows in getRemainingAdCount sees 0.
                prefs.edit().putString(AD_DAY_KEY, today).putInt(AD_COUNT_KEY, 0).apply()
            }
        } catch (_: Throwable) {}
    }

    /** 广告状态 JSON：剩余次数、上限、冷却与忙碌状态 */
    @JvmStatic fun getAdStatusJson(ctx: Context): String {
        return try {
            JSONObject().apply {
                put("remain", getRemainingAdCount(ctx))
                put("limit", AD_DAILY_LIMIT)
                put("nextAt", ctx.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(AD_NEXT_AT_KEY, 0L))
                put("cooldownMs", AD_COOLDOWN_MS)
                put("busy", if (adBusy) 1 else 0)
                put("now", System.currentTimeMillis())
            }.toString()
        } catch (_: Throwable) { "{\"remain\":0,\"limit\":${AD_DAILY_LIMIT},\"nextAt\":0,\"busy\":0}" }
    }

    /** 读取缓存的 TapTap 账号刷新登录状态；已登录且 rewardEnabled 时返回 true */
    @JvmStatic fun refreshLoginState(activity: MainActivity): Boolean {
        try {
            val account = TapTapLogin.peekCachedTapAccount()
            // A null cached account marks the user as logged out and clears the name, but leaves
            // openId unchanged.
            loggedIn = account != null
            userName = account?.name ?: ""
            if (account != null) {
                openId = account.openId ?: ""
                // tipShown lets ComplianceStartTask(activity, 2) be posted at most once, until
                // TapLoginCallback resets it on a later successful login.
                if (!tipShown) { tipShown = true; activity.runOnUiThread(ComplianceStartTask(activity, 2)) }
            }
        } catch (_: Throwable) { loggedIn = false; userName = "" }
        // Being logged in is not enough; rewardEnabled must also be true.
        return loggedIn && rewardEnabled
    }

    /** 在主线程通知网页登录结果 */
    @JvmStatic fun sendLoginResult(activity: MainActivity, code: Int, json: String) {
        // quote turns the JSON text into a JavaScript string literal, so the page receives a
        // string to parse rather than an object.
        val q = JSONObject.quote(json)
        // The window.GRLogin&& guard makes the call do nothing when the page has not defined the
        // handler.
        val js = "window.GRLogin&&GRLogin.onResult($code,$q);"
        activity.runOnUiThread(JsEvaluator(activity, js))
    }

    /** 在主线程通知网页广告事件 */
    @JvmStatic fun sendAdEvent(activity: MainActivity, payload: String) {
        val q = JSONObject.quote(payload)
        // Same guarded pattern as sendLoginResult, using the GRAd handler.
        val js = "window.GRAd&&GRAd.onEvent($q);"
        activity.runOnUiThread(JsEvaluator(activity, js))
    }
}
