// Stand-in for the GDT ad SDK's reward video, which no registry serves: no network, the ad is
// filled at once and its video plays through, each step posted on the main looper.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD extends LiteAbstractAD {
    /** How long the ad network takes to answer a load. */
    public static long loadDelayMs = 0;
    /** How long a loaded ad stays valid. */
    public static long validMs = 30 * 60 * 1000L;
    /** The error that a load is answered with; null: the ad is filled. */
    public static AdError loadError;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener listener;
    private long loadedAt = -1;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = loadError;
        main.postDelayed(() -> {
            if (error != null) {
                listener.onError(error);
                return;
            }
            loadedAt = SystemClock.elapsedRealtime();
            listener.onADLoad();
            listener.onVideoCached();
        }, loadDelayMs);
    }

    public void showAD() {
        shown = true;
        main.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward(new HashMap<String, Object>());
            listener.onVideoComplete();
            listener.onADClose();
        });
    }

    public boolean hasShown() { return shown; }

    public boolean isValid() { return loadedAt >= 0 && SystemClock.elapsedRealtime() - loadedAt < validMs; }
}
