/*
 * Checks the install progress dialog's counter. With a total of 2, it reads install_loading
 * formatted with 0 and 2, and with 1 and 2 after one advanceProgress call. showWaitTip makes the
 * wait-time hint visible, and dismiss closes the dialog.
 */
package com.robot.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.robot.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The install progress dialog as the home screen shows it while the picked apps are cloned: k of n.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallLoadingDialogTest {

    @Test
    public void countsTheInstalledAppsOfTheBatch() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        InstallLoadingDialog dialog = new InstallLoadingDialog(home);
        // The total is set before show, so the first text already uses 2 as its second format
        // argument.
        dialog.setInstalledCount(2);
        dialog.show();
        TextView progress = dialog.findViewById(R.id.dialog_install_progress);
        // The expected text comes from the same string resource with the same arguments, so the
        // check holds in any locale.
        assertEquals(home.getString(R.string.install_loading, 0, 2), progress.getText().toString());

        dialog.advanceProgress();
        assertEquals(home.getString(R.string.install_loading, 1, 2), progress.getText().toString());
        dialog.showWaitTip();
        assertTrue(dialog.findViewById(R.id.tv_waittime_guide).isShown());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }
}
