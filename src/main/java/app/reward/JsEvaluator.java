/*
 * Runs a script in the activity's WebView on the thread that runs it, which should be the UI
 * thread; it skips a null WebView and swallows errors.
 */
package app.reward;

import cn.scarc.quanqiuhanglu.MainActivity;

public final class JsEvaluator implements Runnable {
    public final MainActivity activity;
    public final String script;
    public JsEvaluator(MainActivity activity, String script) { this.activity = activity; this.script = script; }
    @Override public void run() {
        android.webkit.WebView w = activity.webView;
        if (w != null)
            try { w.evaluateJavascript(script, null); } catch (Throwable t) {}
    }
}
