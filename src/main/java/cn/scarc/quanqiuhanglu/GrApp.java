/*
 * Starts the TapTap and GDT ad SDKs only after privacy consent has been stored in "gr_prefs", and
 * publishes the outcome through static volatile flags that the bridge and tests read. onCreate
 * runs the start at launch when consent already exists; otherwise initSdks can be called later,
 * once the user agrees.
 */
package cn.scarc.quanqiuhanglu;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.reward.GdtStartListener;
import app.reward.TapInitListener;

import com.qq.e.comm.managers.GDTAdSdk;
import com.taptap.sdk.initializer.api.TapInitializer;

public class GrApp extends Application {
    public static volatile Boolean tapInited;     // TapTap 初始化结果，null = 尚无结果
    public static volatile String tapInitError;
    public static volatile Boolean sdkInited;     // null = initSdks 未执行，TRUE = 已执行，FALSE = 抛出异常

    @Override public void onCreate() {
        super.onCreate();
        if (isConsented(this)) initSdks(this);    // 同意隐私政策前不初始化 SDK
    }

    /**
     * A missing "consent_v1" key reads as false, so a fresh install counts as not consented.
     */
    public static boolean isConsented(Context ctx) {
        return ctx.getSharedPreferences("gr_prefs", Context.MODE_PRIVATE).getBoolean("consent_v1", false);
    }

    public static void initSdks(Context ctx) {
        try {
            // Both SDKs receive the application context, so a caller may pass an Activity here
            // without that Activity being handed on.
            Context app = ctx.getApplicationContext();
            TapInitializer.init(app, "YOUR_TAPTAP_CLIENT_ID", new TapInitListener());
            GDTAdSdk.start(app, "YOUR_GDT_APP_ID", new GdtStartListener());
            // TRUE is set only after both start calls return; catching Throwable rather than
            // Exception means even an Error from either SDK leaves FALSE instead of crashing the
            // app start.
            sdkInited = Boolean.TRUE;
        } catch (Throwable t) {
            sdkInited = Boolean.FALSE;
            Log.w("GRX", "sdk init throw: " + t);
        }
    }
}
