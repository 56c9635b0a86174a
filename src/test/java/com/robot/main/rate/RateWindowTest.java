/*
 * Tests the rating overlay that RateWindow puts on the screen. With overlay permission it attaches
 * a view holding a GplayRatingStar for about four seconds. Without permission it starts
 * FixShowRateWindowActivity, which shows the stars and then finishes by itself. The overlays
 * helper reads the views attached to the window manager through its Robolectric shadow. The
 * pressHome helper sends the broadcast that RateWindow treats as a home press. The singleton is
 * cleared before each test so every test builds a window on its own application.
 */
package com.robot.main.rate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.robot.main.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RateWindowTest {

    private Application app;

    @Before
    public void newWindow() {
        // The singleton keeps the application of the test that made it.
        ReflectionHelpers.setStaticField(RateWindow.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * These are the views currently added to the application's WindowManager, so an attached
     * overlay counts as one and a removed overlay disappears from the list.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * A close-system-dialogs broadcast with reason homekey stands for a home press. Idling
     * delivers the broadcast to the registered receiver before the caller checks anything.
     */
    private void pressHome() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void overlayShowsWithThePermissionAndHidesAfterFourSeconds() {
        ShadowSettings.setCanDrawOverlays(true);
        RateWindow.getInstance().show();
        // Half a second on the main looper is enough for the overlay to be attached.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, overlays().size());
        assertTrue(overlays().get(0).findViewById(R.id.star) instanceof GplayRatingStar);
        // Four more seconds pass the display time, after which the view has been removed from the
        // window manager.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, overlays().size());
    }

    @Test
    public void withoutThePermissionTheGuideActivityStartsAndFinishes() {
        ShadowSettings.setCanDrawOverlays(false);
        RateWindow.getInstance().show();
        // Without permission nothing is attached, and the guide activity is started from the
        // application context instead.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FixShowRateWindowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, overlays().size());

        // The guide is built from the intent that was actually started, so it receives the same
        // extras RateWindow put on it.
        ActivityController<FixShowRateWindowActivity> guide =
                Robolectric.buildActivity(FixShowRateWindowActivity.class, started).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second into the guide, the fifth star is already visible.
        assertEquals(View.VISIBLE, guide.get().findViewById(R.id.star_5).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(guide.get().isFinishing());
    }

    @Test
    public void theHomeKeyHidesTheOverlayAndASecondShowWorksAgain() {
        ShadowSettings.setCanDrawOverlays(true);
        RateWindow.getInstance().show();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        View first = overlays().get(0);
        pressHome();
        assertEquals(0, overlays().size());

        RateWindow.getInstance().show();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, overlays().size());
        // The second show attaches a newly inflated view rather than reattaching the first one.
        assertNotEquals(first, overlays().get(0));
        pressHome();
        assertEquals(0, overlays().size());
    }
}
