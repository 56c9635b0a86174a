/*
 * Checks that an install-referrer broadcast sent to the application is reported to the test
 * server. The report is an event under the key install_referrer. It carries the referrer
 * URL-decoded in value.r, along with the package name.
 */
package com.robot.main.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import com.robot.main.util.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampaignReceiverTest {

    /**
     * The rule starts the test server that receives the reports and stops it after the test.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void referrerBroadcastIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The referrer arrives URL-encoded, with %3D for = and %26 for &. The report must carry it
        // decoded as utm_source=google&utm_medium=cpc.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dgoogle%26utm_medium%3Dcpc"));
        // Idling delivers the broadcast to the receiver on the main looper, and the report is then
        // awaited from the server.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject report = server.awaitReport("key", "install_referrer");
        assertEquals("event", report.getString("type"));
        assertEquals("utm_source=google&utm_medium=cpc", report.getJSONObject("value").getString("r"));
        assertEquals(app.getPackageName(), report.getString("pkg"));
    }
}
