package com.robot.ui.statistics;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import localserver.LocalServer;

/** Test support: a local server that the app's reports go to, and a wait for one of them. */
public final class LocalReports {
    private LocalReports() {
    }

    /** Starts a local server and points the stats SDK at it (a new RepSevStatistics sets StatAgent up again). */
    public static LocalServer start(Context context) throws Exception {
        LocalServer server = new LocalServer().start(0);
        System.setProperty("robot.server.url", server.baseUrl());
        new RepSevStatistics(context, false);
        return server;
    }

    /** The first report the server has received whose field is value, waiting up to 10 s (reports go off the main thread). */
    public static JSONObject await(LocalServer server, String field, String value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (JSONObject report : server.reports()) {
                if (value.equals(report.getString(field))) {
                    return report;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no report with " + field + " " + value + " at the local server; it has " + server.reports());
    }
}
