package com.robot.main.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.parcel.LocInstalledApk;
import com.robot.main.home.models.AppItem;
import com.robot.ui.inf.LibAppPluginOps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * misc functional methods
 */
public final class CommonUtils {

    /**
     * formater
     */
    public static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat();
    public static final Date              EPOCH_DATE   = new GregorianCalendar(1900, 1, 1).getTime();

    /**
     * '~' - '!' is 93, so randomString draws from the 93 characters '!' (33) through '}' (125).
     */
    private static int CHAR_RANGE = '~' - '!';

    /**
     * reverse a string
     *
     * @param text
     * @return reversed text
     */
    public static String reverse(String text) {
        if (text != null && text.length() > 1) {
            int textLength = text.length();
            StringBuilder builder = new StringBuilder(textLength);
            for (int i = 1; i <= textLength; i++) {
                char c = text.charAt(textLength - i);
                builder.append(c);
            }
            return builder.toString();
        } else {
            return text;
        }
    }

    /**
     * Uses a new unseeded Random on every call. Zero gives an empty string, and a negative length
     * throws from the StringBuilder capacity.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        Random r = new Random();
        for (int i = 0; i < length; i++) {
            char c = (char) (r.nextInt(CHAR_RANGE) + '!');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * parse string to int. if error occors return 0
     *
     * @param str
     *         the string to be parsed
     * @return return the integer of the string; <code>0</code> if the string is
     * <code>null</code> or not a valid integer.
     */
    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    public static int parseInt(Object str) {
        return parseInt((str == null ? null : str.toString()), 0);
    }

    public static int parseInt(Object str, int nDef) {
        if (str == null) {
            return nDef;
        }
        if (str instanceof String) {
            return parseInt((String) str, nDef);
        }
        return parseInt(str.toString(), nDef);
    }

    /**
     * parse string to int. if error occors return nDef
     *
     * @param str
     *         the string to be parsed
     * @param nDef
     *         default value to return
     * @return return parsed int value or defValue
     */
    public static int parseInt(String str, int nDef) {
        // Goes through parseLong, so "1,234.9" gives 1234. The narrowing cast wraps values outside
        // int range, e.g. "4294967297" gives 1.
        return (int) parseLong(str, nDef);
    }

    /**
     * parse string to long. if error occors return 0
     */
    public static long parseLong(String str) {
        return parseLong(str, 0);
    }

    public static long parseLong(Object str, long nDef) {
        return parseLong((str == null ? null : str.toString()), nDef);
    }

    /**
     * parse string to long. if error occors return nDef
     *
     * @param str
     *         the string to be parsed
     * @param nDef
     *         default value to return
     * @return return parsed long value or defValue
     */
    public static long parseLong(String str, long nDef) {
        // Any failure keeps nDef: null, empty or blank text, or text that is not a whole number
        // once commas are removed.
        long result = nDef;
        if (str == null || str.equals("")) {
            return result;
        }

        try {
            // remove , and cut off the fraction if exists;
            str = str.trim().replaceAll(",", "");
            // Only a dot after the first character cuts the fraction. "-3.7" gives -3 and "12."
            // gives 12, but ".5" keeps its dot and falls back to nDef.
            int dotIndex = str.indexOf(".");
            if (dotIndex > 0) {
                str = str.substring(0, dotIndex);
            }

            // A leading '+' or '-' is accepted. Anything beyond long range throws and leaves nDef.
            result = Long.parseLong(str);
        } catch (Exception exp) {

        }

        return result;
    }

    /**
     * parse a date with the default format; returns EPOCH_DATE on failure
     */
    public static Date parseDate(String strTime) {
        return parseDate(strTime, null);
    }

    public static Date parseDate(String strTime, DateFormat format) {
        try {
            // Only ParseException is mapped to EPOCH_DATE; any other exception reaches the caller.
            return (format != null ? format.parse(strTime) : DEFAULT_DATE_FORMAT.parse(strTime));
        } catch (ParseException e) {
            System.err.print(e.getMessage());
        }
        return EPOCH_DATE;
    }


