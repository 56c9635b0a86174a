/*
 * Builds the new-user help screen and checks its layout. The content list holds five step views,
 * and each step's grid has 2, 2, 2, 3 and 3 cells in turn. The test then spot-checks the second
 * step's title and a caption in the last step's grid, and confirms that the back button finishes
 * the screen.
 */
package com.robot.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.robot.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The new-user help as the home screen's help tile opens it: five steps, each with its pictures and captions.
 */
@RunWith(RobolectricTestRunner.class)
public class InlandNewUserHelperTest {

    @Test
    public void showsTheFiveStepsWithTheirPictures() {
        InlandNewUserHelper helper = Robolectric.buildActivity(InlandNewUserHelper.class).setup().get();
        LinearLayout steps = helper.findViewById(R.id.new_hepler_content);
        assertEquals(5, steps.getChildCount());
        // Expected cell counts by step index, so only steps 3 and 4 (0-based) hold three pictures
        // each.
        int[] cells = {2, 2, 2, 3, 3};
        for (int i = 0; i < 5; i++) {
            GridLayout grid = steps.getChildAt(i).findViewById(R.id.item_gridlayout);
            assertEquals(cells[i], grid.getChildCount());
        }
        assertEquals("使用手机号注册、登录趣头条",
                ((TextView) steps.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        GridLayout last = steps.getChildAt(4).findViewById(R.id.item_gridlayout);
        // Child 1 of the last grid is its second cell; the caption is found inside that cell by
        // grid_item_text.
        assertEquals("微信克隆安装", ((TextView) last.getChildAt(1).findViewById(R.id.grid_item_text)).getText().toString());
        helper.findViewById(R.id.new_helper_back).performClick();
        assertTrue(helper.isFinishing());
    }
}
