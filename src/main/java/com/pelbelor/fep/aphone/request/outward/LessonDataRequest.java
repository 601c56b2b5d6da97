/*
 * Builds the request that fetches the lesson list for a given source type and parses it as a
 * List<OutwardLessonEntity>; the type is sent unchanged as source_type.
 */
package com.pelbelor.fep.aphone.request.outward;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.outward.OutwardLessonEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

/**
 * @说明: 课程列表
 */
public class LessonDataRequest extends RequestFactory {

    public static Request getLessonData(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("source_type", type);
        params.put("op_path", "course.extend.getlessondata");
        TypeToken<List<OutwardLessonEntity>> typeToken = new TypeToken<List<OutwardLessonEntity>>() {

        };
        TypedRequestBuilder<List<OutwardLessonEntity>> builder = new TypedRequestBuilder<>(typeToken);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // Expects args[0] to be a boxed Integer; a null or another type throws
        // NullPointerException or ClassCastException before any request is built.
        return getLessonData(((Integer) args[0]).intValue());
    }
}
