/*
 * Shows an icon toast on the Robolectric application and reads the latest toast's text through
 * ShadowToast, to check that the icon variant still carries the given text.
 */
package com.robot.main.util;

import static org.junit.Assert.assertEquals;

import com.robot.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void theIconToastShowsItsText() {
        ToastUtils.showToastWithIcon(RuntimeEnvironment.getApplication(), "Added", R.drawable.app_check);

        assertEquals("Added", ShadowToast.getTextOfLatestToast());
    }
}
