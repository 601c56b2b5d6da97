/*
 * An immutable result built by RequestManager.parse. data is non-null only when the code is 0, the
 * envelope had data and the request named a result type. Callers cast it to that type.
 */
package zhl.common.request;

/**
 * One answer of the API server: the envelope's code and message, and its data parsed into the
 * type the request's builder names. Code 0 is success.
 */
public class Response {
    private final int code;
    private final String message;
    private final Object data;

    public Response(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
