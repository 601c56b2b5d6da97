/*
 * Runs every API call on a pool of four worker threads and posts the outcome to the main thread.
 * send checks the cache on the caller's thread; a worker then either reuses the cached body or
 * runs call, which merges the parameters, picks the server by op_path and sends them as a query, a
 * form or JSON. parse reads the body's code/msg/data envelope, and only successful answers fresh
 * from the server are cached. deliver then fires the token event, the listeners, the callback and
 * complete, in that order. registerApi must run before RequestFactory.create; without init,
 * requests go out with no caching and no User-Agent.
 */
package zhl.common.request;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;
import zhl.common.oauth.OauthApplicationLike;
import zhl.common.oauth.TokenExpiredEvent;
import zhl.common.utils.ApiEndpoints;
import zhl.common.utils.JsonHp;

/**
 * Sends requests over HTTP to the API server and hands their answers back on the main thread:
 * the request's response listeners first, then the caller's callback. An answer whose code says
 * the token is refused also posts TokenExpiredEvent.
 */
public class RequestManager {
    /** The envelope code of a refused or expired token. */
    public static final int CODE_TOKEN_EXPIRED = 401;

    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Shared by all requests; a request's own parameter with the same name wins (see allParams).
     */
    private static final Map<String, Object> COMMON_PARAMS = new HashMap<>();

