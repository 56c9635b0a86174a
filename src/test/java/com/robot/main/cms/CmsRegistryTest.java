/*
 * Runs the CMS registry against config answers from the test server and checks what each config
 * leaves in the database, the preferences and on screen. setUp serves a recommend config and a
 * rate config and registers a listener that records each key whose parse finished. Tests wait on
 * that set because the listener is told off the main thread. The update config is served per test
 * with a version string, either the app's own versionName or another, which decides whether the
 * update dialog appears. Other tests serve bodies that are not JSON, or versions with dots or
 * letters, and check that the stored values stay as they were.
 */
package com.robot.main.cms;

import static com.robot.main.util.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.robot.main.R;
import com.robot.main.db.RecommendDao;
import com.robot.main.update.UpdateCallback;
import com.robot.main.update.UpdateInlandDialog;
import com.robot.main.update.UpdateManager;
import com.robot.main.util.AppPreferences;
import com.robot.main.util.GlobalPrefs;
import com.robot.main.util.TestServer;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** CMS configs fetched by key from the local server, as the app's start does. */
@RunWith(RobolectricTestRunner.class)
public class CmsRegistryTest {

    /**
     * Recommend config with version 3, two packages in list order, and a show count given as the
     * string "4".
     */
    private static final String RECOMMEND = "{\"enable\":true,\"datas\":{\"version\":3,"
            + "\"recommend_list\":[\"com.whatsapp\",\"com.facebook.katana\"],\"recommend_count\":\"4\"}}";
    /**
     * The rate values are expected in the prefs as follows: app_start_num 2 as
     * cloudlaunchAppCount, time_interval 12 as cloudTimeInterval, rate_pop_num 6 as
     * cloudrateCount.
     */
    private static final String RATE = "{\"enable\":true,\"datas\":{\"app_start_num\":2,\"time_interval\":12,\"rate_pop_num\":6}}";

    @Rule
    public final TestServer testServer = new TestServer();
    private final LocalServer server = testServer.server;

    /**
     * A concurrent set, because onParsed runs on a worker thread while the test thread polls it.
     */
    private final Set<String> parsed = ConcurrentHashMap.newKeySet();
    private final CmsListener listener = new CmsListener() {
        @Override
        public void onParsed(String key, CmsResult result) {
            parsed.add(key);
        }

        @Override
        public void onError(String key) {
        }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server.putCms(CmsConfig.bannerKey, RECOMMEND);
        server.putCms(CmsConfig.rateKey, RATE);
        CmsRegistry.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        // The registry is a singleton shared across tests, so the listener is removed to stop it
        // collecting keys in the next test.
        CmsRegistry.getInstance().removeListener(listener);
    }

