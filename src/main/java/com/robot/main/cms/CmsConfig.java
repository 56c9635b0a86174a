/*
 * Holds the CMS data keys as mutable statics, which setEnvironment fills for "prod" or "test". Any
 * other name leaves every key as it was: null, except emptyKey and htmlLinkKey, which start as
 * empty strings. Managers treat an empty or null key as having nothing to fetch. env must not be
 * null, since equals is called on it.
 */
package com.robot.main.cms;

import com.robot.main.util.LogUtils;

public class CmsConfig
{

    /**
     * Manager constructors copy these keys when they are built, so setEnvironment must run first;
     * a later change does not reach managers that already exist.
     */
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
    public static String updateKey;


    public static void setEnvironment(String env) {
        if (env.equals("prod")) {
            // Only the prod branch logs, and it logs at error level.
            LogUtils.error("cms", " init prod");
            bannerKey = "5d0210fbe4b0a86c9694974d";
            adKey = "5d428e1ce4b038b9c860dbf8";
            rateKey = "5d428df3e4b038b9c860dbf7";
            facebookLoginKey = "5d428e38e4b038b9c860dbf9";
            gpLoginKey = "5d428e52e4b038b9c860dbfa";
            updateKey = "5d428e6ee4b038b9c860dbfb";
            htmlLinkKey = "5d428e8ae4b038b9c860dbfc";
            recommendInstallKey = "5d428ea6e4b038b9c860dbfd";
            cmsKey = "5d428ec2e4b038b9c860dbfe";
            cmsEnvKey = "5d428edee4b038b9c860dbff";
        } else if (env.equals("test")) {
            bannerKey = "5cff49ae84ae30c64c7a248a";
            adKey = "5d428e2de4b05ecd569155ea";
            rateKey = "5d428ddbe4b05ecd569155e9";
            facebookLoginKey = "5d428ec7e4b05ecd569155eb";
            gpLoginKey = "5d428effe4b05ecd569155ec";
            updateKey = "5d428f1be4b05ecd569155ed";
            htmlLinkKey = "5d428f37e4b05ecd569155ee";
            recommendInstallKey = "5d428f53e4b05ecd569155ef";
            cmsKey = "5d428f6fe4b05ecd569155f0";
            cmsEnvKey = "5d428f8be4b05ecd569155f1";
        }
    }
}
