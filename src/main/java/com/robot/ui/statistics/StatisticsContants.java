/*
 * Holds the string constants passed to the statistics agent: KEY_ names are event keys, VALUE_
 * names are event values, and the ACTIVITE_CLASS and PKG_ strings are plain values kept alongside
 * them. Nothing here executes, and each string is sent exactly as written. Renaming a constant
 * does no harm, but editing its string starts a new event series on the reporting side, while old
 * data stays under the previous string. Constant names and their strings do not always match, so
 * callers and dashboards must agree on the string rather than the name.
 */
package com.robot.ui.statistics;

/**
 * Only static constants; there is no state or behaviour to set up.
 */
public class StatisticsContants {
    /**
     * Key that RepSevStatistics.reportActive reports under; the value is whatever string the
     * caller passes.
     */
    public static final String KEY_ACTIVE = "class";
    public static final String KEY_ADVERT_ICON_CLICK = "advert_icon_click";
    public static final String KEY_WEIXIN_LOADING_INSTALL_PAGE = "weixin_loading_install_page";

    /**
     * Six numbered values that differ only in their final digit, act1 through act6.
     */
    public static final String ACTIVITE_CLASS_1 = "act1";
    public static final String ACTIVITE_CLASS_2 = "act2";
    public static final String ACTIVITE_CLASS_3 = "act3";
    public static final String ACTIVITE_CLASS_4 = "act4";
    public static final String ACTIVITE_CLASS_5 = "act5";
    public static final String ACTIVITE_CLASS_6 = "act6";
    /**
     * Keys for device architecture and package bitness reports.
     */
    public static final String KEY_CPU_ABI = "cpu_abi";
    public static final String KEY_CPU_ABI_X64 = "cpu_abi_x64";
    public static final String KEY_64_BIT_PKG = "64_bit_pkg";
    /**
     * Keys for package-management calls: uninstall, stopped-state changes and enabled-state
     * changes.
     */
    public static final String KEY_UNINSTALL_PARALLEL = "uninstall_parallel";
    public static final String KEY_SET_PACKAGE_STOPPED_STATE_CALL = "set_package_stopped_state";
    public static final String KEY_SET_APPLICATION_ENABLED_SETTING_CALL = "set_application_enabled";
    /**
     * Invite-friend flow: page display, button clicks, copied codes and completed invites each
     * have their own key.
     */
    public static final String KEY_STATUE_SUCESS_INVITE_FRIEND = "statue_sucess_invite_friend";
    public static final String KEY_SHOW_INVITE_FRIEND_PAGE = "show_invite_friend_page";
    //点击去邀请
    public static final String KEY_CLICK_BTN_INVITE = "click_btn_invite";
    public static final String KEY_INVITE_FRIEND_BTN_CLICK = "invite_friend_btn_click";
    public static final String KEY_INVITE_FRIEND_ACTION_SUCESS = "invite_friend_action_sucess";
    public static final String KEY_ITEM_INVITE_FRIEND = "item_invite_friend";
    public static final String KEY_CLICK_INVITE_FRIEND = "invite_friend_click";
    public static final String KEY_CLICK_INVITE_NOW_BTN = "click_invite_now_btn";
    public static final String KEY_CLICK_INVITE_CODE_COPY = "click_invite_code_copy";
    /**
     * Keys for launching a messaging app, with separate keys for a launch from home and a launch
     * from a shortcut.
     */
    public static final String KEY_LAUNCH_WHATSAPP_SUCCESS = "lanuch_whatsapp_success";
    public static final String KEY_LAUNCH_WHATSAPP_BY_HOME = "launch_whatsapp_by_home";
    public static final String KEY_LAUNCH_WHATSAPP_BY_SHORTCUT = "lanuch_whatsapp_by_shortcut";
    /**
     * App launches from the home screen, with one key for the attempt and one for success.
     */
    public static final String KEY_HOME_LANUCH_APP_SUCESS = "home_lanuch_app_sucess";
    public static final String KEY_HOME_LAUNCH_APP = "home_lanuch_app";
    /**
     * Keys for the withdrawal screen and for task lock and unlock.
     */
    public static final String KEY_ITEM_WANT_WITHDROW_DEPOSIT = "item_want_withdrow_deposit";
    public static final String KEY_CLICK_WITHDROW_DEPOSIT = "withdrow_deposit_click";
    public static final String KEY_CLICK_UNLOCK_TASK = "unlock_task_click";
    public static final String KEY_LOCK_TASK_SUCESS = "lock_task_sucess";

