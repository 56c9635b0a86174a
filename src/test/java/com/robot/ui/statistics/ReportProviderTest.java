/*
 * Follows one report from ReportProvider to the local server. The provider only starts
 * ReportService, so the test builds that service itself from the recorded start intent.
 * TestServer's rule points the app's report URL at the server for this test only.
 */
package com.robot.ui.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import com.robot.main.util.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportProviderTest {

    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void reportEventCallStartsTheReportThatReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportProvider.requestReport(new Intent(app, ReportService.class)
                .putExtra(ReportService.EXTRA_KEY, "clone_opened")
                .putExtra(ReportService.EXTRA_JSON, "{\"pkg\":\"com.whatsapp\",\"user\":0}"));

        Intent started = shadowOf(app).getNextStartedService(); // the system would start it now
        assertEquals(ReportService.class.getName(), started.getComponent().getClassName());
        // Calling create and then startCommand runs the service as the system would. The report is
        // sent off the main thread, so awaitReport polls for it rather than reading it at once.
        Robolectric.buildService(ReportService.class, started).create().startCommand(0, 1);

        // The JSON extra arrives as the report's value object with its fields unchanged.
        JSONObject value = server.awaitReport("key", "clone_opened").getJSONObject("value");
        assertEquals("com.whatsapp", value.getString("pkg"));
        assertEquals(0, value.getIntValue("user"));
    }
}
