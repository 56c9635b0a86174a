/*
 * Tests when the rate prompt may appear and where each rating leads. The config helper writes the
 * cloud rate settings and the launched helper writes the launch count into AppPreferences, and
 * canShow reads both. The rate helper opens the dialog on a fresh activity, clicks one star and
 * the button, then checks that the dialog has closed. Tests then inspect the started activity, or
 * the feedback dialog that follows. Preferences, dialogs and the main looper all come from
 * Robolectric, which resets them between tests.
 */
package com.robot.main.rate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.robot.main.R;
import com.robot.main.util.AppPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /** The rate config as RateConfigManager stores it; the launches as LoadingActivity counts them. */
    private static void config(int launches) {
        // Three, the launch count and a 24-hour interval go under the cloud keys that canShow
        // reads.
        AppPreferences.getInstance().putInt("cloudrateCount", 3);
        AppPreferences.getInstance().putInt("cloudlaunchAppCount", launches);
        AppPreferences.getInstance().putInt("cloudTimeInterval", 24);
    }

    /**
     * The launch count that canShow compares with the configured cloudlaunchAppCount.
     */
    private static void launched(int count) {
        AppPreferences.getInstance().putInt("launchDualAppCount", count);
    }

    @Test
    public void canShowOnceTheLaunchesReachTheConfig() {
        config(2);
        launched(1);
        assertFalse(RateDialog.canShow(false)); // starts the interval, counting from 0
        launched(1);
        assertFalse(RateDialog.canShow(false));
        // With 2 of the 2 configured launches reached inside the interval, the first call answers
        // true.
        launched(2);
        assertTrue(RateDialog.canShow(false));
        assertFalse(RateDialog.canShow(false)); // once per interval
    }

    @Test
    public void canShowCountsTheLaunchesOfAnExpiredInterval() {
        config(2);
        // An interval start 25 hours back is older than the configured 24 hours, so the interval
        // has already expired when canShow is called.
        AppPreferences.getInstance().putLong("cloudTimeInterval_startTime",
                System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        launched(2);
        assertTrue(RateDialog.canShow(false));
    }

    /** Shows the dialog, lets the stars light, taps the star and the button. */
    private static AppCompatActivity rate(int stars) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RateDialog.showDialog(activity);
        // Three idle seconds on the main looper let the posted star animation run before any star
        // is clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] starIds = {R.id.rate_star_1, R.id.rate_star_2, R.id.rate_star_3, R.id.rate_star_4, R.id.rate_star_5};
        // The star ids are ordered from one to five, so stars - 1 picks the star to click. For
        // example, rate(4) clicks rate_star_4.
        dialog.findViewById(starIds[stars - 1]).performClick();
        Button button = dialog.findViewById(R.id.rate_dialog_btn);
        // Above three stars the button reads as the rate label and otherwise as the feedback
        // label, so rate(4) expects the rate text and rate(2) expects the feedback text.
        assertEquals(activity.getString(stars > 3 ? R.string.rate_dialog_btn_text : R.string.feedback),
                button.getText().toString());
        button.performClick();
        // Idling runs whatever the button click posted, including the dismissal, before isShowing
        // is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return activity;
    }

    @Test
    public void fourStarsOpenTheStorePage() {
        AppCompatActivity activity = rate(4);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                store.getDataString());
        assertFalse(RateDialog.canShow(false)); // rated: no more prompts
    }

    @Test
    public void twoStarsOpenTheFeedbackDialog() {
        AppCompatActivity activity = rate(2);
        // Two stars start no activity, and the only follow-up is the feedback dialog with its text
        // field.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(feedback.isShowing());
        assertNotNull(feedback.findViewById(R.id.dialog_feedback_edittext));
    }
}