    @Test
    public void initFillsTheDbAndThePrefs() throws Exception {
        // The app's own version is served, so the stored cms_apk_version can be compared with
        // ownVersion() below.
        server.putCms(CmsConfig.updateKey, update(ownVersion()));
        CmsRegistry.getInstance().init(app); // as BaseApplication's start calls it, which ran before this test's server
        // The stored values are read only after the listener saw all three keys.
        waitFor(() -> parsed.containsAll(Arrays.asList(CmsConfig.bannerKey, CmsConfig.rateKey, CmsConfig.updateKey)), 0);

        assertEquals(Arrays.asList("com.whatsapp", "com.facebook.katana"),
                Arrays.asList(RecommendDao.loadRecommendPackages(app, "freq").keySet().toArray()));
        // Each default differs from the served value (3 vs "4", 3 vs 6, 1 vs 2, 24 vs 12), so each
        // passing check shows the value was written.
        assertEquals("4", AppPreferences.getInstance().getString("RECOMMEND_SHOW_COUNT", "3"));
        assertEquals(6, AppPreferences.getInstance().getInt("cloudrateCount", 3));
        assertEquals(2, AppPreferences.getInstance().getInt("cloudlaunchAppCount", 1));
        assertEquals(12, AppPreferences.getInstance().getInt("cloudTimeInterval", 24));
        assertEquals(ownVersion(), AppPreferences.getInstance().readString("cms_apk_version"));
        assertEquals(server.baseUrl() + "/files/robot.apk", AppPreferences.getInstance().readString("cms_apk_url"));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() throws Exception {
        server.putCms(CmsConfig.updateKey, update("9.9.9"));
        // Version 9.9.9 is expected to be newer than the app's, so the inland update dialog shows
        // with update_content as its text.
        Dialog dialog = startUpdateCheck();
        assertTrue(dialog instanceof UpdateInlandDialog);
        assertTrue(dialog.isShowing());
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.dialog_update_inland_content)).getText().toString());
    }

    @Test
    public void theAppsOwnVersionShowsNoUpdateDialog() throws Exception {
        server.putCms(CmsConfig.updateKey, update(ownVersion()));
        assertNull(startUpdateCheck());
    }

    @Test
    public void anAnswerThatIsNotJsonLeavesTheStoredValues() throws Exception {
        // The values seeded first (one recommend package at version 2, rate count 7, apk version
        // 1.2) differ from anything a successful parse would write.
        RecommendDao.saveRecommendPackages(app, Collections.singletonList("com.old"), null, 2);
        GlobalPrefs.putInt(app, "recommend_list_version", 2);
        AppPreferences.getInstance().putInt("cloudrateCount", 7);
        AppPreferences.getInstance().putString("cms_apk_version", "1.2");
        server.putCms(CmsConfig.bannerKey, "<html>502 Bad Gateway</html>");
        server.putCms(CmsConfig.rateKey, "<html>502 Bad Gateway</html>");
        server.putCms(CmsConfig.updateKey, "<html>502 Bad Gateway</html>");
        CmsRegistry.getInstance().init(app);
        // The wait shows that onParsed still fires for bodies that fail to parse, and that is how
        // the test knows each attempt finished.
        waitFor(() -> parsed.containsAll(Arrays.asList(CmsConfig.bannerKey, CmsConfig.rateKey, CmsConfig.updateKey)), 0);

        assertEquals(Collections.singleton("com.old"), RecommendDao.loadRecommendPackages(app, "freq").keySet());
        assertEquals(2, GlobalPrefs.getIntOrDefault(app, "recommend_list_version", -1));
        assertEquals(7, AppPreferences.getInstance().getInt("cloudrateCount", 3));
        assertEquals("1.2", AppPreferences.getInstance().readString("cms_apk_version"));
        // A config that could not be read must not bring up any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aVersionThatIsNotANumberIsIgnored() throws Exception {
        // The test-mode version entries are seeded at "3". Every served version below contains a
        // dot or a letter, so each must be ignored: the 3s stay and no rule entries are added.
        SharedPreferences prefs = app.getSharedPreferences("APK_TEST_MMODE", 0);
        prefs.edit().putString("KEY_TEST_VERSION", "3").putString("content_test_version", "3").commit();
        server.putCms(CmsConfig.htmlLinkKey, "{\"html_link\":\"http://a.example/t.html\",\"version\":\"1.2\"}");
        server.putCms(CmsConfig.recommendInstallKey, "{\"rule-name\":\"rule_a\",\"version\":\"2.0\"}");
        server.putCms(CmsConfig.cmsKey, "{\"shareContent_rule\":\"rule_b\",\"share_content\":\"hi\",\"version\":\"v3\"}");
        server.putCms(CmsConfig.cmsEnvKey, "{\"banner_rule\":\"rule_c\",\"version\":\"1.0.1\"}");
        // The update version 9.9-beta must show no dialog, unlike 9.9.9.
        server.putCms(CmsConfig.updateKey, update("9.9-beta"));
        CmsRegistry.getInstance().init(app);
        waitFor(() -> parsed.containsAll(Arrays.asList(CmsConfig.htmlLinkKey, CmsConfig.recommendInstallKey,
                CmsConfig.cmsKey, CmsConfig.cmsEnvKey, CmsConfig.updateKey)), 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("3", prefs.getString("KEY_TEST_VERSION", null));
        assertEquals("3", prefs.getString("content_test_version", null));
        assertFalse(prefs.contains("APP_HOME_RECOMMEND_TEST_CURRENT"));
        assertFalse(prefs.contains("banner_test_version"));
    }

    @Test
    public void aKeyNeverFetchedGivesNoResult() throws Exception {
        // With nothing cached the recommend loader answers null, so the home screen waits for onParsed.
        Object[] answer = {"none yet"};
        new RecommendListParser(app).setCallback(result -> answer[0] = result);
        // "none yet" is a sentinel, so the wait ends once the callback ran at all, even when it
        // passed null.
        waitFor(() -> !"none yet".equals(answer[0]), 0);
        assertNull(answer[0]);
    }

    /** MainActivity's UpdateManager.start on a fresh activity; the dialog it shows, or null. */
    private Dialog startUpdateCheck() throws Exception {
        // Cleared, so the wait below reacts to this check's update parse and not to an earlier
        // one.
        parsed.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager.getInstance().start(new UpdateCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        }, activity);
        // The dialog is posted to the main looper before the parser's listeners are told, off the main thread.
        waitFor(() -> parsed.contains(CmsConfig.updateKey), 0);
        // Idling runs the posted dialog; getLatestDialog reads it only after that.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private String ownVersion() throws Exception {
        // The versionName that the package manager reports for this app.
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }

    private String update(String version) {
        // An update config whose apk_url points at the test server's /files/robot.apk, with
        // update_content as the text the dialog test checks.
        return "{\"enable\":true,\"datas\":{\"version\":\"" + version + "\",\"apk_url\":\"" + server.baseUrl()
                + "/files/robot.apk\",\"isforce\":false,\"show_interval\":24,\"show_count\":5,\"update_content\":\"新版本\"}}";
    }
}
