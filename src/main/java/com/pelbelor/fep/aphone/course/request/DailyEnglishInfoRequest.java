/*
 * Builds a parameterless GET request for daily English info, decoded into one DailyEnglishEntity;
 * op_path is the only entry sent.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class DailyEnglishInfoRequest extends RequestFactory {

    public static Request getDailyEnglishInfo() {
        Map<String, Object> p = new HashMap<>();
        p.put("op_path", "course.dailyenglish.getqldailyenglishinfo");
        // The token is written as an anonymous subclass, as Gson's TypeToken requires, even though
        // the target type is not generic.
        TypeToken<DailyEnglishEntity> type = new TypeToken<DailyEnglishEntity>() {
        };
        return new TypedRequestBuilder<DailyEnglishEntity>(type).buildGetRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Any arguments passed to createRequest are ignored.
        return getDailyEnglishInfo();
    }
}
