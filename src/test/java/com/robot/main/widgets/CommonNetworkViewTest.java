package com.robot.main.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.robot.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonNetworkViewTest {

    @Test
    public void retryShowsLoadingAndAsksTheListener() {
        CommonNetworkView view = new CommonNetworkView(RuntimeEnvironment.getApplication());
        int[] retries = new int[1];
        view.setOnRetryListener(() -> retries[0]++);
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_err_view).getVisibility());

        view.findViewById(R.id.click_retry).performClick();

        assertEquals(1, retries[0]);
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_loading_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.rl_err_view).getVisibility());
        assertNotNull(view.findViewById(R.id.iv_loading).getAnimation());
    }
}
