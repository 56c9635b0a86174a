/*
 * Assigns and persists A/B test groups in the private "APK_TEST_MMODE" preferences file, one key
 * per experiment. Each getter reads its key and, when the value is missing or empty, picks a
 * group, writes it back through EditorUtils.apply and returns it, so later calls return the stored
 * group. The two test-mode getters use fixed defaults ("C" and "A"). The two share getters derive
 * the group from the third character of the pseudo-unique id from AuthTokenProvider, so a given id
 * always maps to the same group.
 */
package com.robot.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garritix.main.li.helper.utils.EditorUtils;
import com.robot.main.BaseApplication;

import dgb.config.AuthTokenProvider;

/**
 * AB测试开关
 */
public class AbTestPrefs {
    
    /**
     * 获取用户当前所带的测试渠道。
     *
     * @return 返回当前测试渠道
     * 
     */
    public static String getCurrentTestMode(){
        
    	String appTestFileName = "APK_TEST_MMODE";
    	String appTestKey = "KEY_TEST_CURRENT";
    	SharedPreferences sp = BaseApplication.getInstance().getBaseContext()
                //获取Sharedpreferences
                .getSharedPreferences(appTestFileName, Context.MODE_PRIVATE);
        //获取测试渠道
        String mode = sp.getString(appTestKey, "");
        // Empty covers both a missing key and a stored empty string; either way "C" is stored, so
        // every user without a value lands in group C.
        if(TextUtils.isEmpty(mode)){
        	mode = "C";
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(appTestKey, "C");
            EditorUtils.apply(editor);
        }
        return mode;
    }
    
    /**
     * 获取首页推荐测试模式
     *
     * @return 返回首页推荐测试模式
     */
    public static String getHomeRecommendTestMode() {
        String appTestFileName = "APK_TEST_MMODE";
        String appTestKey = "APP_HOME_RECOMMEND_TEST_MMODE";
        SharedPreferences sp = BaseApplication.getInstance().getBaseContext().getSharedPreferences(
                appTestFileName, Context.MODE_PRIVATE
        );
        String mode = sp.getString(appTestKey, "");
        // Same first-run pattern as the current test mode, but the default and stored group is
        // "A".
        if (TextUtils.isEmpty(mode)) {
            mode = "A";
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(appTestKey, "A");
            EditorUtils.apply(editor);
        }
        return mode;
    }

    /**
     * 获取分享内容规则
     *
     * @return 返回分享内容规则
     */
    public static String getShareContentRule() {
        BaseApplication application = BaseApplication.getInstance();
        SharedPreferences sp = application.getBaseContext().getSharedPreferences(
                "APK_TEST_MMODE", Context.MODE_PRIVATE);
        String shareAbtestRule = sp.getString("share_content_rule", "");
        if (TextUtils.isEmpty(shareAbtestRule)) {
            String pseudoUniqueId = AuthTokenProvider.getPseudoUniqueId(application);
            // Requires an id of at least three characters. The bucket is chosen by set membership:
            // e.g. 'K' gives A, 'k' gives B, 'x' or '7' gives C; a character in none of the three
            // sets falls back to A.
            char aChar = pseudoUniqueId.charAt(2);
            if ("ABCDEFGHIJKLMNOPQRSTU".contains(String.valueOf(aChar))) {
                shareAbtestRule = "A";
            } else if ("abcdefghijklmnopqrstu".contains(String.valueOf(aChar))) {
                shareAbtestRule = "B";
            } else if ("VWXYZvwxyz0123456789+/".contains(String.valueOf(aChar))) {
                shareAbtestRule = "C";
            } else {
                shareAbtestRule = "A";
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("share_content_rule", shareAbtestRule);
            EditorUtils.apply(editor);
        }
        return shareAbtestRule;
    }

    /**
     *
     * 获取分享AB测试规则
     *
     * @return
     */
    public static String getShareAbTestRule() {
        BaseApplication application = BaseApplication.getInstance();
        SharedPreferences sp = application.getBaseContext().getSharedPreferences(
                "APK_TEST_MMODE", Context.MODE_PRIVATE);
        String shareAbtestRule = sp.getString("share_abtest_rule", "");
        if (TextUtils.isEmpty(shareAbtestRule)) {
            String pseudoUniqueId = AuthTokenProvider.getPseudoUniqueId(application);
            char aChar = pseudoUniqueId.charAt(2);
            // Two-way split on the same character: e.g. '3' or 'Q' gives A, '7' or 'q' gives B;
            // characters outside both sets also give A.
            if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345".contains(String.valueOf(aChar))) {
                //约50%的人
                shareAbtestRule = "A";
            } else if ("abcdefghijklmnopqrstuvwxyz6789+/".contains(String.valueOf(aChar))) {
                //约50%的人
                shareAbtestRule = "B";
            } else {
                shareAbtestRule = "A";
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("share_abtest_rule", shareAbtestRule);
            EditorUtils.apply(editor);
        }
        return shareAbtestRule;
    }

}
