/*
 * Builds the request that submits a user's daily-English result for one resource and returns the
 * gold earned as a CourseGoldEntity. The fields are copied one by one from
 * DailyEnglishUserResultEntity, so a field added there is not sent until it is also added here.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 提交每日英语结果
 */
public class SubmitDailyEnglishRequest extends RequestFactory {

    /**
     * The result's fields are copied into the body; remark is a list, so the body is JSON. The
     * reply is the gold earned by the result.
     */
    public static Request submitDailyEnglish(int resource_id, DailyEnglishUserResultEntity result) {
        Map<String, Object> p = new HashMap<>();
        p.put("resource_id", resource_id);
        // result must not be null: its fields are read directly, so a null result throws
        // NullPointerException before any request is built.
        p.put("score", result.score);
        p.put("audio_url", result.audio_url);
        p.put("audio_span_time", result.audio_span_time);
        p.put("audio_result_json", result.audio_result_json);
        p.put("remark", result.remark);
        p.put("op_path", "course.dailyenglish.submitqldailyenglishresult");
        TypeToken<CourseGoldEntity> t = new TypeToken<CourseGoldEntity>() {
        };
        return new TypedRequestBuilder<CourseGoldEntity>(t).buildJsonRequest(p);
    }

    /**
     * The second argument must be a DailyEnglishUserResultEntity, or the cast throws
     * ClassCastException.
     */
    @Override
    public Request createRequest(Object... qs) {
        // Expects the resource id, then the user's result.
        return submitDailyEnglish((int) qs[0], (DailyEnglishUserResultEntity) qs[1]);
    }
}
