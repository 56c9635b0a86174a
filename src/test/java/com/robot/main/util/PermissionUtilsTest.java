/*
 * Checks that PermissionUtils asks the system for nothing when every permission requested is
 * already granted, by reading the last request Robolectric recorded for the activity.
 */
package com.robot.main.util;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void permissionsAlreadyGrantedAreNotAskedFor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The grant goes on the application's shadow, so checks made through the activity see both
        // permissions as held.
        shadowOf(activity.getApplication()).grantPermissions(storage);

        PermissionUtils.requestPermissionsIfNeeded(activity, storage, 1);

        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
