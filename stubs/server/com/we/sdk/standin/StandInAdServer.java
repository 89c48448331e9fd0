/*
 * Stand-in for the SDK maker's ad server and ad exchange, which cannot be had here: a small HTTP
 * server on 127.0.0.1 (a free port), started in-process by the tests and by the example, and
 * compiled with the test sources only (never part of the SDK jar).
 *
 * It answers from the ad config it is started with ({"ad_config":[...]}, optionally
 * "refresh_interval"), where "{{host}}" stands for its own base URL:
 *   GET  /v2/ska/skc/     host_list, track_list and crash_list = its own base URL; refresh_interval
 *   GET  /v2/ska/medc/    the ad config; with ad_id=X only the unit whose ad_property.ad_id is X
 *   POST /v2/crash/crash  a crash report, kept
 *   GET  ...track...      a track URL, kept and answered 200 (a "redirect" parameter answers 302 to it)
 *   GET  .../refuse...    answered 503, so a refused track can be shown
 *   GET  /files/<name>    a small file made from its name (.mp4 video, .png image, .html page, text)
 *   GET  /dsp/ad          the exchange: of the config's "exchange_ads" ({"id","format","price",
 *                         "w","h" for a banner, and "html", "vast" or "native"}) the highest priced
 *                         one of the asked format (and banner size) whose price meets bid_floor,
 *                         with its imp_track and click_track on /track/ (the click redirected to
 *                         the ad's "landing" if it has one); else {"error":3} (no
 *                         fill), or {"error":1} (invalid request) without tag_id or format
 * JSON answers use the envelope the SDK's ResponseHandler reads: {"code":200,"v":1,"data":<hex>},
 * data being the uppercase hex of the JSON's UTF-8 bytes, as PBAESUtil.toHex writes it and the
 * native stand-in decodes it. Every request is recorded, so a test can read back what it got.
 * start() points the SDK's settings wesdk.api.host, wesdk.report.host and wesdk.exchange.host at
 * this server.
 */
