/*
 * Maps a request id to a builder and stamps the built request with that id.
 */
package zhl.common.request;

/**
 * Builds the request of one id. Subclasses are the request builders; the static create looks an id
 * up in the API registered with RequestManager.registerApi.
 */
public abstract class RequestFactory {
    public abstract Request createRequest(Object... args);

    /** Returns null for an id the registered API does not know. */
    public static Request create(int type, Object... args) {
        // Throws IllegalStateException instead of returning null when registerApi was never
        // called.
        RequestFactory factory = RequestManager.getFactory(type);
        if (factory == null) {
            return null;
        }
        Request request = factory.createRequest(args);
        // A builder may return null; then nothing is stamped and null is passed on.
        if (request != null) {
            request.setType(type);
        }
        return request;
    }
}
