/*
 * Builds the request for one spoken lesson's sentences and parses the reply into an ArrayList of
 * LessonSentenceEntity. Callers can use the static method directly, or go through createRequest,
 * which takes the lesson id from its varargs.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.spoken.LessonSentenceEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @function 口语关卡句子
 */
public class LessonSentenceRequest extends RequestFactory {

    /**
     * Fetches the sentences of one spoken lesson. The reply is parsed as an ArrayList, which is
     * what the caller casts to.
     */
    public static Request getLessonSentences(int lesson_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("lesson_id", lesson_id);
        p.put("op_path", "course.spoken.getlessonsentences");
        // The token names ArrayList rather than List, so the parsed value has that concrete type,
        // which is what callers cast to.
        TypeToken<ArrayList<LessonSentenceEntity>> t = new TypeToken<ArrayList<LessonSentenceEntity>>() {
        };
        return new TypedRequestBuilder<ArrayList<LessonSentenceEntity>>(t).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Expects one Integer: the lesson id.
        return getLessonSentences((int) qs[0]);
    }
}
