/*
 * Opens the middle page of a cloned app from a plain Activity and checks the app name and coin
 * count it shows, then presses its launch button and checks the loading screen's intent, the last
 * broadcast, the engine's launched flag and that the page finishes. The coin count is written to
 * the global_config preferences before the page is built, so the page must show 120.
 */
package com.robot.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.robot.main.R;
import com.robot.ui.inf.DeviceApps;
import com.robot.ui.inf.LibAppPluginOps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The middle page of the QTT clone, as its home tile opens it: it shows the clone and the coins, and its launch
 * button opens the launch screen and marks the clone launched.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugMiddlePageTest {

    @Test
    public void showsTheCloneAndLaunchesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceApps.cloneApks(384, DeviceApps.install("com.jifen.qukan", "QTT"));
        // commit writes synchronously, so the value is in place when the page is created.
        app.getSharedPreferences("global_config", Context.MODE_PRIVATE).edit().putInt("coin", 120).commit();

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PlugMiddlePage.start(home, "com.jifen.qukan");
        // The page is built from the intent start recorded, so whatever start put into it reaches
        // the page.
        Activity page = Robolectric.buildActivity(PlugMiddlePage.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("QTT", ((TextView) page.findViewById(R.id.plug_title_app_name)).getText().toString());
        assertEquals("120", ((TextView) page.findViewById(R.id.content_tv_coin)).getText().toString());

        page.findViewById(R.id.rl_lanuch_app).performClick();

        // The loading screen is started on the application, not on the page, so the application's
        // shadow is read.
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("com.jifen.qukan", loading.getStringExtra("MODEL_ARGUMENT"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast must name the launched package.
        assertEquals("com.jifen.qukan", broadcasts.get(broadcasts.size() - 1).getStringExtra("pkgname"));
        // The engine must record the clone as launched for user 0.
        assertTrue(LibAppPluginOps.getInstalledAppInfo("com.jifen.qukan", 0).isLaunched(0));
        assertTrue(page.isFinishing());
    }

}
