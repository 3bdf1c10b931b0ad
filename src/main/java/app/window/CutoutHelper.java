/*
 * Lets window content extend into notch areas on the short screen edges; layoutInDisplayCutoutMode
 * exists only from API level 28.
 */
package app.window;

import android.view.WindowManager;

/**
 * 刘海/打孔屏适配：让内容延伸到短边刘海区
 */
public abstract class CutoutHelper {
    public static void enableShortEdgeCutout(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
