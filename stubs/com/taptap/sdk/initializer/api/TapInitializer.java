// Stand-in for the TapTap SDK's initialisation, which no registry serves: it always succeeds.
package com.taptap.sdk.initializer.api;

import android.content.Context;

public final class TapInitializer {
    public static void init(Context context, String clientId, TapInitCallback callback) {
        callback.onInitSuccess();
    }
}
