/*
 * Drives the drawer's test screen under Robolectric. The test installs a package as a clone for
 * user 0, opens the screen, and clicks rows of its list. Clicking row 0 must remove that clone,
 * and clicking row 2 must end the screen with an OK result whose type extra is B.
 */
package com.robot.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;
import com.robot.ui.inf.DeviceApps;
import com.robot.ui.inf.LibAppPluginOps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's test screen. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * A RecyclerView creates its child rows only during layout, so the list is measured and laid
     * out at 480 by 800 before getChildAt is called. The position is the index among attached
     * children, which matches the adapter position only while the list sits unscrolled at the top.
     */
    private static TextView rowText(TestActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.test_id_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position).findViewById(R.id.test_activity_tv);
    }

    @Test
    public void theFirstRowRemovesTheWeChatCloneAndABannerRowAnswersItsType() throws Exception {
        DeviceApps.cloneApks(0, DeviceApps.install("com.tencent.mm", "WeChat"));
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();

        rowText(screen, 0).performClick();
        assertFalse(LibAppPluginOps.isAppInstalledAsUser(0, "com.tencent.mm"));
        // The rows are read again after the first click, so row 2 is looked up in the list as it
        // stands after the removal.
        rowText(screen, 2).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("B", shadowOf(screen).getResultIntent().getStringExtra("type"));
    }
}
