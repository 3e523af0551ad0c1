// Stand-in for the app's backend server (the host behind the remote-config URLs, not available): a small
// HTTP server on 127.0.0.1:18080 only, answering each endpoint the app calls in the shape its parsers read.
// Data comes from the JSON files in stubs/com/talvabex/server/data/ (read by path from the project root);
// users, job actions, answers and reports are kept in memory while it runs. The app reaches it only
// through its remote config defaults (key prod_server_ip). Start: LocalServer.start() (idempotent),
// stop: LocalServer.stop(); alone: java -cp <classes> com.talvabex.server.LocalServer
package com.talvabex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LocalServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;

    /** How an endpoint reports a failure: the envelope its caller checks. */
    enum Style { TYPE, CODE, STATUS, ENC, BARE }

    interface Handler { Object handle(Req req) throws Exception; }

    /** A failure with the message (and code for the successOrErrorCode envelope) the endpoint answers. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
        Fail(String message) { this(102, message); }
    }

    /** A body the app decrypts with helpers/ResponseDecoder. */
    static final class Enc {
        final Object value;
        Enc(Object value) { this.value = value; }
    }

    /** A body sent as it is (HTML, files). */
    static final class Raw {
        final int status; final String type; final String body;
        Raw(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
    }

    static final class Req {
        final List<String> args;
        final Map<String, String> params;
        final Object json;
        final Map<String, String> headers;
        final String base;
        final Map<String, byte[]> files = new HashMap<>();

        Req(List<String> args, Map<String, String> params, Object json, Map<String, String> headers, String base) {
            this.args = args; this.params = params; this.json = json; this.headers = headers; this.base = base;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        String need(String key) {
            String v = p(key);
            if (v.isEmpty()) throw new Fail(103, "Missing field " + key);
            return v;
        }

        String header(String key) {
            String v = headers.get(key.toLowerCase());
            return v == null ? "" : v;
        }

        String arg(int index) {
            if (index >= args.size()) throw new Fail(103, "Missing path value " + (index + 1));
            return args.get(index);
        }

        Map<String, Object> body() {
            if (!(json instanceof Map)) throw new Fail(103, "A JSON object body is required");
            return Json.map(json);
        }
    }

    private static final class Route {
        final Style style; final Handler handler;
        Route(Style style, Handler handler) { this.style = style; this.handler = handler; }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static ExecutorService executor;
    static Data data;

    private LocalServer() { }

    static void route(String name, Style style, Handler handler) {
        ROUTES.put(name, new Route(style, handler));
    }

    public static synchronized void start() {
        if (server != null) return;
        data = new Data();
        if (ROUTES.isEmpty()) {
            route("get_multiple_api_data", Style.TYPE, LocalServer::batch);
            PlacesApi.register();
            JobsApi.register();
            UsersApi.register();
            TestsApi.register();
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", LocalServer::exchange);
            s.start();
            server = s;
        } catch (BindException e) {
            // Another copy (e.g. from another test class loader) already serves this port.
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the local server", e);
        }
        ChatBot.start();
    }

    public static synchronized void stop() {
        ChatBot.stop();
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** What the server has received of a kind (feedback, interviewFeedback, upload, report, sms ...), oldest first. */
    public static synchronized List<Object> received(String kind) {
        return data == null ? new ArrayList<>() : new ArrayList<>(data.records.getOrDefault(kind, new ArrayList<>()));
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Local server on http://" + HOST + ":" + PORT + "/ (Ctrl+C stops it)");
        Thread.currentThread().join();
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Raw out;
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            byte[] body = readAll(ex.getRequestBody());
            String type = headers.getOrDefault("content-type", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            Object json = null;
            Req req = null;
            if (type.contains("json")) {
                json = Json.tryParse(new String(body, StandardCharsets.UTF_8));
            } else if (type.contains("multipart/")) {
                req = new Req(new ArrayList<>(), params, null, headers, "http://" + headers.getOrDefault("host", HOST + ":" + PORT));
                parseMultipart(body, type, params, req.files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String path = uri.getPath();
            List<String> segments = new ArrayList<>(Arrays.asList(path.replaceAll("^/+|/+$", "").split("/")));
            String name = segments.remove(0);
            if (req == null) req = new Req(segments, params, json, headers, "http://" + headers.getOrDefault("host", HOST + ":" + PORT));
            else req.args.addAll(segments);
            out = toRaw(call(name, req));
        } catch (RuntimeException e) {
            out = new Raw(500, "text/plain", "Server error: " + e);
        }
        byte[] bytes = out.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out.type + "; charset=utf-8");
        ex.sendResponseHeaders(out.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Runs one endpoint and turns a failure into the envelope its caller checks. */
    static Object call(String name, Req req) {
        Route route = ROUTES.get(name);
        if (route == null) return new Raw(404, "application/json", Json.write(Json.obj("type", "error", "message", "Unknown endpoint " + name)));
        try {
            synchronized (LocalServer.class) {
                return route.handler.handle(req);
            }
        } catch (Fail f) {
            switch (route.style) {
                case CODE: return Json.obj("successOrErrorCode", f.code, "response", f.getMessage());
                case STATUS: return Json.obj("status", "error", "message", f.getMessage());
                case ENC: return new Enc(Json.obj("type", "error", "message", f.getMessage()));
                case BARE: return new Raw(404, "application/json", Json.write(Json.obj("error", f.getMessage())));
                default: return Json.obj("type", "error", "message", f.getMessage());
            }
        } catch (Exception e) {
            return new Raw(500, "text/plain", "Server error: " + e);
        }
    }

    private static Raw toRaw(Object result) {
        if (result instanceof Raw) return (Raw) result;
        if (result instanceof Enc) return new Raw(200, "text/plain", encrypt(Json.write(((Enc) result).value)));
        if (result instanceof String) return new Raw(200, "text/plain", (String) result);
        return new Raw(200, "application/json", Json.write(result));
    }

    /** get_multiple_api_data: each inner request {url, payload, headers, requestType, contentType} goes to this server's own handler. */
    private static Object batch(Req req) {
        Map<String, Object> answers = new LinkedHashMap<>();
        for (Map.Entry<String, Object> row : req.body().entrySet()) {
            Map<String, Object> inner = Json.map(row.getValue());
            URI uri = URI.create(Json.str(inner.get("url")).trim());
            List<String> segments = new ArrayList<>(Arrays.asList(uri.getPath().replaceAll("^/+|/+$", "").split("/")));
            String name = segments.remove(0);
            if (!ROUTES.containsKey(name)) continue;
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            Map<String, String> headers = new HashMap<>(req.headers);
            Json.map(inner.get("headers")).forEach((k, v) -> headers.put(k.toLowerCase(), Json.str(v)));
            Object payload = inner.get("payload");
            boolean isJson = Json.str(inner.get("contentType")).contains("json");
            if (!isJson) Json.map(payload).forEach((k, v) -> params.put(k, Json.str(v)));
            Object result = call(name, new Req(segments, params, isJson ? payload : null, headers, req.base));
            if (result instanceof Enc) result = encrypt(Json.write(((Enc) result).value));
            else if (result instanceof Raw) result = ((Raw) result).body;
            if (result instanceof String && Json.tryParse((String) result) != null) result = Json.parse((String) result);
            answers.put(row.getKey(), result);
        }
        return Json.obj("type", "ok", "payload", answers);
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params, file parts (with a filename) to files under their field name. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4).replaceAll("\r\n$", "");
            String field = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) files.put(field, content.getBytes(StandardCharsets.ISO_8859_1));
            else params.put(field, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** AES/CBC/NoPadding with the key and IV of helpers/ResponseDecoder, the text padded with spaces to 16 bytes, as lower-case hex. */
    static String encrypt(String plain) {
        try {
            byte[] text = plain.getBytes(StandardCharsets.UTF_8);
            int size = Math.max(16, (text.length + 15) / 16 * 16);
            byte[] padded = Arrays.copyOf(text, size);
            Arrays.fill(padded, text.length, size, (byte) ' ');
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(decoderKey().getBytes(), "AES"), new IvParameterSpec("fedcba9876543210".getBytes()));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(padded)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key field of ResponseDecoder when that class is on the class path, else the same value. */
    private static String decoderKey() {
        try {
            java.lang.reflect.Field f = Class.forName("com.talvabex.helpers.ResponseDecoder").getDeclaredField("key");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return "REPLACE_WITH_KEY";
        }
    }
}
