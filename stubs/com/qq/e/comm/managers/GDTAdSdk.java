// Stand-in for the GDT ad SDK, which no registry serves: starting always succeeds.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void start(Context context, String appId, OnStartListener listener) {
        listener.onStartSuccess();
    }
}
