/*
 * Tests the splash screen. First, the package's launch intent must resolve to SplashActivity, and
 * opening it must start MainActivity and finish the splash. Second, pressing back twice in quick
 * succession must exit the splash, with a hint toast after the first press. Robolectric supplies
 * the package manager, activities and toasts, and Waits.waitFor polls until the splash has started
 * the next screen.
 */
package com.robot.main.splash;

import static com.robot.main.util.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.robot.main.R;
import com.robot.main.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void openedFromItsLaunchIntentTheSplashLeadsToTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so this assertion also checks that the
        // manifest makes SplashActivity the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // the engine is waited for on a worker thread, then the splash stays its 800 ms
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 50);
        // getNextStartedActivity consumes the intent that peek only looked at. It must name
        // MainActivity, and by then the splash is finishing.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backPressedTwiceWithin800msExitsOnceShowsTheHint() {
        // only created: the main looper has not run, so the splash cannot have moved on by itself
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.onBackPressed();
        // The first back press only shows the double_click_exit toast and leaves the splash open.
        assertEquals(splash.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(!splash.isFinishing());
        splash.onBackPressed(); // at once: well within 800 ms
        assertTrue(splash.isFinishing());
    }
}
