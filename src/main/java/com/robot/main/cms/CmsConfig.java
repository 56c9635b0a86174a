package com.robot.main.cms;

import com.robot.main.util.LogUtils;

public class CmsConfig
{

    public static String bannerKey;
    public static String rateKey;
    public static String adKey;
    public static String facebookLoginKey;
    public static String gpLoginKey;
    public static String cmsKey;
    public static String emptyKey = "";
    public static String recommendInstallKey;
    public static String htmlLinkKey = "";
    public static String cmsEnvKey;


    /**
     * Only prod and test set keys; any other value leaves them as they were, null at first. A null
     * env throws NullPointerException.
     */
    public static void setEnvironment(String env) {
        if (env.equals("prod")) {
            LogUtils.error("cms", " init prod");
            // These ids are used as map keys in CmsRegistry and as request keys in CmsManager.
            bannerKey = "5d0210fbe4b0a86c9694974d";
            adKey = "5d428e1ce4b038b9c860dbf8";
            rateKey = "5d428df3e4b038b9c860dbf7";
            facebookLoginKey = "5d428e38e4b038b9c860dbf9";
            gpLoginKey = "5d428e52e4b038b9c860dbfa";
        } else if (env.equals("test")) {
            bannerKey = "5cff49ae84ae30c64c7a248a";
            adKey = "5d428e2de4b05ecd569155ea";
            rateKey = "5d428ddbe4b05ecd569155e9";
            facebookLoginKey = "5d428ec7e4b05ecd569155eb";
            gpLoginKey = "5d428effe4b05ecd569155ec";
        }
    }
}