    private static Context appContext;
    private static String userAgent;
    private static Class<?> apiClass;
    /**
     * getFactory invokes this reflectively with a null target, so the registered method has to be
     * static.
     */
    private static Method factoryMethod;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
        userAgent = UserAgentHelper.getUserAgent(appContext);
    }

    /** The class that maps request ids to builders through a static getFactory(int). */
    public static void registerApi(Class<?> api) {
        apiClass = api;
        try {
            factoryMethod = api.getMethod("getFactory", int.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(api.getName() + " has no static getFactory(int)", e);
        }
    }

    /** Parameters sent with every request, beside its own. */
    public static void putCommonParam(String key, Object value) {
        COMMON_PARAMS.put(key, value);
    }

    static RequestFactory getFactory(int type) {
        if (factoryMethod == null) {
            throw new IllegalStateException("no API registered");
        }
        try {
            // A null result reaches RequestFactory.create, which then returns null; an exception
            // thrown inside the lookup arrives wrapped and is rethrown as IllegalStateException.
            return (RequestFactory) factoryMethod.invoke(null, type);
        } catch (Exception e) {
            throw new IllegalStateException("cannot look up request " + type + " in " + apiClass.getName(), e);
        }
    }

    public static void execute(Request request) {
        send(request, null);
    }

    static void send(final Request request, final RequestCallback callback) {
        if (request == null) {
            return;
        }
        // Read before queuing, on the caller's thread; a non-null body means the server is not
        // asked at all.
        final String cached = readCache(request);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                String failure = null;
                try {
                    String body = cached != null ? cached : call(request);
                    response = parse(request, body);
                    // Only answers fresh from the server are stored. Re-storing a cached body
                    // would reset its timestamp, so it would never expire while it keeps being
                    // read. Error codes are never stored.
                    if (cached == null && response.isSuccess()) {
                        writeCache(request, body);
                    }
                } catch (Exception e) {
                    // Any failure ends here: network error, a status other than 200, an unreadable
                    // envelope, or data that does not fit the result type. Its message, or a fixed
                    // fallback when it has none, goes to onFailure.
                    failure = e.getMessage() != null ? e.getMessage() : "网络连接失败，请检查网络";
                }
                deliver(request, callback, response, failure);
            }
        });
    }

    private static void deliver(final Request request, final RequestCallback callback,
                                final Response response, final String failure) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // A cancelled request gets nothing, not even complete(), so isCompleted stays
                // false for it.
                if (request.isCancelled()) {
                    return;
                }
                if (response != null) {
                    // The event is posted in addition to normal delivery: listeners and onSuccess
                    // still receive the 401 answer.
                    if (response.getCode() == CODE_TOKEN_EXPIRED) {
                        EventBus.getDefault().post(new TokenExpiredEvent());
                    }
                    // Listeners run even when there is no callback, and always before it, so the
                    // callback sees whatever they changed.
                    for (Request.ResponseListener listener : request.getResponseListeners()) {
                        listener.onResponse(response);
                    }
                    if (callback != null) {
                        callback.onSuccess(request, response);
                    }
                } else if (callback != null) {
                    callback.onFailure(request, failure);
                }
                // Runs last, only after an answer or a failure has been handed out.
                request.complete();
            }
        });
    }

    /** op_paths of the user and payment services go to the education API, the rest to the HYW API. */
    static String urlFor(Request request) {
        String op = request.getOpPath();
        // A prefix match, so for example "pay.order" goes to the education API and anything else
        // to the HYW API.
        if (op.startsWith("information.") || op.startsWith("pay.")) {
            return ApiEndpoints.getEducationApiUrl();
        }
        return ApiEndpoints.getHywApiUrl();
    }

    private static Map<String, Object> allParams(Request request) {
        // TreeMap sorts the keys, so equal parameters give the same body and cache key whatever
        // order they were put in. Request parameters are added second and override common ones.
        Map<String, Object> all = new TreeMap<>(COMMON_PARAMS);
        all.putAll(request.getParams());
        return all;
    }

    private static String encodeForm(Map<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object v = e.getValue();
            String s;
            // Null values are dropped, not sent as empty text or "null".
            if (v == null) {
                continue;
            } else if (v instanceof String || v instanceof Number || v instanceof Boolean) {
                s = String.valueOf(v);
            } else {
                // Lists, maps and objects travel as JSON text; for example {a=1, b=null, c=[1,2]}
                // encodes as a=1&c=%5B1%2C2%5D.
                s = JsonHp.getGson().toJson(v);
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(s, "UTF-8"));
        }
        return sb.toString();
    }

    private static String call(Request request) throws Exception {
        Map<String, Object> params = allParams(request);
        String url = urlFor(request);
        String body = null;
        String contentType = null;
        if (request.getMethod() == Request.Method.GET) {
            // GET has no body; the pairs go after "?", or after "&" when the base URL already has
            // a query.
            url = url + (url.contains("?") ? "&" : "?") + encodeForm(params);
        } else if (request.getMethod() == Request.Method.JSON) {
            // The merged map is sent as one JSON object, so values keep their JSON types instead
            // of becoming text.
            body = JsonHp.getGson().toJson(params);
            contentType = "application/json; charset=UTF-8";
        } else {
            body = encodeForm(params);
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // The header is left out only when access_token is null.
            String token = OauthApplicationLike.getToken().access_token;
            if (token != null) {
                conn.setRequestProperty("Authorization", "bearer " + token);
            }
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Only 200 counts as an answer. Any other status, 401 included, becomes a failure, so
            // CODE_TOKEN_EXPIRED is only ever seen in the envelope code.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("服务器错误(" + status + ")");
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two reads stays intact.
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static Response parse(Request request, String body) throws Exception {
        JsonObject envelope;
        try {
            // The body must be a JSON object; an array, a bare value or malformed text is reported
            // as a parse failure instead of Gson's own exception.
            envelope = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Exception("数据解析失败");
        }
        // A missing code becomes -1, which is neither success nor 401.
        int code = envelope.has("code") ? envelope.get("code").getAsInt() : -1;
        String msg = envelope.has("msg") && !envelope.get("msg").isJsonNull() ? envelope.get("msg").getAsString() : "";
        Object data = null;
        JsonElement dataElement = envelope.get("data");
        // For example, an answer with code 500 keeps only its code and msg, and its data stays
        // null.
        if (code == 0 && dataElement != null && !dataElement.isJsonNull() && request.getResultType() != null) {
            try {
                data = JsonHp.getGson().fromJson(dataElement, request.getResultType());
            } catch (RuntimeException e) {
                throw new Exception("数据解析失败");
            }
        }
        return new Response(code, msg, data);
    }

    private static SharedPreferences cachePrefs() {
        // Null before init, which turns caching off: readCache and writeCache then do nothing.
        return appContext == null ? null : appContext.getSharedPreferences("request_cache", Context.MODE_PRIVATE);
    }

    private static String cacheKey(Request request) {
        // Built from the URL, the sorted parameters as JSON and the user id, so different users or
        // parameter sets never share an entry; the time is stored under key + "@time".
        return urlFor(request) + "?" + JsonHp.getGson().toJson(allParams(request)) + "#" + OauthApplicationLike.getUserId();
    }

    private static String readCache(Request request) {
        CacheConfig config = request.getCacheConfig();
        SharedPreferences prefs = cachePrefs();
        if (config == null || prefs == null) {
            return null;
        }
        String key = cacheKey(request);
        // A missing entry reads as time 0 and so counts as stale. With maxAgeSeconds 60, an entry
        // written 59 s ago is returned and one written 61 s ago is not.
        long time = prefs.getLong(key + "@time", 0);
        if (System.currentTimeMillis() - time > config.getMaxAgeSeconds() * 1000L) {
            return null;
        }
        return prefs.getString(key, null);
    }

    private static void writeCache(Request request, String body) {
        SharedPreferences prefs = cachePrefs();
        if (request.getCacheConfig() == null || prefs == null) {
            return;
        }
        String key = cacheKey(request);
        // Body and time are written in one edit, so they change together.
        prefs.edit().putString(key, body).putLong(key + "@time", System.currentTimeMillis()).apply();
    }
}
