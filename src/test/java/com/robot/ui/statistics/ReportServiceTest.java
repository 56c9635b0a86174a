/*
 * Opens TaskManagerActivity with TestServer's rule in place and waits for the screen's show event
 * to reach the local server. It then checks the fields the report wraps around the event key.
 */
package com.robot.ui.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.robot.main.home.TaskManagerActivity;

import com.robot.main.util.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportServiceTest {

    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void eventReportedFromAScreenReachesTheLocalServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume. The show report comes from
        // that lifecycle alone, since the test does nothing else on the screen.
        Robolectric.buildActivity(TaskManagerActivity.class).setup();

        JSONObject report = server.awaitReport("key", "taskmanage_show");
        assertEquals("event", report.getString("type"));
        assertEquals(app.getPackageName(), report.getString("pkg"));
    }
}
