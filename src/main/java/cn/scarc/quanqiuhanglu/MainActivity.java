/*
 * Shows the game as a full-screen WebView loading the bundled index.html, with a JsBridge
 * registered as "GRBridge" for the page to call. The bridge writes `modal`, which onKeyDown reads
 * to keep Back from closing the game while a page popup is open. Login restoring starts only when
 * consent is already stored.
 */
package cn.scarc.quanqiuhanglu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import app.reward.DelayedCheckTask;
import app.reward.JsBridge;
import app.window.CutoutHelper;

// ====== 游戏主界面：全屏 WebView 承载 H5，网页经 GRBridge 调用原生能力 ======
public class MainActivity extends Activity {
    /**
     * Public and non-final because PageTestBase swaps in a recording WebView after setup.
     */
    public WebView webView;
    public boolean modal;          // H5 弹窗显示中（JsBridge.setModal 写入）

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window attributes are copied, given the short-edge cutout mode, and written back;
        // editing the copy alone would not change the window.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        CutoutHelper.enableShortEdgeCutout(attributes);
        getWindow().setAttributes(attributes);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface is added before loadUrl so that GRBridge already exists when the page's
        // scripts first run.
        webView.addJavascriptInterface(new JsBridge(this), "GRBridge");
        webView.loadUrl("file:///android_asset/index.html");
        setContentView(webView);
        // 已同意隐私政策：轮询恢复 TapTap 登录状态
        if (GrApp.isConsented(this)) new DelayedCheckTask(this).run();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so Activity's default handling, which finishes the
        // activity, is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && modal) return true;   // 弹窗打开时返回键不退出游戏
        return super.onKeyDown(keyCode, event);
    }
}
