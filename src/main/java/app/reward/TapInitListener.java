/*
 * Records the TapTap SDK init outcome in GrApp.tapInited, plus a code and message string on
 * failure; JsBridge reports it as tapInit 1 or 0.
 */
package app.reward;

import android.util.Log;

import cn.scarc.quanqiuhanglu.GrApp;

import com.taptap.sdk.initializer.api.TapInitCallback;

public final class TapInitListener implements TapInitCallback {
    @Override public void onInitSuccess() {
        GrApp.tapInited = Boolean.TRUE;
        Log.i("GRX", "taptap init success");
    }

    @Override public void onInitFail(int code, String msg) {
        GrApp.tapInited = Boolean.FALSE;
        GrApp.tapInitError = "code=" + code + ", msg=" + msg;
        Log.w("GRX", "taptap init fail: " + GrApp.tapInitError);
    }
}
