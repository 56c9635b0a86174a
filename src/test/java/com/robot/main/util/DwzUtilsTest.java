/*
 * Shortens a long link through DwzUtils against the test server's short-link service. It then
 * checks that the short URL lives under the server's /s/ path and answers with a 302 redirect to
 * the original link.
 */
package com.robot.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share link shortened through the local server's short-link service. */
@RunWith(RobolectricTestRunner.class)
public class DwzUtilsTest {

    @Rule
    public final TestServer testServer = new TestServer();
    /**
     * This is the local server owned by the rule; its base URL is the prefix of every short link.
     */
    private final LocalServer server = testServer.server;

    @Test
    public void aLongLinkComesBackShortAndLeadsToIt() throws Exception {
        String longUrl = "https://cdn.example/h5/upgrade/1.0.2.1/index.html?v=1.0.5.1";
        // The future passes the callback's result to the test thread. An error completes it
        // exceptionally, so get throws instead of timing out.
        CompletableFuture<String> shortUrl = new CompletableFuture<>();

        new DwzUtils().shortenUrl(longUrl, new DwzUtils.ShortUrlCallback() {
            @Override
            public void onSuccess(String url) {
                shortUrl.complete(url);
            }

            @Override
            public void onError(String error) {
                shortUrl.completeExceptionally(new AssertionError(error));
            }
        });

        // The wait is capped at 10 seconds so a callback that never fires fails the test.
        String url = shortUrl.get(10, TimeUnit.SECONDS);
        assertTrue(url, url.startsWith(server.baseUrl() + "/s/"));
        HttpURLConnection link = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read
        // directly.
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        assertEquals(longUrl, link.getHeaderField("Location"));
    }
}
