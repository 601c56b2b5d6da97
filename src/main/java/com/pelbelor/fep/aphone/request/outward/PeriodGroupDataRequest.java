/*
 * Builds the request for the groups of one period within a lesson and, once the response arrives,
 * stamps each returned group with the period id that was asked for. The anonymous listener
 * captures the ids, which is why both parameters are final.
 */
package com.pelbelor.fep.aphone.request.outward;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.outward.OutwardPeriodGroupEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

public class PeriodGroupDataRequest extends RequestFactory {

    public static Request getPeriodGroupData(final int lessonId, final int periodId) {
        Map<String, Object> params = new HashMap<>();
        params.put("lesson_id", lessonId);
        params.put("period_id", periodId);
        params.put("op_path", "course.extend.getgroupdata");
        TypeToken<List<OutwardPeriodGroupEntity>> typeToken = new TypeToken<List<OutwardPeriodGroupEntity>>() {

        };
        TypedRequestBuilder<List<OutwardPeriodGroupEntity>> builder = new TypedRequestBuilder<>(typeToken);
        Request request = builder.buildRequest(params);
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // Only the data is checked, not isSuccess, so any response whose data parsed to a
                // list gets its groups tagged.
                if (response.getData() != null) {
                    // tag every returned group with the requested period
                    List<OutwardPeriodGroupEntity> datas = (List<OutwardPeriodGroupEntity>) response.getData();
                    for (OutwardPeriodGroupEntity periodGroup : datas) {
                        // For getPeriodGroupData(3, 7), every group in the reply ends up with
                        // period_id 7, whatever the server sent in that field.
                        periodGroup.period_id = periodId;
                    }
                }
            }
        });
        return request;
    }

    @Override
    public Request createRequest(Object... args) {
        return getPeriodGroupData(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue());
    }
}