    public static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        // Counts whole days since 1970 by integer division of millis, which follows UTC day
        // boundaries. The same or a later day prints 24-hour "HH:MM"; an earlier day prints the
        // abbreviated month and two-digit day.
        if ((now.getTimeInMillis() / (1000 * 60 * 60 * 24)) - (time / (1000 * 60 * 60 * 24)) <= 0) {
            return String.format("%tR", target);
        } else {
            return String.format("%tb %td", target, target);
        }
    }
    /**
     * parse string to boolean
     *
     * @param obj
     *         the string to be parsed
     * @return the result of boolean parsed from the object; return false if
     * parsing failed; return false if the object is <code>null</code>
     */
    public static boolean parseBoolean(Object obj) {
        return parseBoolean(obj, false);
    }

    /**
     * parse string to boolean
     *
     * @param obj
     *         the string to be parsed
     * @param nDef
     * @return value parsed from the object; return nDef if fail
     */
    public static boolean parseBoolean(Object obj, boolean nDef) {
        if (obj == null) {
            return nDef;
        }

        try {
            // Boolean.parseBoolean is true only for "true" in any case. Any other text gives
            // false, not nDef.
            return Boolean.parseBoolean(obj.toString());
        } catch (Exception exp) {
            return nDef;
        }
    }

    public static boolean isBlank(CharSequence c) {
        // Whitespace-only text counts as blank, since trim strips every char up to U+0020.
        if (c == null || c.toString().trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isNotBlank(CharSequence c) {
        return !isBlank(c);
    }

    /**
     * 在字符串中取得异常信息
     */
    public static String stackTraceToString(Throwable aThrowable) {
        // Stays null if the trace cannot be written, including when aThrowable is null.
        String stack = null;
        try {
            String result;
            StringWriter sw = new StringWriter(512);
            PrintWriter pw = new PrintWriter(sw);
            aThrowable.printStackTrace(pw);
            result = sw.toString();
            sw.close();
            stack = result;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return stack;
    }

    /**
     * size of a raw resource, or -1 if it can not be read
     *
     * @param context
     * @param resId
     * @return
     */
    public static int getRawResourceSize(Context context, int resId) {
        // -1 marks failure; otherwise available() is taken as the resource size.
        int size = -1;
        try {
            InputStream stream = context.getResources().openRawResource(resId);
            size = stream.available();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * copy the stream into the file at path; an existing file of the expected size is kept.
     * the file is deleted if copying fails or the copied size differs from expectedSize
     * (-1 accepts any size)
     *
     * @param input
     * @param path
     * @param expectedSize
     * @return true if the file is complete
     */
    public static boolean copyToFile(InputStream input, String path, int expectedSize) {
        // An existing file is kept only when its length equals expectedSize, and then input is not
        // read at all. With -1 an existing file is always deleted and rewritten.
        File file = new File(path);
        if (file.exists()) {
            if (file.length() == expectedSize) {
                return true;
            }
            file.delete();
        }

        OutputStream output = null;
        try {
            int total;
            try {
                // input is read to its end but not closed here; the caller owns it.
                output = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                total = 0;
                int read;
                // Stops at end of stream and also on a zero-length read.
                while ((read = input.read(buffer, 0, 8192)) > 0) {
                    output.write(buffer, 0, read);
                    total += read;
                }
                output.flush();
                output.close();
            } catch (Exception e) {
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception closeError) {
                        closeError.printStackTrace();
                    }
                }
                e.printStackTrace();
                // The partial file is removed so a later call cannot mistake it for a complete
                // one.
                new File(path).delete();
                return false;
            }

            // -1 skips the size check. Otherwise a copy of any other size is deleted and reported
            // as false.
            if (total != expectedSize && expectedSize != -1) {
                new File(path).delete();
                return false;
            }
            return true;
        } catch (Throwable t) {
            // Anything the inner catch does not take, such as an Error, also removes the file
            // before being rethrown.
            new File(path).delete();
            throw t;
        }
    }

    /**
     * check SDK version
     *
     * @return
     */
    public static boolean isSdkAtLeast5() {
        // Each isSdkAtLeastN is true when the running API level is at least N.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isSdkAtLeast7() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    public static boolean isSdkAtLeast8() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isSdkAtLeast9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isSdkAtLeast10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    public static boolean isSdkAtLeast11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isSdkAtLeast14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isSdkAtLeast16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isSdkAtLeast17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isSdkAtLeast18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isSdkAtLeast19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isSdkAtLeast21() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; }

    public static boolean isSdkAtLeast23() { return Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M; }


    /**
     * array transfer methods
     */
    public static <T> List<String> toStringList(List<T> src) {
        LinkedList<String> result = new LinkedList<String>();
        // A null list or a null element throws NullPointerException. Order follows src.
        for (T item : src) {
            result.add(item.toString());
        }
        return result;
    }

    public static boolean isValidIndex(List<?> list, int idx) {
        // Unlike the array overload, a null list throws instead of returning false.
        return (idx >= 0 && idx < list.size());
    }

    public static <T> boolean isValidIndex(T[] arr, int idx) {
        if (arr == null) {
            return false;
        }
        return (idx >= 0 && idx < arr.length);
    }

    /**
     * A longer newLength pads with null and a shorter one truncates, e.g. copyOf([a, b], 4) gives
     * [a, b, null, null].
     */
    public static <T> T[] copyOf(T[] original, int newLength) {
        if (original == null) {
            throw new NullPointerException();
        }

        if (newLength < 0) {
            throw new NegativeArraySizeException();
        }

        return copyRange(original, 0, newLength);
    }

    private static <T> T[] copyRange(T[] original, int start, int end) {
        int originalLength = original.length;
        if (start > end) {
            throw new IllegalArgumentException();
        }

        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int resultLength = end - start;
        // copyLength is capped at what remains in original; the rest of result stays null.
        int copyLength = Math.min(resultLength, originalLength - start);
        // Array.newInstance keeps the runtime component type, so a String[] copy is still a
        // String[].
        T[] result = (T[]) Array.newInstance(original
                .getClass().getComponentType(), resultLength);
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }

    public static <T> List<T> singletonList(T item) {
        List<T> result = new ArrayList<T>();
        // A null item gives an empty list. The list is mutable in both cases.
        if (item != null) {
            result.add(item);
        }
        return result;
    }

    /**
     * mark the activity so that the activity can finish when dismissed
     * @param activity
     */
    public static void markFinishOnDismiss(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            // isFinishOnDismiss reads this same "finishOnDismiss" extra from the activity's
            // current intent.
            activity.getIntent().putExtra("finishOnDismiss", true);
        }
    }

    /**
     * check if the activity has been marked with "finish when dismissed"
     * @param activity
     * @return
     */
    public static boolean isFinishOnDismiss(Activity activity) {
        if (activity != null
                && activity.getIntent() != null
                && activity.getIntent().getBooleanExtra("finishOnDismiss", false)) {
            return true;
        }
        return false;
    }

    /**
     * post the run to main thread execution
     * @param runnable
     */
    public static void postToMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * test if the current execution is on a main thread
     * @return
     */
    public static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    static Object LOCK = new Object();
    static Handler mainHandler = null;

    public static Handler getMainHandler() {
        // Created lazily. The inner check under LOCK stops two threads that both saw null from
        // creating separate handlers.
        if (mainHandler == null) {
            synchronized (LOCK) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static void postDelayed(Runnable r, long delay) {
        getMainHandler().postDelayed(r, delay);
    }

    /**
     * false for a null context or a finishing activity
     *
     * @param activity
     * @return
     */
    public static boolean isActivityAlive(Context activity) {
        if (activity == null) {
            return false;
        }

        // Any Context that is not an Activity counts as alive.
        return !(activity instanceof Activity && ((Activity) activity).isFinishing());
    }

    /**
     * check an app op through reflection on AppOpsManager.checkOp, API 19 and above.
     *
     * @param context
     * @param op
     * @return the op mode, -1 if it can not be checked
     */
    public static int checkAppOp(Context context, int op) {

        if (context == null) {
            return -1;
        }

        // Below API 19, or without the service, the result is -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object objAppOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (objAppOps != null) {
                Class appOpsC = objAppOps.getClass();
                Method checkOpMethod = null;
                try {
                    checkOpMethod = appOpsC.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                    // Binder.getCallingUid() is the caller's uid during an incoming binder call
                    // and this process's own uid otherwise.
                    return (Integer) checkOpMethod.invoke(objAppOps, op, Binder.getCallingUid(), context.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * 反馈当前用户行为
     * @param clearFeedback
     * @param str
     */
    public static void saveFeedback(final boolean clearFeedback,final String str) {
        // Runs on BackgroundRunner, so the stored text changes after this method has returned.
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                String feedback = AppPreferences.getInstance().getString("feedback_user_action");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String time = sdf.format(new Date());
                if(clearFeedback){
                    // Starting over also blanks the "launch_app_packagename" preference.
                    feedback = "["+time+"]"+str;
                    AppPreferences.getInstance().putString("launch_app_packagename","");
                }else {
                    if(!TextUtils.isEmpty(feedback)){
                        // Entries chain as "[time]a->[time]b", with time as yyyyMMddHHmmss in the
                        // default time zone.
                        feedback = feedback+"->["+time+"]"+str;
                    }else {
                        feedback = "["+time+"]"+str;
                    }
                }
                AppPreferences.getInstance().putString("feedback_user_action", feedback);
            }
        });
    }

    /**
     * Index 0 is total memory and index 1 is available memory, both formatted for display.
     */
    public static String[] getMemorySizes(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return new String[] {
                Formatter.formatFileSize(context, memoryInfo.totalMem),
                Formatter.formatFileSize(context, memoryInfo.availMem)
        };
    }

    /**
     * whether the installed (outside) and the inside version codes differ
     * @param packageName
     * @param userHandle
     */
    public static boolean hasVersionMismatch(String packageName, int userHandle) {

        PackageInfo outsideInfo = LibAppPluginOps.getOutsidePackageInfo(packageName, 0);
        PackageInfo insideInfo = LibAppPluginOps.getInsidePackageInfo(packageName, userHandle);

        // Missing info on either side counts as no mismatch.
        if (outsideInfo != null && insideInfo != null) {
            return (outsideInfo.versionCode != insideInfo.versionCode);
        }

        return false;
    }

    /**
     * Register apk as source so that it can be installed to the virtual space
     *
     * @param context        Context
     * @param packageName    package name of the apk
     * @param userHandle    userId
     */
    public static void registerApkSource(Context context, String packageName, int userHandle) {
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (ai == null) {
            return;
        }

        final LocInstalledApk installedAppInfo = LibAppPluginOps.getInstalledAppInfo(packageName, userHandle);

        // publicSourceDir is preferred; sourceDir is the fallback.
        String path = ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;
        if (!TextUtils.isEmpty(path)) {
            // The installed flags are kept, and bits 8 and 4 are set in addition.
            int flags = installedAppInfo.installFlags | 8 | 4;
            Map<String, Integer> locations = new LinkedHashMap<String, Integer>();
            locations.put(path, flags);
            ClientApplication.getInstance().installPackages(locations, null);
        }
    }

    public static boolean isQttPackage(final AppItem appItem) {

        // Exact, case-sensitive match; a null package name throws.
        if (appItem.getPackageName().equals("com.jifen.qukan")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean shouldShowQtt(final Context context) {
        final boolean isShouldShowQTT = AppPreferences.getInstance().getBoolean("is_sholud_hid_qtt", false);
        LogUtils.debug("isShouldShowQTT","isShouldShowQTT == " + isShouldShowQTT);

        return isShouldShowQTT;
    }
}
