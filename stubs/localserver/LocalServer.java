/*
 * Stands in for the app's servers, which cannot be had here: the api server (api.example/api/v1), the
 * feedback call (report.example/feedback), the docs pages (app-docs.example/doc/*.html), the short-link
 * service (dwz.cn/admin/v2/create), the CMS server (cms.example, asked by dgb.config.AuthTokenProvider) and
 * the report server (report.example, fed by dgb.stats.StatAgent). One plain JDK HTTP server on this
 * machine's loopback; the app reaches it when the system property robot.server.url is its baseUrl()
 * (com.robot.main.util.ServerUrls). It keeps its state while the object lives, also across stop/start.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalServer {
    /** The invite levels: name, users invited to reach it, most coins. */
    private static final Object[][] LEVELS = {{"L1", 0, 1000}, {"L2", 1, 3000}, {"L3", 5, 10000}};
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Map<String, String> codes = new HashMap<>();     // tk -> own invite code
    private final Map<String, String> owners = new HashMap<>();    // invite code -> tk
    private final Map<String, String> inviters = new HashMap<>();  // tk -> inviter's tk
    private final Map<String, Integer> coins = new HashMap<>();    // tk -> balance
    private final Map<String, String> cms = new HashMap<>();       // key -> data as given
    private final Map<String, byte[]> files = new HashMap<>();     // path -> content
    private final Map<String, JSONObject> resources = new HashMap<>(); // name -> name, version, path
    private final JSONObject switches = new JSONObject();          // channel -> hide
    private final Map<String, String> shortLinks = new HashMap<>(); // short id -> long URL
    private final List<JSONObject> reports = new ArrayList<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final Random random = new SecureRandom();
    private HttpServer server;
    private int port;

    /** Binds 127.0.0.1 on the given port, 0 for a free one. */
    public synchronized LocalServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        this.port = server.getAddress().getPort();
        return this;
    }

    public synchronized void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdown();
    }

    public int port() {
        return port;
    }

    /** The value for robot.server.url, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The CMS data of a key, kept as given (not checked to be JSON). */
    public synchronized void putCms(String key, String data) {
        cms.put(key, data);
    }

    /** Serves content at path (e.g. /doc/privacy-policy-en.html); returns its URL. */
    public synchronized String putFile(String path, byte[] content) {
        files.put(path, content);
        return baseUrl() + path;
    }

    /** A file that resources?name= names in data.url, with its version; returns its URL. */
    public synchronized String putResource(String name, String version, byte[] file) {
        String path = "/files/" + name + "-" + version + ".apk";
        resources.put(name, new JSONObject().fluentPut("name", name).fluentPut("version", version)
                .fluentPut("path", path));
        return putFile(path, file);
    }

    /** A switch of config/switchs: whether the channel lc hides the QTT entry. */
    public synchronized void putSwitch(String lc, boolean hide) {
        switches.put(lc, hide);
    }

    /** What the report endpoint received, oldest first. */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** What the feedback endpoint received (tk, title, content), oldest first. */
    public synchronized List<JSONObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String route = ex.getRequestMethod() + " " + path;
            if (path.startsWith("/api/v1/")) {
                api(ex, ex.getRequestMethod() + " " + path.substring(7), query, parse(body));
            } else if (route.equals("POST /admin/v2/create")) {
                shorten(ex, body);
            } else if (route.startsWith("GET /s/")) {
                String longUrl;
                synchronized (this) {
                    longUrl = shortLinks.get(path.substring(3));
                }
                if (longUrl == null) {
                    error(ex, 404, "no such short link");
                } else {
                    ex.getResponseHeaders().set("Location", longUrl);
                    ex.sendResponseHeaders(302, -1);
                }
            } else if (route.equals("GET /cms/data")) {
                String data;
                synchronized (this) {
                    data = cms.get(query.get("key"));
                }
                if (data == null) {
                    error(ex, 404, "no data for key " + query.get("key"));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", data.getBytes(StandardCharsets.UTF_8));
                }
            } else if (route.equals("POST /api/data")) {
                JSONObject report;
                try {
                    report = JSON.parseObject(body);
                } catch (RuntimeException e) {
                    report = null;
                }
                if (report == null) {
                    error(ex, 400, "the report is not a JSON object");
                    return;
                }
                synchronized (this) {
                    reports.add(report);
                }
                json(ex, 200, new JSONObject().fluentPut("code", 1000));
            } else if (route.equals("POST /feedback")) {
                Map<String, String> form = parse(body);
                form.putAll(query);
                if (isEmpty(form.get("tk")) || isEmpty(form.get("content"))) {
                    error(ex, 400, "tk and content are needed");
                    return;
                }
                synchronized (this) {
                    feedbacks.add(new JSONObject().fluentPut("tk", form.get("tk"))
                            .fluentPut("title", form.get("title")).fluentPut("content", form.get("content")));
                }
                json(ex, 200, new JSONObject().fluentPut("code", 1000));
            } else if (route.startsWith("GET ")) {
                file(ex, path);
            } else {
                error(ex, 404, "not found: " + route);
            }
        } finally {
            ex.close();
        }
    }

    /** The api server: every call carries tk, ts and vc = md5(tk + ts) in its query. */
    private void api(HttpExchange ex, String route, Map<String, String> query, Map<String, String> form)
            throws IOException {
        String tk = query.get("tk");
        if (isEmpty(tk)) {
            error(ex, 400, "tk is needed");
            return;
        }
        if (!md5(tk + query.get("ts")).equals(query.get("vc"))) {
            error(ex, 400, "vc does not match tk and ts");
            return;
        }
        JSONObject data;
        synchronized (this) {
            switch (route) {
                case "GET /users/vcodes":
                    data = new JSONObject().fluentPut("vcode", codeOf(tk));
                    break;
                case "GET /users/levels":
                    data = levels(tk);
                    break;
                case "POST /users":
                    if (form.get("vcode") == null) {
                        error(ex, 400, "vcode is needed");
                        return;
                    }
                    json(ex, 200, invite(tk, form.get("vcode").toUpperCase(Locale.ROOT)));
                    return;
                case "GET /users/coins":
                    data = new JSONObject().fluentPut("coins", coins.getOrDefault(tk, 0));
                    break;
                case "POST /users/coins":
                    try {
                        coins.merge(tk, Integer.parseInt(String.valueOf(form.get("coins"))), Integer::sum);
                    } catch (NumberFormatException e) {
                        error(ex, 400, "coins must be a whole number");
                        return;
                    }
                    data = new JSONObject().fluentPut("coins", coins.get(tk));
                    break;
                case "GET /config/switchs":
                    data = switches;
                    break;
                case "GET /resources":
                    JSONObject resource = resources.get(query.get("name"));
                    if (resource == null) {
                        error(ex, 404, "no resource named " + query.get("name"));
                        return;
                    }
                    data = new JSONObject().fluentPut("name", resource.get("name"))
                            .fluentPut("version", resource.get("version"))
                            .fluentPut("url", baseUrl() + resource.get("path"));
                    break;
                default:
                    error(ex, 404, "not found: " + route);
                    return;
            }
            json(ex, 200, new JSONObject().fluentPut("code", 1000).fluentPut("data", data));
        }
    }

    /** The caller's own invite code: 6 characters, made once per token and kept. */
    private String codeOf(String tk) {
        return codes.computeIfAbsent(tk, t -> {
            String code;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                }
                code = sb.toString();
            } while (owners.containsKey(code));
            owners.put(code, t);
            return code;
        });
    }

    /** The caller's level is the highest whose minCount its invited users reach. */
    private JSONObject levels(String tk) {
        long invited = inviters.values().stream().filter(tk::equals).count();
        List<JSONObject> levels = new ArrayList<>();
        String current = null;
        for (Object[] level : LEVELS) {
            levels.add(new JSONObject().fluentPut("level", level[0]).fluentPut("minCount", level[1])
                    .fluentPut("maxCoins", level[2]));
            if (invited >= (Integer) level[1]) {
                current = (String) level[0];
            }
        }
        return new JSONObject().fluentPut("current", current).fluentPut("levels", levels);
    }

    /** 1000 the inviter is recorded, 1100 unknown code, 1101 own code, 1200 already invited. */
    private JSONObject invite(String tk, String vcode) {
        String inviter = owners.get(vcode);
        int code = inviter == null ? 1100 : inviter.equals(tk) ? 1101 : inviters.containsKey(tk) ? 1200 : 1000;
        if (code == 1000) {
            inviters.put(tk, inviter);
        }
        return new JSONObject().fluentPut("code", code);
    }

    /** The short-link service: JSON {"url": long} in, {"Code", "ShortUrl", "LongUrl", "ErrMsg"} out. */
    private void shorten(HttpExchange ex, String body) throws IOException {
        String longUrl = null;
        try {
            longUrl = JSON.parseObject(body).getString("url");
        } catch (RuntimeException e) {
            // answered below as a missing url
        }
        JSONObject answer = new JSONObject().fluentPut("LongUrl", longUrl);
        if (isEmpty(ex.getRequestHeaders().getFirst("Token"))) {
            answer.fluentPut("Code", -1).fluentPut("ErrMsg", "Token is needed");
        } else if (isEmpty(longUrl)) {
            answer.fluentPut("Code", -2).fluentPut("ErrMsg", "url is needed");
        } else {
            String id = null;
            synchronized (this) {
                for (Map.Entry<String, String> link : shortLinks.entrySet()) {
                    if (link.getValue().equals(longUrl)) {
                        id = link.getKey();
                    }
                }
                while (id == null || !longUrl.equals(shortLinks.getOrDefault(id, longUrl))) {
                    id = Integer.toString(random.nextInt(Integer.MAX_VALUE), 36);
                }
                shortLinks.put(id, longUrl);
            }
            answer.fluentPut("Code", 0).fluentPut("ShortUrl", baseUrl() + "/s/" + id).fluentPut("ErrMsg", "");
        }
        json(ex, 200, answer);
    }

    /** A file put here, whole or from the "bytes=N-" of a Range header. */
    private void file(HttpExchange ex, String path) throws IOException {
        byte[] content;
        synchronized (this) {
            content = files.get(path);
        }
        if (content == null) {
            error(ex, 404, "no file " + path);
            return;
        }
        String type = path.endsWith(".html") ? "text/html; charset=utf-8"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, content);
            return;
        }
        // Only the start of the range is read, so "bytes=100-199" is answered with bytes 100 to
        // the end of the file and a Content-Range saying so, whereas a server that keeps to HTTP
        // ranges sends just 100 to 199; a start at or past the end gets 416.
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        if (from >= content.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Range",
                "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        send(ex, 206, type, Arrays.copyOfRange(content, from, content.length));
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        json(ex, status, new JSONObject().fluentPut("code", status).fluentPut("message", message));
    }

    private static void json(HttpExchange ex, int status, JSONObject answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** a=1&b=2 (query or form body) into a map, values URL-decoded. */
    private static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (isEmpty(s)) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** As DeviceIdUtil.encode: lowercase hex MD5 of the UTF-8 bytes. */
    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
