/*
 * Deferred action with two modes. Mode 0 comes from the attempts constructor and calls
 * loginWithTapTap again with attempts + 300. Mode 1 polls refreshLoginState and reposts itself
 * every 600 ms until it returns true or ten polls have failed.
 */
package app.reward;

import cn.scarc.quanqiuhanglu.MainActivity;

public final class DelayedCheckTask implements Runnable {
    public final MainActivity activity;
    public final int mode;          // 0=延时重试登录 1=轮询刷新登录状态
    /**
     * In mode 1, the count of failed polls, starting at 0. In mode 0, the value passed on after
     * adding 300.
     */
    public int attempts;
    public DelayedCheckTask(MainActivity activity) { this.mode = 1; this.activity = activity; }
    public DelayedCheckTask(MainActivity activity, int attempts) { this.mode = 0; this.activity = activity; this.attempts = attempts; }
    @Override public void run() {
        switch (mode) {
            case 0: { // 延时重试登录
                RewardAdManager.loginWithTapTap(activity, attempts + 300);
                break;
            }
            default: {
                // Pre-increment: a first failure makes attempts 1, and the tenth failure makes it
                // 10, which stops the loop, so at most 10 polls run.
                if (!RewardAdManager.refreshLoginState(activity) && ++attempts < 10) {
                    // The no-argument Handler binds to the current thread's looper, so this must
                    // run on a looper thread such as the UI thread.
                    new android.os.Handler().postDelayed(this, 600);
                }
                break;
            }
        }
    }
}
