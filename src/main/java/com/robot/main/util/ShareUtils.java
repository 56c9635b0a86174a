/*
 * Helpers for sharing the app and an invite message, and for deciding whether the user is new. The
 * two time checks compare now against the last share time read from AppPreferences. shareApp and
 * shareInvite both end in a plain-text ACTION_SEND chooser. shareInvite reads the invite code,
 * links and version from the "global_config" and "APK_TEST_MMODE" preferences, picks a link by
 * fallback, and hands it to buildShareText for the wording. isNewUser compares the package's
 * install and update timestamps.
 */
package com.robot.main.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garritix.main.li.helper.utils.LibLog;
import com.robot.main.R;

import java.util.Calendar;

public class ShareUtils {

    // 距离上次的时间是否在给定时长之内
    public static boolean isRecentlyShown(long threshold) {
        long lastTime = AppPreferences.getInstance().getLastShareTime();
        // A stored time of 0 or below counts as never shared and gives false; with threshold
        // 60000, a share 30 s ago gives true and one 90 s ago gives false.
        if (lastTime > 0 && (System.currentTimeMillis() - lastTime) < threshold) {
            return true;
        }
        return false;
    }

    public static boolean isSameDayAsLast(){
        long lastTime = AppPreferences.getInstance().getLastShareTime();
        // A stored value of -1 is treated as the same day, so callers see no new day.
        if (lastTime == -1) {
            return true;
        }
        // One Calendar serves both dates: today's fields must be read before setTimeInMillis moves
        // it to the last share time, or both triples would hold the same day.
        Calendar startCal = Calendar.getInstance();
        int y1 = startCal.get(Calendar.YEAR);
        int m1 = startCal.get(Calendar.MONTH) + 1;
        int d1 = startCal.get(Calendar.DAY_OF_MONTH);
        startCal.setTimeInMillis(lastTime);
        int y2 = startCal.get(Calendar.YEAR);
        int m2 = startCal.get(Calendar.MONTH) + 1;
        int d2 = startCal.get(Calendar.DAY_OF_MONTH);
        return y1 == y2 && m1 == m2 && d1 == d2;
    }

    // 分享app
    public static void shareApp(Context context) {
        // The store-page link is appended right after the localized text, with no separator added
        // here.
        String text = context.getResources().getString(R.string.share_content)
                + "https://play.google.com/store/apps/details?id=com.example.app";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share_to)));
    }

    // 分享邀请码
    public static void shareInvite(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        // The invite code, short URL and version come from "global_config", while the preferred
        // link and the text template come from "APK_TEST_MMODE".
        SharedPreferences sharedPreferences = context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
        SharedPreferences aabTestSp = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
        String code = sharedPreferences.getString("invite_code", "");
        String shareHttpSp = aabTestSp.getString("test_html_link", "");
        String httpShortUrl = sharedPreferences.getString("short_url", "");
        String version = sharedPreferences.getString("app_version", "1.0.1-233");
        // Link fallback order: the test link, then the stored short URL, then a fixed upgrade page
        // carrying the version as its query value.
        if (TextUtils.isEmpty(shareHttpSp)){
            shareHttpSp = httpShortUrl;
        }
        if (TextUtils.isEmpty(shareHttpSp)) {
            shareHttpSp = "https://cdn.example/h5/upgrade/1.0.2.1/index.html?v=" + version;
        }

        // An empty invite code, or an empty stored version, shows a network-error toast instead of
        // opening the chooser.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(version)) {
            String shareContent = buildShareText(context, shareHttpSp, code);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            sendIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share_to)));
        } else {
            String hint = "网络有问题，请稍后重试";
            ToastUtils.showToast(context, hint);
        }
    }
    private static String buildShareText(Context context, String shareHttpSp, String code) {
        SharedPreferences aabTestSp = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
        String shareContentRule = aabTestSp.getString("key_share_content", "");

        // Without a stored template the rule from AbTestPrefs picks a fixed text, and any rule
        // other than "A" or "B" gets the same text as "A".
        if (TextUtils.isEmpty(shareContentRule)) {
            if (AbTestPrefs.getShareContentRule().equals("A")) {
                return "👉下载链接（点击链接，再选择浏览器打开）：" + shareHttpSp + "\n\n👉填我邀请码：" + code + " \n\n👉复制此消息可自动填写邀请码";
            } else if (AbTestPrefs.getShareContentRule().equals("B")) {
                return "👉下载即可兑现，帮我点你也有奖金：" + shareHttpSp + "\n\n👉填我邀请码：" + code + " \n\n👉复制此消息可自动填写邀请码";
            } else {
                return "👉下载链接（点击链接，再选择浏览器打开）：" + shareHttpSp + "\n\n👉填我邀请码：" + code + " \n\n👉复制此消息可自动填写邀请码";
            }
        } else {
            // The split takes a regex, so "$" is escaped. "Get it: $Code: $Thanks" gives three
            // parts and the result "Get it: " + link + "\n\n" + "Code: " + code + "\n\n" +
            // "Thanks". Trailing empty parts are dropped, so "a$b$" gives two parts and takes the
            // fallback: the whole template, then the link, then the code.
            String[] parts = shareContentRule.split("\\$");
            if (parts.length != 3) {
                return shareContentRule + shareHttpSp + "\n\n邀请码:" + code;
            } else {
                return parts[0] + shareHttpSp + "\n\n" + parts[1] + code + "\n\n" + parts[2];
            }
        }
    }

    // 根据系统来判断新老用户
    public static boolean isNewUser(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // If the app's own package cannot be found, the user is counted as new.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
        LibLog.d("isNewUserBySytem", "pi.firstInstallTime == " + pi.firstInstallTime);
        LibLog.d("isNewUserBySytem", "pi.lastUpdateTime == " + pi.lastUpdateTime);
        // 如果安装时间和更新时间相等，则是新用户
        return pi.firstInstallTime == pi.lastUpdateTime;
    }

    public static boolean isNotNewUser(Context context) {
        return !isNewUser(context);
    }

}
