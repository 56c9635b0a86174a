/*
 * Shared constants with no state: most are short key-like strings, a few are package names, web
 * address prefixes and millisecond time spans, and one picks an overlay window type for the
 * running Android version. Every member is static and final, and all but the window type are
 * compile-time values; the window type is computed once when the class loads. Nothing needs to be
 * set up before a field is read. Values are used by their literal text, so renaming a field
 * changes nothing, but editing a string changes which entry or extra it matches.
 */
package com.robot.main;

import android.os.Build;
import android.view.WindowManager;

public class AppPrefKeys {
    public static final String progressTotal = "progress_total";
    public static final String progressCurrent = "progress_current";
    public static final String addVirtual = "add_virtual";
    public static final String installModel = "install_model";
    public static final String isGhost = "is_ghost";
    public static final String blankValue = "";
    public static final String shouldWaitCms = "should_wait_cms";
    public static final String globalConfig = "global_config";
    public static final String qttHasInstalled = "qtt_hasinstall";
    public static final String inviteCode = "invite_code";
    public static final String spResultLevel = "sp_result_level";
    public static final String showRedPoint = "show_red_point";
    public static final String hasQuickStart = "has_quick_start";
    public static final String currentLevel = "current_level";
    public static final String maxCoinCount = "max_coin_count";
    public static final String lastReportTime = "last_report_time";
    public static final String qttRedPoint = "qtt_red_point";
    public static final String downloadApkProgress = "download_apk_progress";
    public static final String installApkSuccess = "install_apk_sucess";
    public static final String installApkTimer = "install_apk_timer";
    public static final String startAppSuccess = "start_app_sucess";
    public static final String showNewUserWelcomeGuide = "show_newuser_welcome_guide";
    public static final String showAddPlusNewUserGuide = "show_add_plus_newuser_guide";
    public static final String showLaunchAppNewUserGuide = "show_launch_app_newuser_guide";
    public static final String guideAddAppsBtn = "guide_addapps_btn";
    public static final String firstTimeBackAddApps = "fisrt_time_back_addapps";
    /**
     * Keys may hold spaces and capitals, as this one and a few below do; the text is matched
     * exactly, so it must stay exactly as written to keep matching.
     */
    public static final String firstLaunchNewVersion = "First launch new Version";
    public static final String homeIndexFirstSave = "hoem_index_first_save";
    public static final String apk64InstallListen = "64apk_install_listen";
    public static final String showDarkSkinNewUserGuide = "show_dark_skin_newuser_guide";
    public static final String launchAppFirst = "lanuch_app_first";
    public static final String createShortGuide = "create_short_guide";
    public static final String guideInstallStyleBtn = "guide_installstyle_btn";
    public static final String showBottomFeedbackGuide = "show_bottom_feedback_guide";
    public static final String addPlusGuideShowed = "addplus_guide_showed";
    public static final String firstTimeBackBack = "first_time_back_back";
    public static final String haveLaunchedApp = "have_launched_app";
    public static final String backFrom = "back_from";
    public static final String launchAppPopShown = "launch_app_pop_has_showed";
    /*48小时*/
    public static final long timeoutMillis = 172800000L;
    /*48小时*/
    public static final long intervalMillis = 172800000L;
    public static final String googlePlayPackage = "com.android.vending";
    public static final String report64PackageName = "report_64_package_name";
    public static final String hasInstallWeixin = "has_install_weixin";
    public static final String recommendHomePkg = "recommend_home_pkg";
    public static final String qttShowHandGuide = "qtt_show_hand_guide";
    public static final String firstShowInvitePage = "first_show_invite_page";
    public static final String advertPackage = "com.muilte.advert";
    /**
     * Chosen from the running SDK level. Below 23 it is TYPE_SYSTEM_ALERT, at exactly 23
     * TYPE_TOAST, at 24 and 25 TYPE_PHONE, and from 26 on TYPE_APPLICATION_OVERLAY, the only one
     * of these an ordinary app may use for overlays from that level. For example, API 25 fails the
     * O check, passes the greater-than-M check and gets TYPE_PHONE.
     */
    public static final int overlayWindowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    ? (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                            ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_TOAST)
                    : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    public static final String launchGuideShouldShowKey = "com.vbox.default.app.launch.guide.should.show";
    public static final String addPlusGuideShouldShowKey = "com.vbox.addplus.guide.should.show";
    /**
     * Same literal as the package name in the build constants, but held separately, so a package
     * rename has to update both.
     */
    public static final String appPackage = "com.garritix.robot";
    public static final String check64AppUninstall = "check64app_unintall";
    public static final String adIconShowInHome = "adicon_show_inhome";
    public static final String showNeedFacebookLoginDialog = "show_needfacebook_login_dialog";
    public static final String showNeedPlayGameLoginDialog = "show_needplaygame_login_dialog";
    public static final String whatsAppPackage = "com.whatsapp";
    public static final String whatsAppDarkMode = "WhatsApp Dark Mode";
    public static final String firstShowInstallAppList = "FirstShowInstallAppList";
    public static final String shouldShowAddAppGuide = "Should show add app guide";
    public static final int defaultLimit = 5;
    public static final String extraAppInfoList = "va.extra.APP_INFO_LIST";
    public static final String showInstallModeKey = "showInstallMode";
    public static final String showAppList =  "showAppList";
    public static final String tagFirstShowRecommendApp = "TAG_FIRST_SHOW_RECOMMEND_APP";
    public static final String newUserInstallApp = "newuser_install_app";
    public static final String installMode =  "installMode";
    public static final String showSplashGuide =  "showSplashGuide";
    public static final String showTipsGuide =  "showTipsGuide";
    /**
     * Ends with the id query parameter, so the full store details address is this prefix followed
     * by a package name.
     */
    public static final String playStoreDetailsUrl =  "https://play.google.com/store/apps/details?id=";
    public static final String upgradePageUrl =  "https://cdn.example/h5/upgrade/1.0.2.1/index.html";
    public static final String emptyValueOne = "";
    public static final String emptyValueTwo = "";
    /** 标志着flurry的某些操作是否被统计过*/
    public static final String collectFlurry = "collect_flurry";
    /** 来自新用户引导的AddApp对话框设置*/
    public static final String addAppDialogFromNewUser = "addapp_dialog_from_newuser";
    /** 来自添加按钮的AddApp对话框设置*/
    public static final String addAppDialogFromAdd = "addapp_dialog_from_add";

  /* ----------------------------------------------------------
  下载相关
  */

    /** 默认下载状态*/
    public static final int downloadStatusDefault = 2;

    /**
     * These three file keys are literal strings spelled as shown; refer to the constants rather
     * than retyping the text, because a respelled string would be a different key.
     */
    public static final String fileNameKey = "fieleNmae";
    public static final String fileUrlKey = "fieleUrl";
    public static final String fileDirKey = "fieleDir";

    /** 标记是否为静默下载*/
    public static final String isSilent = "is_silent";
    /** 下载类型*/
    public static final String downloadType = "download";
    public static final String downloadUrl = "download_url";
}
