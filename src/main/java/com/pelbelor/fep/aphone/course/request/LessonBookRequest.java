/*
 * Builds a request for one lesson by its id, decoded into a LessonBookEntity. No response listener
 * is attached, so the caller receives the entity as the server sent it.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.LessonBookEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 课程
 */
public class LessonBookRequest extends RequestFactory {

    public static Request getLessonById(int lesson_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("lesson_id", lesson_id);
        p.put("op_path", "course.inner.getlessonentitybyid");
        TypeToken<LessonBookEntity> t = new TypeToken<LessonBookEntity>() {
        };
        return new TypedRequestBuilder<LessonBookEntity>(t).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // A null or non-Integer first argument fails at the cast or on unboxing, before any
        // request is built.
        return getLessonById((int)qs[0]);
    }
}
