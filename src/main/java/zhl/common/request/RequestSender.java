/*
 * A thin entry point to RequestManager.send; without a callback, the request's listeners still run
 * and only the callback step is skipped.
 */
package zhl.common.request;

/**
 * Sends a request outside any screen: its answer is not tied to an activity's or fragment's life.
 */
public class RequestSender {
    public static void send(Request request) {
        RequestManager.send(request, null);
    }

    public static void send(Request request, RequestCallback callback) {
        RequestManager.send(request, callback);
    }
}