    /**
     * Splash-page display and the uninstall confirmation dialog.
     */
    public static final String KEY_SHOW_SPLASH_PAGE = "show_splash_page";
    public static final String KEY_UNINSTALL_DOUBLE_ALERT = "uninstall_double_alert";
    //启动事件
    public static final String KEY_APP_START_TIME = "app_start_time";
    //前台活动
    public static final String KEY_FRONT_ALIVE_REAL_TIME = "front_alive_real_time";
    /**
     * Invite-code entry: the list item and the page each report separately from the later success
     * check.
     */
    public static final String KEY_ITEM_INPUT_INVITE_CODE = "item_input_invite_code";
    //显示输入邀请码界面
    public static final String KEY_SHOW_INPUT_INVITE_CODE_PAGE = "show_input_invite_code_page";
    //显示赚钱首页
    public static final String KEY_SHOW_MAKE_MONEY_PAGE = "make_money_page_show";
    /**
     * Clicks on the small circle of the make-money page; display, timing, count and closing have
     * their own keys.
     */
    public static final String KEY_CLICK_MAKE_MONEY_SMALLCILCLE = "make_money_smallcilcle_click";
    //版本更新界面
    public static final String KEY_VERSION_UODATE_SHOW_PAGE = "version_update_show_page";
    /**
     * Click on the update page's button, paired with the update page display key above it.
     */
    public static final String KEY_CLICK_UPDATE_NOW_BTN = "click_update_now_btn";
    //检测邀请码是否输入成功
    public static final String KEY_CHECK_INVITE_CODE_SUCESS = "check_invite_code_sucess";
    //赚钱主页关闭按钮点击
    public static final String KEY_CLICK_MAKE_MONEY_CLOSE = "make_money_close_click";
    /**
     * Confirmation click in a close dialog.
     */
    public static final String KEY_CLICK_CLOSE_DIALOG_SURE = "close_dialog_sure";
    //统计微信安装成功次数
    public static final String KEY_WEIXIN_INSTALL_SUCESS = "weixin_install_sucess";

    /**
     * Miscellaneous counters: added count, task manager display, server crashes, provider init
     * retries and the rate dialog.
     */
    public static final String KEY_ADD_NUM = "add_num";
    public static final String KEY_TASKMANAGE_SHOW = "taskmanage_show";
    public static final String KEY_SERVER_CRASH = "server_crash";
    public static final String KEY_INIT_PROVIDER_MAX_TRY = "init_provider_max_try";
    public static final String KEY_RATE_DIALOG_SHOW = "rate_dialog_show";

    public static final String KEY_RATE_DIALOG_CLICK = "rate_dialog_click";

    /**
     * Install loading page, and the popular-app dialog with its button click and the install that
     * follows.
     */
    public static final String KEY_INSTALL_LOADING_PAGE = "install_loading_page";
    // 热门app插入埋点
    public static final String KEY_ADVERT_DIALOG_SHOW = "advert_dialog_show";
    public static final String KEY_ADVERT_DIALOG_BTN_CLICK = "advert_dialog_btn_click";
    public static final String KEY_ADVERT_APP_INSTALL_SUCESS = "advert_app_install_success";

    /**
     * Keys for init completion and for a start timeout in the normal init path.
     */
    public static final String KEY_EG_INIT_DONE = "eg_init_done";
    public static final String KEY_EG_NORMAL_INIT_DONE = "eg_normal_init_done";

    public static final String KEY_EG_NORMAL_INIT_START_TIME_OUT = "eg_normal_init_start_time_out";
    /**
     * Add-app page display, button click, success and check state.
     */
    public static final String KEY_ADD_APP_PAGE_SHOW = "add_app_page_show";
    public static final String KEY_ADD_APP_PAGE_BTN_CLICK = "add_app_page_btn_click";
    public static final String KEY_ADD_APP_SUCESS = "add_app_success";
    public static final String KEY_APP_CHECK_STATE = "app_check_state";
    public static final String KEY_DEFAULT_APP = "default_addapp";//默认（未检测）应用
    //快速清理打点
    public static final String KEY_ONE_TAP_CLEAN = "onetapclean";
    /**
     * QTT
     */
    public static final String KEY_ACCUMULATE_COIN = "accumulate_coin";
    /**
     * Keys for the QTT icon, its loading and middle pages, and the actions offered there.
     */
    public static final String KEY_INSTALL_LOADING_PAGE_SHOW_NEW = "install_loading_page_show_new";
    public static final String KEY_CLICK_QTT_ICON = "qtt_icon_click";
    public static final String KEY_SHOW_LOADING_QTT_PAGE = "qtt_loading_page_show";
    public static final String KEY_QTT_MIDDLE_PAGE_SHOW = "qtt_middle_page_show";
    public static final String KEY_MIDDLE_PAGE_GOTOAPP_CLICK = "middle_page_gotoapp_click";
    public static final String KEY_MIDDLE_PAGE_WITHDESPOINT_CLICK = "middle_page_withdespoint_click";

