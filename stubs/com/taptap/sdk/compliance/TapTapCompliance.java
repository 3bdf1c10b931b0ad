// Stand-in for the TapTap compliance (real-name / anti-addiction) SDK, which no registry serves:
// no network; the answer is posted on the main looper, as after the SDK's own dialog.
package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class TapTapCompliance {
    /** The code the check answers with; unset, 9002: real-name verification not completed. */
    public static int resultCode = 9002;
    private static TapTapComplianceCallback callback;

    public static void registerComplianceCallback(TapTapComplianceCallback cb) {
        callback = cb;
    }

    public static void startup(Activity activity, String userId) {
        if (userId == null || userId.isEmpty()) throw new IllegalArgumentException("userId is empty");
        TapTapComplianceCallback cb = callback;
        int code = resultCode;
        if (cb != null) new Handler(Looper.getMainLooper()).post(() -> cb.onComplianceResult(code, new HashMap<String, Object>()));
    }
}
