package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishEntity;
import com.pelbelor.fep.aphone.course.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestCreator;

import java.util.HashMap;
import java.util.Map;

public class DailyEnglishInfoRequest extends RequestCreator {

    /**
     * Sends no parameters besides op_path. Sent as a GET.
     */
    public static Request getDailyEnglishInfo() {
        Map<String, Object> p = new HashMap<>();
        p.put("op_path", "course.dailyenglish.getqldailyenglishinfo");
        TypeToken<DailyEnglishEntity> type = new TypeToken<DailyEnglishEntity>() {
        };
        return (Request) new TypedRequestBuilder<DailyEnglishEntity>(type).buildGetRequest(p);
    }

    @Override
    public Request invoke(Object... qs) {
        // Any arguments passed to invoke are ignored.
        return getDailyEnglishInfo();
    }
}
