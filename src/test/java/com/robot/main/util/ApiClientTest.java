/*
 * Tests how ApiClient handles a local HttpServer whose status and body each test sets before
 * sending a request. The start method binds the server to a free port and points ServerUrls at it
 * through a system property. It also clears the ApiClient singleton so the client is rebuilt
 * against that URL, and stop undoes all three. The answer helper turns the asynchronous callback
 * into a string beginning with success or failure. The tests check that error pages become
 * failures, that form values are encoded whole, and that a download the server sends whole
 * replaces the partial file on disk.
 */
package com.robot.main.util;

import static com.robot.main.util.Waits.waitFor;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The client's answers from a server (a proxy, a file host) that answers every request with one status and body. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private HttpServer server;
    /**
     * status and body are set by each test before its request and read by the handler on the
     * server's thread.
     */
    private int status;
    private byte[] body;
    /**
     * The request body is written on the server thread and read on the test thread, hence
     * volatile.
     */
    private volatile String received;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            received = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The content length is the exact body length, so the client can read the whole
            // response.
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The property points ServerUrls at this server for the test's duration. Resetting the
        // singleton makes the client take it up on its next getInstance.
        System.setProperty(ServerUrls.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty(ServerUrls.PROPERTY);
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
    }

    /**
     * A one-element array lets the anonymous callback hand its result out. waitFor polls until
     * either callback has filled it, and the result is prefixed with success or failure.
     */
    private String answer(int type, HashMap<String, String> params) {
        String[] result = new String[1];
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).request("users", type, params,
                new ApiClient.Callback<String>() {
                    @Override
                    public void onSuccess(String json) {
                        result[0] = "success " + json;
                    }

                    @Override
                    public void onFailure(String err) {
                        result[0] = "failure " + err;
                    }
                });
        waitFor(() -> result[0] != null, 0);
        return result[0];
    }

    @Test
    public void anErrorPageReachesTheCallbackAsAFailure() {
        status = 404;
        body = "<html><body>Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
        // A 404 HTML page must give the same failure message for GET, form POST and JSON POST.
        for (int type : new int[] {ApiClient.TYPE_GET, ApiClient.TYPE_POST_FORM, ApiClient.TYPE_POST_JSON}) {
            assertEquals("failure 服务器访问错误", answer(type, new HashMap<>()));
        }
    }

    @Test
    public void formValuesArriveWhole() {
        status = 200;
        body = "{}".getBytes(StandardCharsets.UTF_8);
        // The value holds &, = and a space. Form encoding turns them into %26, %3D and +, giving
        // vcode=a%26b%3Dc+d, so the value is not split into extra fields.
        HashMap<String, String> params = new HashMap<>(Map.of("vcode", "a&b=c d"));
        answer(ApiClient.TYPE_POST_FORM, params);
        assertEquals("vcode=a%26b%3Dc+d", received);
    }

    @Test
    public void aDownloadTheServerSendsWholeReplacesThePartOnDisk() throws Exception {
        status = 200; // the range asked for is ignored
        body = "the whole file".getBytes(StandardCharsets.UTF_8);
        File dir = Files.createTempDirectory("download").toFile();
        // Four bytes, "the ", are already on disk, and the 4 passed to downloadFile matches that
        // length.
        Files.write(new File(dir, "app.apk").toPath(), "the ".getBytes(StandardCharsets.UTF_8));
        long[] progress = new long[2];
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).downloadFile("app.apk",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk", dir.getPath(), 4,
                new ApiClient.ProgressCallback<Object>() {
                    @Override
                    public void onProgress(long total, long current) {
                        progress[0] = total;
                        progress[1] = current;
                    }

                    @Override
                    public void onSuccess(Object file) {
                    }

                    @Override
                    public void onFailure(String err) {
                    }
                });
        // The test waits until a progress report has a nonzero current equal to its total, meaning
        // the transfer is complete.
        waitFor(() -> progress[1] != 0 && progress[0] == progress[1], 0);

        // The total is the full body of 14 bytes rather than the 10 still missing. The file must
        // hold only the new body and not the old four bytes followed by it.
        assertEquals(body.length, progress[0]);
        assertEquals("the whole file", new String(Files.readAllBytes(new File(dir, "app.apk").toPath()), StandardCharsets.UTF_8));
    }
}
