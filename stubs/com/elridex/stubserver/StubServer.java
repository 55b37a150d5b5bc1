// A stand-in for the app's server, for running and testing the app here: a small HTTP server
// (com.sun.net.httpserver) that keeps books, users, comments and favourites in memory, seeded
// from seed.json, and answers the routes the app uses under its server root S:
// POST S+"api/<name>" (raw JSON body), POST S+"api/upload_avatar" (multipart), GET S+"captcha/<token>",
// GET S+"download?bid=B&vid=V", GET S+"img/<path>[!suffix]" and GET S+"notice".
package com.elridex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private StubServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Starts the server on port (0 = any free port) with a fresh copy of the seed data. */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Api api;
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the classpath");
            }
            api = new Api(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        StubServer server = new StubServer(http, pool, api);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        Api.log("listening on " + server.root());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String root() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code sent to a phone or e-mail, or the captcha text of a pre_reg token. */
    public String lastCode(String account) {
        return api.lastCodes.get(account);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String root = host == null ? root() : "http://" + host + "/";
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/api/upload_avatar")) {
                send(ex, 200, "text/plain; charset=utf-8", api.uploadAvatar(parts(ex.getRequestHeaders().getFirst("Content-Type"), body)));
            } else if (path.startsWith("/api/")) {
                Object q;
                try {
                    q = Json.parse(new String(body, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    q = null;
                }
                Object r = q instanceof Map ? api.call(path.substring(5), Api.map(q), root) : Api.code(500);
                if (r == null) {
                    send(ex, 404, "application/json; charset=utf-8", Json.write(Api.code(404)));
                } else if (r instanceof String) {
                    send(ex, 200, "text/plain; charset=utf-8", (String) r);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", Json.write(r));
                }
            } else if (path.startsWith("/img/")) {
                String name = path.substring(5);
                byte[] img = api.images.get(name.indexOf('!') < 0 ? name : name.substring(0, name.indexOf('!')));
                send(ex, img, img != null && img.length > 0 && img[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
            } else if (path.startsWith("/captcha/")) {
                send(ex, api.captcha(path.substring(9)), "image/png");
            } else if (path.equals("/download")) {
                Map<String, String> query = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                for (String kv : raw == null ? new String[0] : raw.split("&")) {
                    int eq = kv.indexOf('=');
                    query.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
                }
                send(ex, api.zip(Api.toLong(query.get("bid")), Api.toLong(query.get("vid"))), "application/zip");
            } else if (path.equals("/notice")) {
                send(ex, 200, "text/html; charset=utf-8", api.notice());
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "404 not found");
            }
        } catch (Exception e) {
            Api.log("error on " + ex.getRequestURI() + ": " + e);
            send(ex, 500, "text/plain; charset=utf-8", "500 " + e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** Sends bytes with their Content-Length, or a 404 when there are none. */
    private static void send(HttpExchange ex, byte[] b, String type) throws IOException {
        if (b == null) {
            send(ex, 404, "text/plain; charset=utf-8", "404 not found");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** The named parts of a multipart/form-data body. */
    static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int head = pos + delim.length;
            int headEnd = indexOf(body, blank, head);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher m = PART_NAME.matcher(new String(body, head, headEnd - head, StandardCharsets.UTF_8));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
