/*
 * Sends one period's answers for an outward lesson by copying fields of an OutwardQSubmitEntity
 * one-to-one into request params; the reply is parsed as an Integer.
 */
package com.pelbelor.fep.aphone.request.outward;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.outward.OutwardQSubmitEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class SubmitPeriodResultRequest extends RequestFactory {

    public static Request submitPeriodResult(OutwardQSubmitEntity entity) {
        Map<String, Object> params = new HashMap<>();
        // Each field goes out under its own name, and only the fields put here are sent.
        params.put("lesson_id", entity.lesson_id);
        params.put("period_id", entity.period_id);
        params.put("question_guids", entity.question_guids);
        params.put("if_right", entity.if_right);
        params.put("remark", entity.remark);
        params.put("star", entity.star);
        params.put("op_path", "course.extend.submitperiodresult");
        TypeToken<Integer> typeToken = new TypeToken<Integer>() {

        };
        TypedRequestBuilder<Integer> builder = new TypedRequestBuilder<>(typeToken);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // args[0] must be the OutwardQSubmitEntity.
        return submitPeriodResult((OutwardQSubmitEntity) args[0]);
    }
}