    public static final String KEY_QTT_INSTALL_SUCESS = "qtt_install_sucess";
    /**
     * Add-app dialog lifecycle: pause, item binding and destroy each get a key, apart from the
     * click, back and loading-time keys that follow, several of which have a _new twin.
     */
    public static final String KEY_ADD_APP_LIST_PAUSE = "addapp_dialog_pause";
    public static final String KEY_ADD_APP_LIST_ITEM_BIND = "addapp_dialog_item_bind";
    public static final String KEY_ADD_APP_LIST_DESTROY = "addapp_dialog_destroy";

    public static final String KEY_ADDAPP_DIALOG_CLICK = "addapp_dialog_click";
    public static final String KEY_ADDAPP_DIALOG_CLICK_NEW = "addapp_dialog_click_new";
    public static final String KEY_ADD_APP_ICON_CLICK = "add_app_icon_click";
    public static final String KEY_ADDAPP_DIALOG_ADD = "addapp_dialog_add";
    public static final String KEY_ADDAPP_DIALOG_BACK = "addapp_dialog_back";
    public static final String KEY_ADDAPP_DIALOG_BACK_NEW = "addapp_dialog_back_new";
    public static final String KEY_ADDAPP_DIALOG_LOADING_TIME = "addapp_dialog_loading_time";
    public static final String KEY_ADDAPP_DIALOG_LOADING_TIME_NEW = "addapp_dialog_loading_time_new";
    public static final String KEY_ADDAPP_SUCCESS = "addapp_success";
    /**
     * Home page display, and the delete-app window with its button.
     */
    public static final String KEY_SHOW_HOME_MAIN_PAGE = "home_main_page_show";
    public static final String KEY_DELETE_APP_WINDOW_BTN_CLICK = "elete_app_window_btn_click";
    public static final String KEY_SHOW_DELETE_APP_WINDOW = "show_delete_app_window";
    public static final String KEY_SHOW_CLOSE_DIALOG_MAKE_MONEY = "show_close_dialog_make_money";
    public static final String KEY_ADDAPP_DIALOG_BACK_TO_HOME = "addapp_dialog_back_home";

