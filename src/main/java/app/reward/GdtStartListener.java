/*
 * Only logs whether the GDT ad SDK started, under the GRX tag; no state changes either way.
 */
package app.reward;

import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;

public final class GdtStartListener implements GDTAdSdk.OnStartListener {
    @Override public void onStartSuccess() {
        Log.i("GRX", "gdt start success");
    }

    @Override public void onStartFailed(Exception e) {
        Log.w("GRX", "gdt start fail: " + e);
    }
}
