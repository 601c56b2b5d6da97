/*
 * Builds the request for the periods of one lesson, sending lessonId as lesson_id and parsing the
 * reply as a List<OutwardPeriodEntity>; no listener post-processes the result.
 */
package com.pelbelor.fep.aphone.request.outward;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.outward.OutwardPeriodEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class PeriodDataRequest extends RequestFactory {

    public static Request getPeriodData(int lessonId) {
        Map<String, Object> params = new HashMap<>();
        params.put("lesson_id", lessonId);
        params.put("op_path", "course.extend.getperioddata");
        TypeToken<List<OutwardPeriodEntity>> typeToken = new TypeToken<List<OutwardPeriodEntity>>() {

        };
        TypedRequestBuilder<List<OutwardPeriodEntity>> builder = new TypedRequestBuilder<>(typeToken);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // The lesson id arrives boxed in args[0] and is unboxed before the static builder is
        // called; getPeriodData gives the same Request without needing an instance.
        return getPeriodData(((Integer) args[0]).intValue());
    }
}
