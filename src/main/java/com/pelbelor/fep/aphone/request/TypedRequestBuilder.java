/*
 * Builds Request objects that carry their parameters, the HTTP method and the type the reply's
 * data is parsed into. Each build method differs only in the method it picks, and the callers put
 * "op_path" into the parameters themselves.
 */
package com.pelbelor.fep.aphone.request;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import zhl.common.request.Request;

/**
 * Builds a request from its parameters (with "op_path"); its answer's data is parsed into T.
 */
public class TypedRequestBuilder<T> {
    /**
     * A TypeToken keeps generic arguments, e.g. List<CourseEntity>, which a Class cannot hold; a
     * plain Class is enough for a single entity.
     */
    private final Type type;

    public TypedRequestBuilder(TypeToken<T> typeToken) {
        this.type = typeToken.getType();
    }

    public TypedRequestBuilder(Class<T> clazz) {
        this.type = clazz;
    }

    /** Sent as a form POST. */
    public Request buildRequest(Map<String, Object> params) {
        return new Request(params, Request.Method.POST, type);
    }

    /** Sent as a form POST. */
    public Request buildPostRequest(Map<String, Object> params) {
        return new Request(params, Request.Method.POST, type);
    }

    /** Sent as a GET, the parameters in the query. */
    public Request buildGetRequest(Map<String, Object> params) {
        return new Request(params, Request.Method.GET, type);
    }

    /** Sent as a POST of one JSON object, for parameters that are lists or objects. */
    public Request buildJsonRequest(Map<String, Object> params) {
        return new Request(params, Request.Method.JSON, type);
    }
}
