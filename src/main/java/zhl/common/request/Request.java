/*
 * Describes one API call and carries the state that RequestManager reads while delivering it.
 * RequestFactory.create builds the request and stamps its id with setType. RequestManager merges
 * these parameters with the common ones, uses op_path to choose the server and getResultType to
 * parse the data. Then, on the main thread, it runs the listeners, the callback and complete,
 * unless cancel was called first.
 */
package zhl.common.request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One call of the API server: its parameters (with "op_path"), how they travel, the type its data
 * is parsed into, and the listeners that see the answer before the caller's callback.
 */
public class Request {
    public enum Method {
        /** POST, application/x-www-form-urlencoded */
        POST,
        /** GET, the parameters in the query */
        GET,
        /** POST, the parameters as one JSON object */
        JSON
    }

    /** Sees the answer first and may change its data in place. */
    public interface ResponseListener {
        void onResponse(Response response);
    }

    /**
     * Kept by reference and not copied, so changes made later to the passed map are what gets
     * sent.
     */
    private final Map<String, Object> params;
    private final Method method;
    private final Type resultType;
    private final List<ResponseListener> responseListeners = new ArrayList<>();
    /**
     * Stays 0 unless RequestFactory.create sets it.
     */
    private int type;
    private CacheConfig cacheConfig;
    /**
     * Volatile, so a flag set on one thread is seen by RequestManager's delivery on the main
     * thread.
     */
    private volatile boolean cancelled;
    private volatile boolean completed;

    public Request(Map<String, Object> params, Method method, Type resultType) {
        this.params = params;
        this.method = method;
        this.resultType = resultType;
    }

    /** The request id it was created under (RequestFactory.create). */
    public int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    public String getOpPath() {
        Object op = params.get("op_path");
        // A request without op_path gives "", which RequestManager routes to the HYW API.
        return op == null ? "" : op.toString();
    }

    public Map<String, Object> getParams() {
        // A read-only view over the same map, so callers cannot add parameters through it.
        return Collections.unmodifiableMap(params);
    }

    public Method getMethod() {
        return method;
    }

    public Type getResultType() {
        return resultType;
    }

    public void addResponseListener(ResponseListener listener) {
        responseListeners.add(listener);
    }

    List<ResponseListener> getResponseListeners() {
        return responseListeners;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    /** Drops the answer: no listener or callback runs for it. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Marks the request finished: it is answered, and its screen no longer holds it. */
    public void complete() {
        completed = true;
    }

    public boolean isCompleted() {
        return completed;
    }
}
