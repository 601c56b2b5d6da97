/*
 * Builds a request for a user dub record, looked up by dub id and decoded into a UserDubEntity,
 * with no response listener attached.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.dubbing.UserDubEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class UserDubRecordRequest extends RequestFactory {

    public Request getUserDubRecord(int dub_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("dub_id", dub_id);
        p.put("op_path", "course.dub.getdubrecordbydubid");
        TypeToken<UserDubEntity> type = new TypeToken<UserDubEntity>() {
        };
        return new TypedRequestBuilder<UserDubEntity>(type).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // qs[0] is the dub id and must be a boxed Integer, or the cast throws.
        return getUserDubRecord((int) qs[0]);
    }
}