package com.we.sdk.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class StandInAdServer {
    public static final String API_HOST_PROPERTY = "wesdk.api.host";
    public static final String REPORT_HOST_PROPERTY = "wesdk.report.host";
    public static final String EXCHANGE_HOST_PROPERTY = "wesdk.exchange.host";

    /** Computes the answer to one request. */
    public interface Route {
        Reply answer(Recorded request) throws IOException;
    }

    /** One received request: method, path, raw query (or null), body and headers. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> headers;

        Recorded(String method, String path, String query, String body, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** Path and query, as requested. */
        public String uri() {
            return query == null ? path : path + "?" + query;
        }

        /** The decoded value of a query parameter, or null. */
        public String param(String name) {
            if (query == null) return null;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (key.equals(name)) return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + uri() + (body == null || body.isEmpty() ? "" : " (" + body.length() + " bytes)");
        }
    }

    /** An answer: status, content type, body and extra headers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply envelope(int code, JsonElement data) {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", code);
            envelope.addProperty("v", 1);
            if (data != null) envelope.addProperty("data", toHex(data.toString().getBytes(StandardCharsets.UTF_8)));
            return new Reply(200, "application/json; charset=UTF-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String contentType, String text) {
            return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JsonObject config;
    private final List<Recorded> received = new ArrayList<>();
    /**
     * Path part -> route; the first entry whose key the request path contains answers. The
     * exchange's ad endpoint is added here.
     */
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private StandInAdServer(String configJson) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        config = JsonParser.parseString(configJson.replace("{{host}}", baseUrl)).getAsJsonObject();
        routes.put("/v2/ska/skc/", this::serverConfig);
        routes.put("/v2/ska/medc/", this::adConfig);
        routes.put("/v2/crash/crash", this::crash);
        routes.put("/refuse", r -> Reply.text(503, "text/plain", "refused: " + r.path));
        routes.put("track", this::track);
        routes.put("/files/", this::file);
        routes.put("/dsp/ad", this::exchangeAd);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-ad-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server answering from the given ad config and points the SDK's hosts at it. */
    public static StandInAdServer start(String configJson) throws IOException {
        StandInAdServer server = new StandInAdServer(configJson);
        server.http.start();
        System.setProperty(API_HOST_PROPERTY, server.baseUrl);
        System.setProperty(REPORT_HOST_PROPERTY, server.baseUrl);
        System.setProperty(EXCHANGE_HOST_PROPERTY, server.baseUrl);
        return server;
    }

    /** The UTF-8 text of a class-path resource, e.g. a config file. */
    public static String resource(String name) throws IOException {
        try (InputStream in = StandInAdServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("no resource " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (baseUrl.equals(System.getProperty(API_HOST_PROPERTY))) System.clearProperty(API_HOST_PROPERTY);
        if (baseUrl.equals(System.getProperty(REPORT_HOST_PROPERTY))) System.clearProperty(REPORT_HOST_PROPERTY);
        if (baseUrl.equals(System.getProperty(EXCHANGE_HOST_PROPERTY))) System.clearProperty(EXCHANGE_HOST_PROPERTY);
    }

    /** Every request received so far, in order. */
    public synchronized List<Recorded> received() {
        return new ArrayList<>(received);
    }

    /** The first request whose path and query contain pathPart, waiting up to timeoutMs; or null. */
    public synchronized Recorded awaitRequest(String pathPart, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Recorded r : received) {
                if (r.uri().contains(pathPart)) return r;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
            Recorded request = new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), headers);
            synchronized (this) {
                received.add(request);
                notifyAll();
            }
            Reply reply = null;
            for (Map.Entry<String, Route> route : routes.entrySet()) {
                if (request.path.contains(route.getKey())) {
                    reply = route.getValue().answer(request);
                    break;
                }
            }
            if (reply == null) reply = Reply.text(404, "text/plain", "not found: " + request.path);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            boolean empty = reply.body.length == 0 || "HEAD".equals(request.method);
            exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (RuntimeException | IOException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Reply serverConfig(Recorded request) {
        if (isEmpty(request.param("app_id"))) return Reply.envelope(400, null);
        JsonObject data = new JsonObject();
        data.add("host_list", single(baseUrl));
        data.add("track_list", single(baseUrl));
        data.add("crash_list", single(baseUrl));
        data.addProperty("refresh_interval", config.has("refresh_interval") ? config.get("refresh_interval").getAsLong() : 900);
        return Reply.envelope(200, data);
    }

    private Reply adConfig(Recorded request) {
        if (isEmpty(request.param("app_id"))) return Reply.envelope(400, null);
        String adId = request.param("ad_id");
        JsonArray units = new JsonArray();
        JsonArray all = config.has("ad_config") ? config.getAsJsonArray("ad_config") : new JsonArray();
        for (JsonElement unit : all) {
            JsonObject property = unit.getAsJsonObject().getAsJsonObject("ad_property");
            if (adId == null || (property != null && property.has("ad_id") && adId.equals(property.get("ad_id").getAsString()))) {
                units.add(unit);
            }
        }
        JsonObject data = new JsonObject();
        data.add("ad_config", units);
        return Reply.envelope(200, data);
    }

    private Reply crash(Recorded request) {
        if (!"POST".equals(request.method) || isEmpty(request.body)) return Reply.envelope(400, null);
        int count = 0;
        for (Recorded r : received()) {
            if (r.path.contains("/v2/crash/crash")) count++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("crash_id", count);
        return Reply.envelope(200, data);
    }

    private Reply track(Recorded request) {
        String redirect = request.param("redirect");
        if (!isEmpty(redirect)) return Reply.text(302, "text/plain", redirect).header("Location", redirect);
        return Reply.text(200, "text/plain", "");
    }

    private Reply file(Recorded request) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (name.endsWith(".mp4")) {
            // an ISO media file type box: the start of an MP4 file, a few bytes
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{0, 0, 0, 24});
            out.write("ftypmp42".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[]{0, 0, 0, 0});
            out.write("mp42isom".getBytes(StandardCharsets.US_ASCII));
            return new Reply(200, "video/mp4", out.toByteArray());
        }
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f)).getRGB();
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }
        if (name.endsWith(".html")) {
            return Reply.text(200, "text/html; charset=UTF-8",
                    "<html><body><h1>" + name + "</h1><p>" + request.uri() + "</p></body></html>");
        }
        return Reply.text(200, "text/plain; charset=UTF-8", name);
    }

    private Reply exchangeAd(Recorded request) {
        String format = request.param("format");
        if (isEmpty(request.param("tag_id")) || isEmpty(format)) return exchangeError(1, "invalid request");
        double bidFloor = isEmpty(request.param("bid_floor")) ? 0 : Double.parseDouble(request.param("bid_floor"));
        JsonObject best = null;
        JsonArray ads = config.has("exchange_ads") ? config.getAsJsonArray("exchange_ads") : new JsonArray();
        for (JsonElement element : ads) {
            JsonObject ad = element.getAsJsonObject();
            if (!format.equals(ad.get("format").getAsString()) || ad.get("price").getAsDouble() < bidFloor) continue;
            if (ad.has("w") && !(ad.get("w").getAsString().equals(request.param("w")) && ad.get("h").getAsString().equals(request.param("h")))) continue;
            if (best == null || ad.get("price").getAsDouble() > best.get("price").getAsDouble()) best = ad;
        }
        if (best == null) return exchangeError(3, "no fill");
        JsonObject data = best.deepCopy();
        String id = best.has("id") ? best.get("id").getAsString() : format;
        data.addProperty("imp_track", baseUrl + "/track/dsp-imp?ad=" + id);
        data.addProperty("click_track", baseUrl + "/track/dsp-click?ad=" + id + (best.has("landing") ? "&redirect=" + best.get("landing").getAsString() : ""));
        return Reply.envelope(200, data);
    }

    private static Reply exchangeError(int code, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("error", code);
        data.addProperty("msg", message);
        return Reply.envelope(200, data);
    }

    private static JsonArray single(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Uppercase hex of the bytes, as PBAESUtil.toHex writes it (not called: it loads the native library). */
    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(b & 0x0f));
        }
        return sb.toString();
    }
}
