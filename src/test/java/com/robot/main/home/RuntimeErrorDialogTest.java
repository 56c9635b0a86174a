/*
 * Shows the runtime error dialog over a plain Activity and checks that the feedback button and the
 * cancel button each close it.
 */
package com.robot.main.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.robot.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimeErrorDialogTest {

    @Test
    public void showsAndEitherButtonClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get(); // MainActivity after a crash
        RuntimeErrorDialog dialog = new RuntimeErrorDialog(activity, "com.example.clone crashed");
        dialog.show();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_feedback).performClick();
        assertFalse(dialog.isShowing());
        // Shown again because the feedback click already closed it, so the cancel button is tested
        // on its own.
        dialog.show();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
