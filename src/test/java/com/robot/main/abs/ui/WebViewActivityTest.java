/*
 * Starts WebViewActivity through its static start helper from a plain activity, then builds it
 * from the intent that helper fired. The title view must show the given title and the web view
 * must have loaded the given URL. Pressing the back view must finish the activity.
 */
package com.robot.main.abs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.robot.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void startShowsTitleLoadsUrlAndBackCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get(); // InLandAboutActivity
        WebViewActivity.start(caller, "隐私政策", "http://app-docs.example/doc/privacy-policy-en.html");
        // start only fires the intent; the activity is built from that intent below, so its extras
        // are the ones start wrote.
        Intent started = shadowOf(caller).getNextStartedActivity();

        // setup() runs the activity through create, start and resume, so its views are laid out
        // before they are looked up.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();

        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.base_webview_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.base_web_webview);
        assertEquals("http://app-docs.example/doc/privacy-policy-en.html", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.base_webview_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
