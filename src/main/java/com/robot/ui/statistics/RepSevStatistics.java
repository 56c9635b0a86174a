/*
 * Wraps the statistics agent for the app. A shared instance configures the agent once at
 * construction, and each report method then passes the stored context and the event data straight
 * to the agent. The debug flag chosen at creation picks the environment label and which report and
 * CMS base addresses the agent is given.
 */
package com.robot.ui.statistics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import dgb.stats.StatAgent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RepSevStatistics {
    private static final String URL_REPORT_ONLINE = "http://report.example";
    private static final String URL_REPORT_DEBUG = "http://10.29.10.40:8201";
    private static final String URL_CMS_DEBUG = "http://10.29.10.151:8701";
    private static final String URL_CMS_ONLINE = "https://cms.example";
    private static final String DEFAULT_SERVICE_URL = "http://report.example/feedback";
    private static final String DEFAULT_UPLOAD_URL = "http://report.example/api/data";
    private static final String DEFAULT_APPINFO_URL = "http://report.example/api/tokens";
    private static final String DEFAULT_TOKEN_API_URL = "http://report.example/api/tokens";


    private static Map<String, String> DEFAULT_URL_MAP = new HashMap<>();

    private Context mContext;
    private boolean mDebug;
    private static RepSevStatistics sInstance;

    /**
     * Lazy singleton with no locking: the context and debug flag of the first call win and later
     * arguments are ignored, so a later call with debug true still gets the non-debug instance if
     * one already exists.
     */
    public static RepSevStatistics getInstance(Context context, boolean debug) {
        if (sInstance == null) {
            sInstance = new RepSevStatistics(context, debug);
        }
        return sInstance;
    }

    /**
     * Public, so constructing directly bypasses the singleton and runs init again, reconfiguring
     * the agent with this instance's settings.
     */
    public RepSevStatistics(Context context, boolean debug) {
        mContext = context;
        mDebug = debug;

        init();
    }

    private void init() {
        StatAgent.Config config = new StatAgent.Config();
        // The application context goes into the config instead of the caller's context, so the
        // agent does not keep an Activity alive.
        config.context = mContext.getApplicationContext();
        config.debug = mDebug;
        config.env = mDebug ? "test" : "prod";
        config.reportUrl = com.robot.main.util.ServerUrls.resolve(mDebug ? URL_REPORT_DEBUG : URL_REPORT_ONLINE);
        config.cmsUrl = com.robot.main.util.ServerUrls.resolve(mDebug ? URL_CMS_DEBUG : URL_CMS_ONLINE);
        config.enabled = true;
        StatAgent.init(config);
    }

    public void reportActive(String value) {
        reportEvent(StatisticsContants.KEY_ACTIVE, value);
    }

    public void reportStart() {
        StatAgent.reportStart(mContext);
    }

    public void reportAlive() {
        StatAgent.reportAlive(mContext);
    }

    public void reportEvent(String key, String value) {
        StatAgent.reportEvent(mContext, key, value);
    }

    public void reportEvent(String key, JSONObject value) {
        StatAgent.reportEvent(mContext, key, value);
    }

    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try {
            Method method = Settings.System.class.getDeclaredMethod("canWrite", Context.class);
            Object obj = method.invoke(Settings.System.class, mContext);
            return Boolean.parseBoolean(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
