/*
 * Checks when the share guide pops up and what it does, using the counters and flags it keeps in
 * AppPreferences. A launch count equal to the configured count shows the popup and raises the
 * share count, and a tap on the popup sends the share text with the store link. A last-shown time
 * far enough back resets the counters instead of showing anything.
 */
package com.robot.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.robot.main.R;
import com.robot.main.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareGuideTest {

    @Test
    public void showsOnTheConfiguredLaunchCountsItAndSharesTheStoreLink() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putInt("cloudSharelaunchAppCount", 3); // as cms ShareConfigParser writes it
        prefs.put("app_lanuch_count", 3);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        // A one-slot array lets the anonymous callback count its dismissals.
        int[] dismissed = new int[1];
        ShareGuide.setCallback(new ShareGuide.ShareGuideCallback() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismissed() {
                dismissed[0]++;
            }
        });

        ShareGuide.showGuide(activity, anchor);

        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(1, prefs.getInt("shareCount", 0));
        assertFalse(ShareGuide.shouldShowGuide()); // once per cycle
        popup.getContentView().performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_content) + ShareGuide.PLAY_STORE_URL,
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(popup.isShowing());
        // The dismissal callback comes later; five seconds of idling let it run, and exactly one
        // call is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, dismissed[0]);
        // The callback is static, so it is cleared here to keep it from reaching other tests.
        ShareGuide.setCallback(null);
    }

    @Test
    public void aPassedIntervalStartsANewCycleInsteadOfShowing() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.put("app_lanuch_count", 2);
        prefs.put("localHasAlreadyShowPop", 1);
        // Twenty-five hours back is 25 * 3600 * 1000 = 90,000,000 ms before now.
        prefs.put("shareShowPopLocalTime", System.currentTimeMillis() - 25 * 3600 * 1000L);

        assertFalse(ShareGuide.shouldShowGuide());

        // Both the launch count and the shown flag are reset to 0.
        assertEquals(0, prefs.getInt("app_lanuch_count", -1));
        assertEquals(0, prefs.getInt("localHasAlreadyShowPop", -1));
    }
}
