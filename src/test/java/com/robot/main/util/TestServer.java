package com.robot.main.util;

import com.alibaba.fastjson.JSONObject;
import com.robot.ui.statistics.RepSevStatistics;

import localserver.LocalServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

/**
 * The local server (stubs/localserver) for one test, as a rule or through start and stop: started, named by the
 * robot.server.url setting, and the app's singletons that read that setting once pointed at it (StatAgent's report
 * and CMS URLs through a new RepSevStatistics, ApiClient made anew on its next use). Stopped, the setting is as it was
 * and the singletons are pointed back, so that no later test reaches a stopped server.
 */
public final class TestServer extends ExternalResource {
    public final LocalServer server = new LocalServer();
    private String before;

    public LocalServer start() throws IOException {
        server.start(0);
        before = System.setProperty(ServerUrls.PROPERTY, server.baseUrl());
        repoint();
        return server;
    }

    public void stop() {
        server.stop();
        if (before == null) {
            System.clearProperty(ServerUrls.PROPERTY);
        } else {
            System.setProperty(ServerUrls.PROPERTY, before);
        }
        repoint();
    }

    private static void repoint() {
        new RepSevStatistics(RuntimeEnvironment.getApplication(), false); // its constructor sets StatAgent up again
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null); // ApiClient has no means of its own
    }

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** The first report the server has received whose field has this value, waiting up to 10 s (reports go off the main thread). */
    public JSONObject awaitReport(String field, String value) throws InterruptedException {
        return await(server::reports, field, value);
    }

    /** The first feedback the server has received with this title, waiting up to 10 s. */
    public JSONObject awaitFeedback(String title) throws InterruptedException {
        return await(server::feedbacks, "title", title);
    }

    private static JSONObject await(Supplier<List<JSONObject>> received, String field, String value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (JSONObject sent : received.get()) {
                if (value.equals(sent.getString(field))) {
                    return sent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the local server has no " + field + " " + value + " in " + received.get());
    }
}
