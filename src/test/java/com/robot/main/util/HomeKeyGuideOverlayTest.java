/*
 * Tests the home-key guide overlay. With overlay permission, showGuide attaches a view within
 * three seconds, and the homekey broadcast removes it; this is done twice on the same singleton.
 * Without permission, type 1 starts QKGuideLoginActivity instead, and type 2 starts nothing. The
 * overlays helper reads the views attached to the window manager through its Robolectric shadow.
 * The singleton is cleared before each test so it is built on that test's application.
 */
package com.robot.main.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.robot.main.home.QKGuideLoginActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyGuideOverlayTest {

    private Application app;

    @Before
    public void newOverlay() {
        // The singleton keeps the application of the test that made it.
        ReflectionHelpers.setStaticField(HomeKeyGuideOverlay.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    private List<View> overlays() {
        // These are the views currently added to the application's WindowManager.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void theGuideShowsAfterThreeSecondsAndTheHomeKeyHidesIt() {
        ShadowSettings.setCanDrawOverlays(true);
        // The second round shows that the guide can be shown again after the home key has hidden
        // it.
        for (int round = 0; round < 2; round++) {
            HomeKeyGuideOverlay.getInstance().showGuide(1);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(1, overlays().size());
            // A close-system-dialogs broadcast with reason homekey stands for a home press. The
            // idle that follows delivers it before the overlay count is checked.
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            shadowOf(getMainLooper()).idle();
            assertEquals(0, overlays().size());
        }
    }

    @Test
    public void withoutThePermissionTypeOneStartsTheGuideScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        HomeKeyGuideOverlay.getInstance().showGuide(1);
        // Without permission no view is attached, and type 1 starts the guide screen from the
        // application context instead.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(QKGuideLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, overlays().size());
        HomeKeyGuideOverlay.getInstance().showGuide(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For type 2, the queue of started activities stays empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