    /**
     * Key for calls that set an app's blocked state, alongside the package-management keys near
     * the top.
     */
    public static final String KEY_SET_APPLICATION_BLOCKED_SETTING_AS_USER_CALL = "set_application_blocked";
    public static final String KEY_APP_SUCCESS = "start_app_success";
    public static final String KEY_ADDAPP_DIALOG_HOME_PRESSED = "addapp_dialog_home_pressed";
    public static final String KEY_TIME_MAKE_MONEY_PAGE = "time_make_money_page";
    /**
     * Shortcut add and delete events.
     */
    public static final String KEY_SHORTCUT_ADD = "shortcut_add";
    public static final String KEY_SHORTCUT_DELETE = "shortcut_delete";
    /**
     * Personal center page and its items: about, feedback and banned feedback.
     */
    public static final String KEY_SHOW_PERSON_CENTER = "show_person_center";
    public static final String KEY_CLICK_CENTER_PERSON = "center_person_click";
    public static final String KEY_ITEM_ABOUT_US = "item_about_us";
    public static final String KEY_ITEM_FEEDBACK = "item_feedback_click";
    public static final String KEY_ITEM_BANNED_FEEDBACK = "item_banned_feedback_click";
    /**
     * New-user helper and one-key start icons, share clicks and the device memory report.
     */
    public static final String KEY_ADDAPP_DIALOG_NEWUSER = "addapp_dialog_newuser";
    public static final String KEY_CLICK_NEWUSER_HELPER_ICON = "newuser_helper_click";
    public static final String KEY_CLICK_ONEKEY_START_ICON = "onekey_start_click";
    public static final String KEY_CLICK_SHRE_CONTENT = "share_content_click";
    public static final String KEY_DEVICE_MEMORY = "device_memory";
    /**
     * Search result page: display, result click and confirm click.
     */
    public static final String KEY_SEARCH_RESULT_PAGE_SHOW = "search_result_page_show";
    public static final String KEY_COUNT_MAKE_MONEY_PAGE = "count_make_money_page";
    public static final String KEY_SEARCH_RESULT_CLICK = "search_result_click";
    public static final String KEY_SEARCH_RESULT_SURE_CLICK = "search_result_sure_click";
    /**
     * Shortcut clicks on home, and app launches through a shortcut.
     */
    public static final String KEY_HOME_SHORTCUT_CLICK = "home_shortcut_click";
    public static final String KEY_LAUNCH_APP_BY_SHORTCUT = "shortcut_launch_app";
    /**
     * Content-matching reports, counted overall and recorded per package, by recommendation and by
     * country.
     */
    public static final String KEY_CMS_MATCH_NUM = "cms_match_num";
    public static final String KEY_CMS_RECOMMEND_MATCH = "cms_recommend_match";
    public static final String KEY_CMS_RECOMMEND_MATCH_PKG = "cms_recommend_match_pkg";
    public static final String KEY_CLICK_WEIXIN_ICON = "weixin_icon_click";
    public static final String KEY_MATCH_BY_COUNTRY = "match_by_country";
    public static final String KEY_MATCH_BY_COUNTRY_PKG = "match_by_country_pkg";
    /**
     * Install referrer report.
     */
    public static final String KEY_INSTALLED_REFERRER = "install_referrer";
    /**
     * QTT number-login guide: display, click, login success and the make-money guide that follows
     * it.
     */
    public static final String KEY_QTT_NUMBER_GUIDE_LOGIN_SHOW = "qtt_number_login_guide_show";
    public static final String KEY_QTT_NUMBER_GUIDE_LOGIN_CLICK = "qtt_number_login_guide_click";
    public static final String KEY_QTT_NUMBER_LOGIN_SUCESS = "qtt_number_login_sucess";
    public static final String KEY_QTT_NUMBER_GUIDE_MAKE_MONEY = "qtt_number_guide_make_money";
    public static final String KEY_QTT_NUMBER_GUIDE_MAKE_MONEY_CLICK = "qtt_number_guide_make_money_click";
    /**
     * Home icon and banner keys, each with a display key and a click key.
     */
    public static final String KEY_HOME_QTT_ICON_SHOW = "home_qtt_icon_show";
    public static final String KEY_HOME_INVITE_BANNER_SHOW = "home_invite_banner_show";
    public static final String KEY_HOME_QTT_ICON_CLICK = "home_qtt_icon_click";
    public static final String KEY_HOME_INVITE_BANNER_CLICK = "home_invite_banner_click";
    /**
     * Guide prompts for a game and for an app that needs login; add clicks are reported apart from
     * display.
     */
    public static final String KEY_GAME_GUIDE_CLICK_ADD = "game_guide_click_add ";
    public static final String KEY_GAME_START_SHOW_GUIDE = "game_start_show_guide";
    public static final String KEY_FB_NEEDLOGIN_SHOWGUIDE = "fb_needlogin_showguide ";
    public static final String KEY_FB_GUIDE_CLICK_ADD = "fb_guide_click_add";
    public static final String KEY_HOME_EDIT_STATUE_SHOW = "home_edit_statue_show";
    /**
     * Generic values for show, click, uninstall and delete, sent as event values rather than as
     * keys.
     */
    public static final String VALUE_SHOW = "show";
    public static final String VALUE_CLICK = "click";
    public static final String VALUE_UNINSTALL = "unistall";
    public static final String VALUE_DELETE = "delete";
    /**
     * Background alive time, the counterpart of the front alive key above.
     */
    public static final String KEY_BACK_ALIVE_REAL_TIME = "back_alive_real_time";
    /**
     * Not-responding dialog: display, and the user's choice to wait or close.
     */
    public static final String KEY_NO_RESPOND_DIALOG_SHOW = "norespond_dialog_show";
    public static final String KEY_NO_RESPOND_DIALOG_WAIT = "norespond_dialog_wait";
    public static final String KEY_NO_RESPOND_DIALOG_CLOSE = "norespond_dialog_close";

    /**
     * Key for a report that an API is not supported.
     */
    public static final String KEY_API_NOT_SUPPORT_P = "api_not_support_p";
    /**
     * 包名
     */
    public static final String PKG_WECHAT = "com.tencent.mm";
    /**
     * Package name constant, a value rather than an event key.
     */
    public static final String PKG_QTT = "com.jifen.qukan";

    /**
     * Crash reports from third-party apps.
     */
    public static final String KEY_THIRD_PART_APP_CRASH = "third_part_app_crash";

    /**
     * QTT mobile-network install dialog: display and click.
     */
    public static final String KEY_QTT_MOBILE_NET_INSTALL_SHOW_DIALOG = "qtt_mobilenet_install_show_dialog";
    public static final String KEY_QTT_MOBILE_NET_INSTALL_SHOW_DIALOG_CLICK = "qtt_mobilenet_install_show_dialog_click";
}
