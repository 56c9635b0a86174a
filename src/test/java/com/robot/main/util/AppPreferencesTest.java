package com.robot.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    @Test
    public void keysWrittenThroughPrefsUtilsAreReadThroughAppPreferencesWithoutInit() {
        // HomePresenterImpl writes "is_sholud_hid_qtt" through PrefsUtils, CommonUtils reads it through AppPreferences.
        PrefsUtils.getInstance().putBoolean("is_sholud_hid_qtt", true);
        // InlandHomeAdapter: put(key, Object) keeps the value's type.
        PrefsUtils.getInstance().put("show_dark_module_guide", true);
        // ShareGuide stores a long through put; getLong must read it back.
        AppPreferences.getInstance().put("shareShowPopLocalTime", 1234L);

        SharedPreferences prefs = AppPreferences.getInstance(); // AppInfoHelper uses it as SharedPreferences
        assertTrue(prefs.getBoolean("is_sholud_hid_qtt", false));
        assertTrue(AppPreferences.getInstance().getBoolean("show_dark_module_guide", false));
        assertEquals(1234L, AppPreferences.getInstance().getLastShareTime());
    }

    @Test
    public void unsetValuesGiveTheDefaultsCallersCompareWith() {
        assertEquals(0, AppPreferences.getInstance().getInt("launchhomeCount"));
        assertEquals(-1L, AppPreferences.getInstance().getLong("last_launch_time"));
        // ShareUtils.isSameDayAsLast treats -1 as "never shared".
        assertEquals(-1L, AppPreferences.getInstance().getLastShareTime());
        assertEquals("", AppPreferences.getInstance().readString("cms_apk_version"));
    }
}
