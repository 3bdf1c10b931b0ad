/*
 * Checks that launching wires up the page, the bridge and the cutout mode, and that the SDKs start
 * only once consent exists.
 */
package cn.scarc.quanqiuhanglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;

public class StartTest extends PageTestBase {
    @Test public void launcherOpensTheGamePageWithTheBridge() {
        start();
        assertTrue(app() instanceof GrApp);
        // The WebView must be the first child of the content view, as set by setContentView.
        assertSame(page, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // Without stored consent, onCreate skips initSdks, so the flag stays null.
        assertNull("no SDK before consent", GrApp.sdkInited);
    }

    @Test public void storedConsentInitialisesTheSdksAtStart() {
        // consentedEarlier re-runs onCreate with consent stored, so initSdks sets sdkInited and
        // the TapTap listener sets tapInited.
        consentedEarlier();
        assertEquals(Boolean.TRUE, GrApp.sdkInited);
        assertEquals(Boolean.TRUE, GrApp.tapInited);
    }
}
