/*
 * Drives the single-app install screen as other screens open it, through
 * InlandInstallingActivity.start. The first test registers a phone app and starts the screen in
 * clone mode. It then runs the DownloadQt service from the intent the screen started and waits for
 * the screen to finish. Finally it checks that the clone is installed for user 0 and that the
 * launch screen was started for that package. The second test covers an apk path that does not
 * exist, which still starts the service, and an intent that names no app, which closes the screen
 * during setup.
 */
package com.robot.main.home;

import static com.robot.main.util.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.robot.main.R;
import com.robot.main.home.models.ApkDataLite;
import com.robot.ui.inf.DeviceApps;
import com.robot.ui.inf.LibAppPluginOps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The single-app install screen in clone mode, as the WeChat request opens it: the phone's WeChat is cloned
 * through DownloadQt, and on its success broadcast the screen hands the clone to the launch screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InlandInstallingActivityTest {

    @Test
    public void clonesWeChatThenOpensTheLaunchScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the screen is built, so the run covers the
        // path where the screen already holds them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String apk = DeviceApps.install("com.tencent.mm", "WeChat");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // start only starts an intent from the home activity; the screen is then built from the
        // intent captured on home's shadow, so it reads exactly the extras start wrote.
        InlandInstallingActivity.start(home, new ApkDataLite("com.tencent.mm", apk, true), 32, false, 0);
        Activity screen = Robolectric.buildActivity(InlandInstallingActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        assertEquals("WeChat", ((TextView) screen.findViewById(R.id.inland_install_apk_name)).getText().toString());
        // Robolectric records the screen's service start but does not run it, so the test builds
        // DownloadQt from that very intent and calls startCommand itself.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadQt.class, service).create().startCommand(0, 1);
        // The clone finishes asynchronously, so waitFor polls until the screen reports it is
        // finishing.
        waitFor(screen::isFinishing, 20);

        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, "com.tencent.mm"));
        assertTrue(screen.isFinishing());
        // The launch screen's intent is read from the application's queue and must carry the
        // cloned package under MODEL_ARGUMENT.
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("com.tencent.mm", loading.getStringExtra("MODEL_ARGUMENT"));
    }

    @Test
    public void aCloneOfAnAppNotOnThePhoneStartsItsInstallAndOneOfNoAppCloses() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        InlandInstallingActivity.start(home, new ApkDataLite("com.example.gone", "/data/app/gone.apk", true), 32, false, 0);
        Robolectric.buildActivity(InlandInstallingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The apk path does not exist, yet the service is still started; the test stops there and
        // does not run it.
        assertEquals(DownloadQt.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Only isGhost is set and no app is given, so the screen must finish during setup.
        Intent none = new Intent(app, InlandInstallingActivity.class).putExtra("isGhost", false);
        assertTrue(Robolectric.buildActivity(InlandInstallingActivity.class, none).setup().get().isFinishing());
    }

}
