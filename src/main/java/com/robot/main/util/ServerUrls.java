package com.robot.main.util;

/**
 * The one setting that points the app at another server: when the system property robot.server.url
 * (e.g. http://127.0.0.1:40123) is set, a server URL the code gives keeps its path and query but takes
 * that scheme, host and port; when it is not set, the URL is used as the code gives it.
 */
public class ServerUrls {

    public static final String PROPERTY = "robot.server.url";

    /** "https://api.example/api/v1" gives "http://127.0.0.1:40123/api/v1" with the setting above. */
    public static String resolve(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return path < 0 ? server : server + url.substring(path);
    }
}
