/*
 * Tests the APK download behind the update dialog. The shared test server serves the file. Its URL
 * is stored under cms_apk_url, and UpdateManager or a DownloadProgressDialog then fetches it into
 * Download/shengxin.apk on external storage. On success an install intent is started through the
 * file provider and the dialog closes. On a missing file a failure toast is shown and no activity
 * is started.
 */
package com.robot.main.update;

import static com.robot.main.util.Waits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.robot.main.util.AppPreferences;
import com.robot.main.util.TestServer;

import localserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressDialogTest {

    @Rule
    public final TestServer testServer = new TestServer();
    /**
     * This is the local server owned by the rule; it serves the files that putFile registers.
     */
    private final LocalServer server = testServer.server;

    @Test
    public void downloadsTheApkAndStartsItsInstallAt100() throws Exception {
        // A seeded Random gives the same 5000 bytes on every run, so a byte-for-byte comparison is
        // meaningful.
        byte[] apk = new byte[5000];
        new Random(9).nextBytes(apk);
        // putFile returns the URL at which the bytes are served, and that URL is stored under the
        // preference key the download reads.
        AppPreferences.getInstance().putString("cms_apk_url", server.putFile("/files/robot-9.9.9.apk", apk));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ReflectionHelpers.setStaticField(UpdateManager.class, "instance", null); // no update check ran before
        UpdateManager.getInstance().showDownloadDialog(activity);
        // The test waits until the install activity has been started; the intent is only peeked so
        // it can still be taken afterwards.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Intent install = shadowOf(activity).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install points at a content URI from the app's file provider for the saved file, not
        // a file path.
        assertEquals("content://com.garritix.robot.fileProvider/download/shengxin.apk", install.getData().toString());
        // The saved file must hold exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/shengxin.apk").toPath()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aMissingApkFailsWithoutInstalling() throws Exception {
        // The base URL is used with a path that putFile never registered, so the request for the
        // file fails.
        AppPreferences.getInstance().putString("cms_apk_url", server.baseUrl() + "/files/none.apk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Showing the dialog by itself is enough to start the download. The test then waits for
        // the dialog to close itself on failure.
        DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
        dialog.show();
        waitFor(() -> !dialog.isShowing(), 0);

        // The failure toast text is checked verbatim.
        assertEquals("下载失败，检测网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
