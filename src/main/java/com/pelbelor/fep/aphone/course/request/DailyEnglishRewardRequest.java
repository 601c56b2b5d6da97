/*
 * Builds a POST request that claims the reward for one daily English record, decoded as a
 * CourseGoldEntity. Its listener calls UserInfoNotifier.notifyGoldEarned with the amount whenever
 * a successful reply carries positive gold.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import com.pelbelor.fep.aphone.util.UserInfoNotifier;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

import java.util.HashMap;
import java.util.Map;

public class DailyEnglishRewardRequest extends RequestFactory {

    public Request claimDailyEnglishReward(int recordId) {
        Map<String, Object> p = new HashMap<>();
        p.put("record_id", recordId);
        p.put("op_path", "course.dailyenglish.getqldailyenglishreward");
        TypeToken<CourseGoldEntity> type = new TypeToken<CourseGoldEntity>() {
        };
        Request request = new TypedRequestBuilder<CourseGoldEntity>(type).buildPostRequest(p);
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // report any gold that was earned
                if (response.isSuccess()) {
                    CourseGoldEntity entity = (CourseGoldEntity) response.getData();
                    // For example, gold 15 sends a notification for 15, while gold 0, negative
                    // gold or null data sends nothing.
                    if (entity != null && entity.gold > 0) {
                        UserInfoNotifier.notifyGoldEarned(entity.gold);
                    }
                }
            }
        });
        return request;
    }

    @Override
    public Request createRequest(Object... qs) {
        // qs[0] is the record id, as a boxed Integer.
        return claimDailyEnglishReward((int) qs[0]);
    }
}
