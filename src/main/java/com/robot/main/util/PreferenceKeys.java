/*
 * Holds the key strings used to store and read preference values, plus the name of a launch-time
 * file taken from SignatureChecker. The constants are static final compile-time strings, so the
 * compiler copies their values into each class that reads them, and changing a value means
 * recompiling those classes. Stored data is matched by the string value, not by the constant name.
 * Renaming a constant keeps existing entries, while editing a string leaves old entries unread.
 */
package com.robot.main.util;

import com.robot.ui.statistics.SignatureChecker;

/**
 * Every value listed here is distinct, so no two constants address the same entry in one file.
 */
public class PreferenceKeys implements UtilMarker {

    /**
     * Some values are camelCase and others snake_case; only the exact string matters when reading
     * a stored entry.
     */
    public final static String launchDualAppCountKey = "launchDualAppCount";
    public final static String alreadyShowInIntervalKey = "alreadyShowInInterval";

    public final static String launchhomeCountKey = "launchhomeCount";
    public final static String homeFirstlaunchTimeKey = "homeFirstlaunchTime";

    public final static String aliveReportDateKey = "alive_report_date";
    public final static String hasShowProgressGuideKey = "has_show_progress_guide";

    public final static String versionCodeKey = "version_code";
    public final static String backAliveReportKey = "back_alive_report";

    public final static String lastLaunchTimeKey = "last_launch_time";
    public final static String lastNotifyLaterKey = "last_notify_later";

    public final static String hasNewVersionKey = "has_new_version";
    public final static String cmsApkVersionKey = "cms_apk_version";
    public final static String cmsApkUrlKey = "cms_apk_url";


    public final static String updateShowCountKey = "update_show_count";
    public final static String updateShowIntervalKey = "update_show_interval";

    public final static String updateHasShowCountKey = "update_has_show_count";
    public final static String updateLastShowTimeKey = "update_last_show_time";
    public final static String cmsUpdateShowContentKey = "cms_update_show_content";

    /**
     * Constant names and values do not always share casing: recommendShowCountKey maps to
     * RECOMMEND_SHOW_COUNT, and keys are case-sensitive, so the value must be used exactly as
     * written.
     */
    public final static String recommendShowCountKey = "RECOMMEND_SHOW_COUNT";
    public final static String recommendListVersionKey = "recommend_list_version";
    public final static String abTestCurrentKey = "a_b_test_current";
    public final static String updateShortUrlKey = "update_short_url";

    public final static String appAddIconShowKey = "app_add_icon_show";
    /**
     * tokenKey and nameKey hold the short generic strings token and name, so any other code
     * writing those strings into the same preference file addresses the same entries.
     */
    public final static String tokenKey = "token";
    public final static String keyClickRocketKey = "key_click_rocket";

    public final static String lastUploadCrashTimeKey = "lastUploadCrashTime";

    public final static String longclickGuideShowTimesKey = "longclick_guide_show_times";

    public final static String pendingCrashPkgsKey = "pendingCrashPkgs";

    /**
     * Spellings such as MMODE are part of the stored key; changing them in the value would stop
     * existing entries from being found.
     */
    public final static String apkTestMmodeKey = "APK_TEST_MMODE";
    public final static String keyTestCurrentKey = "KEY_TEST_CURRENT";
    public final static String keyTestVersionKey = "KEY_TEST_VERSION";
    public final static String keyShareContentKey = "key_share_content";
    public final static String testHtmlLinkKey = "test_html_link";

    public final static String homeAppIndexKey = "HOME_APP_INDEX";

    public final static String removedHomeAppRecommendKey = "removed_home_app_recommend";
    public final static String appHomeRecommendTestCurrentKey = "APP_HOME_RECOMMEND_TEST_CURRENT";
    public final static String appHomeRecommendTestMmodeKey = "APP_HOME_RECOMMEND_TEST_MMODE";


    public final static String isSholudHidQttKey = "is_sholud_hid_qtt";
    public final static String shareAbtestRuleKey = "share_abtest_rule";
    public final static String shareContentRuleKey = "share_content_rule";
    public final static String shortUrlKey = "short_url";
    public final static String appVersionKey = "app_version";
    public final static String recommendApplistKey = "recommend_applist";


    public final static String advertInstallBtnClickTimeKey = "advert_install_btn_click_time";

    public final static String homeRecommendDoneKey = "home_recommend_done";
    public final static String feedbackUserActionKey = "feedback_user_action";
    public final static String launchAppPackagenameKey = "launch_app_packagename";
    public final static String appLaunchTriggerdKey = "app_launch_triggerd";
    public final static String homeRecommendPkgnameKey = "home_recommend_pkgname";
    public final static String bannerTestVersionKey = "banner_test_version";
    public final static String contentTestVersionKey = "content_test_version";
    public final static String home64installPkgKey = "home_64install_pkg";

    public final static String showDarkModuleGuideKey = "show_dark_module_guide";
    public final static String shortcutGuideKey = "shortcut_guide";
    public final static String nameKey = "name";

    public final static String showCreateShortcutGuideKey = "show_create_shortcut_guide";

    public final static String addappDialogShowStartKey = "addapp_dialog_show_start";

    public final static String cloudrateCountKey = "cloudrateCount";
    public final static String cloudlaunchAppCountKey = "cloudlaunchAppCount";
    public final static String cloudTimeIntervalKey = "cloudTimeInterval";
    public final static String cloudShareCountKey = "cloudShareCount";
    public final static String localHasAlreadyShowPopKey = "localHasAlreadyShowPop";
    public final static String cloudSharelaunchAppCountKey = "cloudSharelaunchAppCount";
    public final static String cloudShareTimeIntervalKey = "cloudShareTimeInterval";
    /**
     * Mixes camelCase with an underscore suffix; it differs from cloudTimeIntervalKey, so the two
     * read separate entries.
     */
    public final static String cloudTimeIntervalStartTimeKey = "cloudTimeInterval_startTime";

    public final static String rateCountKey = "rateCount";
    /**
     * app_lanuch_count is spelled as stored and is a separate entry from cloudlaunchAppCount and
     * launchDualAppCount.
     */
    public final static String appLanuchCountKey = "app_lanuch_count";
    public final static String shareCountKey = "shareCount";

    public static final String shareShowPopLocalTimeKey = "shareShowPopLocalTime";


    /**
     * Not final and not a compile-time constant, so it is read from SignatureChecker when this
     * class is initialised and can be reassigned at runtime.
     */
    public static String launchTimeFile = SignatureChecker.Robot_LAUNCHTIME_HIDDEN_FILE;
}
