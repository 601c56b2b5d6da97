package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the app's API servers (the HYW and education APIs, the OAuth token service and the
 * file service), which cannot be had: a small HTTP server on the loopback address that answers
 * every op_path the app sends from its seed data (stubs/seed.json) and from what the app has sent
 * since it started.
 *
 * <ul>
 * <li>Any path: the op_path parameter (GET query, form body or JSON body) picks the operation.
 * The answer is {"code":0,"msg":"","data":...}; a failure has a non-zero code and a message; an
 * unknown op_path answers code 404. Every op needs "Authorization: Bearer &lt;token&gt;" with a
 * token this server issued, otherwise it answers code 401 (the app's token-expired path).</li>
 * <li>POST .../oauth/token (form grant_type=password, username, password): the one local account
 * of the seed; answers {"access_token","token_type","expires_in","user_id"} without envelope.</li>
 * <li>GET /files/&lt;name&gt;: small files made here by the name's extension (a WAV tone for audio, a
 * PNG for images, a minimal MP4 for video, a page for .html), or a file uploaded before.</li>
 * <li>POST /upload: stores the body (multipart or raw) and answers its URL; with ?type=avatar and
 * a token it also becomes the user's avatar.</li>
 * </ul>
 * URLs in the seed are written "/files/..." and answered absolute with this server's address.
 */
public class StubApiServer {

    /** An operation: reads the request parameters, answers the data or throws {@link Fail}. */
    interface Op {
        JsonElement run(JsonObject p) throws Fail;
    }

