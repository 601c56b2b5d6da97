/*
 * The outcome interface that RequestManager.deliver calls after the request's listeners, and only
 * if the request was not cancelled.
 */
package zhl.common.request;

/**
 * Receives a request's answer on the main thread. An answer from the server, successful or not
 * (see {@link Response#isSuccess()}), reaches onSuccess; a request that got no answer (network
 * or HTTP failure, unreadable reply) reaches onFailure with the reason.
 */
public interface RequestCallback {
    void onSuccess(Request request, Response response);

    void onFailure(Request request, String message);
}
