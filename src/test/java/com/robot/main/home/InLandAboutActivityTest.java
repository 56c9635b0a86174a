/*
 * Checks that the about screen shows the version text and that its privacy and user-agreement
 * entries each start WebViewActivity with a url built on the server base held in the ServerUrls
 * system property.
 */
package com.robot.main.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.robot.main.R;
import com.robot.main.abs.ui.WebViewActivity;
import com.robot.main.util.ServerUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InLandAboutActivityTest {

    @After
    public void clearServer() {
        // The property is JVM-wide, so it is cleared after each test; otherwise a later test in
        // the same run would still see this server base.
        System.clearProperty(ServerUrls.PROPERTY);
    }

    @Test
    public void showsTheVersionAndOpensTheDocsPagesOnTheSetServer() {
        // Set before the activity is built; each url asserted below is this base followed by the
        // /doc/ path and the page name.
        System.setProperty(ServerUrls.PROPERTY, "http://127.0.0.1:40123");
        InLandAboutActivity activity = Robolectric.buildActivity(InLandAboutActivity.class).setup().get();

        assertEquals("V1.0.5.1", ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
        activity.findViewById(R.id.about_us_tv_privacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("http://127.0.0.1:40123/doc/privacy-policy-en.html", privacy.getStringExtra("url"));
        activity.findViewById(R.id.about_us_tv_service).performClick();
        assertEquals("http://127.0.0.1:40123/doc/user-agreement-en.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