    /** A failure answered with a code and message in the envelope. */
    static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }

        Fail(String message) {
            this(1, message);
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Map<String, Op> ops = new HashMap<>();

    private StubApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-api");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        new UserOps(store).register(ops);
        new CourseOps(store).register(ops);
        new StudyOps(store).register(ops);
        new DailyEnglishOps(store).register(ops);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubApiServer start(int port) {
        try {
            return new StubApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub API server", e);
        }
    }

    /** http://127.0.0.1:PORT, the value of the app's custom HYW, education and file URLs. */
    public String getBaseUrl() {
        return store.baseUrl;
    }

    /** For tests only: the user owns this class course from now on (request 302). */
    public void grantClassCourseForTest(int courseId) {
        synchronized (store) {
            store.classCourseIds.add(courseId);
        }
    }

    /** For tests only: the user has no messages of this type from now on. */
    public void clearMessagesForTest(int type) {
        synchronized (store) {
            for (int i = store.messages.size() - 1; i >= 0; i--) {
                if (Store.i(store.messages.get(i), "type") == type) {
                    store.messages.remove(i);
                }
            }
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        final StubApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("STUB_API_BASE=" + server.getBaseUrl());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("/files/") && "GET".equals(method)) {
            serveFile(ex, path.substring("/files/".length()));
            return;
        }
        if (path.endsWith("/upload") && "POST".equals(method)) {
            upload(ex, body);
            return;
        }
        JsonObject p = params(ex, body);
        if (path.endsWith("/oauth/token")) {
            token(ex, p);
            return;
        }
        JsonObject reply = new JsonObject();
        String op = Store.s(p, "op_path");
        if (!tokenValid(ex)) {
            envelope(reply, 401, "登录已过期", JsonNull.INSTANCE);
        } else if (path.endsWith("/getuseridbytoken")) {
            envelope(reply, 0, "", new JsonPrimitive(Store.l(store.user, "user_id")));
        } else if (!ops.containsKey(op)) {
            envelope(reply, 404, "未知的接口: " + op, JsonNull.INSTANCE);
        } else {
            try {
                JsonElement data;
                synchronized (store) {
                    data = store.absolute(ops.get(op).run(p));
                }
                envelope(reply, 0, "", data == null ? JsonNull.INSTANCE : data);
            } catch (Fail f) {
                envelope(reply, f.code, f.getMessage(), JsonNull.INSTANCE);
            }
        }
        send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
    }

    private static void envelope(JsonObject reply, int code, String msg, JsonElement data) {
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data);
    }

    private boolean tokenValid(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.toLowerCase().startsWith("bearer ")) {
            return false;
        }
        synchronized (store) {
            return store.tokens.contains(auth.substring("bearer ".length()).trim());
        }
    }

    /** The password grant of the one local account. */
    private void token(HttpExchange ex, JsonObject p) throws IOException {
        JsonObject account = store.seed.getAsJsonObject("account");
        JsonObject reply = new JsonObject();
        int status;
        if ("password".equals(Store.s(p, "grant_type"))
                && Store.s(account, "username").equals(Store.s(p, "username"))
                && Store.s(account, "password").equals(Store.s(p, "password"))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (store) {
                store.tokens.add(token);
            }
            reply.addProperty("access_token", token);
            reply.addProperty("token_type", "bearer");
            reply.addProperty("expires_in", 7 * 24 * 3600);
            reply.addProperty("user_id", Store.l(store.user, "user_id"));
            status = 200;
        } else {
            reply.addProperty("error", "invalid_grant");
            reply.addProperty("error_description", "用户名或密码错误");
            status = 400;
        }
        send(ex, status, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        name = URLDecoder.decode(name, "UTF-8");
        byte[] uploaded;
        synchronized (store) {
            uploaded = store.uploads.get(name);
        }
        if (uploaded != null) {
            send(ex, 200, MediaFiles.contentType(name), uploaded);
        } else if (name.isEmpty() || name.contains("/") || name.contains("..")) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, MediaFiles.contentType(name), MediaFiles.make(name));
        }
    }

    /** Keeps the uploaded file (the first part of a multipart body, or the raw body). */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String fileName = "upload.bin";
        byte[] data = body;
        if (type != null && type.startsWith("multipart/") && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
            String text = new String(body, "ISO-8859-1");
            int start = text.indexOf(boundary);
            int headEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
            int end = headEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headEnd + 4);
            if (end > 0) {
                String head = text.substring(start, headEnd);
                int fn = head.indexOf("filename=\"");
                if (fn >= 0) {
                    fileName = head.substring(fn + 10, head.indexOf('"', fn + 10));
                }
                data = text.substring(headEnd + 4, end).getBytes("ISO-8859-1");
            }
        }
        fileName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name;
        synchronized (store) {
            name = "upload-" + (store.uploads.size() + 1) + "-" + fileName;
            store.uploads.put(name, data);
        }
        // An avatar upload (?type=avatar) of a signed-in user becomes that user's avatar.
        String query = ex.getRequestURI().getQuery();
        if (query != null && query.contains("type=avatar") && tokenValid(ex)) {
            synchronized (store) {
                store.user.addProperty("avatar_id", store.uploads.size());
                store.user.addProperty("avatar_url", "/files/" + name);
            }
        }
        JsonObject file = new JsonObject();
        String url = store.baseUrl + "/files/" + name;
        file.addProperty("id", store.uploads.size());
        file.addProperty("url", url);
        file.addProperty("image_id", store.uploads.size());
        file.addProperty("image_url", url);
        JsonObject reply = new JsonObject();
        envelope(reply, 0, "", file);
        send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
    }

    /** The parameters of a request: its query, then its form or JSON body. */
    private static JsonObject params(HttpExchange ex, byte[] body) throws IOException {
        JsonObject p = new JsonObject();
        addForm(p, ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, "UTF-8").trim();
        if (text.isEmpty()) {
            return p;
        }
        if ((type != null && type.contains("json")) || text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                p.add(e.getKey(), e.getValue());
            }
        } else {
            addForm(p, text);
        }
        return p;
    }

    private static void addForm(JsonObject p, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            String t = value.trim();
            if (t.startsWith("[") || t.startsWith("{")) {
                try {
                    p.add(key, JsonParser.parseString(t));
                    continue;
                } catch (RuntimeException notJson) {
                    // kept as text
                }
            }
            p.addProperty(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }
}
