/*
 * Builds the request that toggles the user's praise on one daily-English record. The record id and
 * op_path are the only parameters, and createRequest unpacks the id from its varargs for generic
 * callers.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class DailyEnglishPraiseRequest extends RequestFactory {

    /**
     * Toggles the current user's praise on one daily-English result. The reply is left untyped.
     */
    public static Request praiseDailyEnglishRecord(int record_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("record_id", record_id);
        p.put("op_path", "course.dailyenglish.praiseqldailyenglishrecord");
        // With TypeToken<Object> no entity type is imposed on the reply.
        TypeToken<Object> type = new TypeToken<Object>() {
        };
        return new TypedRequestBuilder<Object>(type).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Expects one Integer: the record id.
        return praiseDailyEnglishRecord((int) qs[0]);
    }
}
