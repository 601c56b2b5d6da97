/*
 * Builds a request for a user count tied to one test course, decoded as a CountEntity, with the
 * course id as its only parameter.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CountEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class TestCourseUserCountRequest extends RequestFactory {

    public Request getTestCourseUserCount(int course_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("course_id", course_id);
        p.put("op_path", "course.qlcourse.gettestcouresusercount");
        TypeToken<CountEntity> type = new TypeToken<CountEntity>() {
        };
        return new TypedRequestBuilder<CountEntity>(type).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // qs[0], a boxed Integer, is the course id; any extra arguments are ignored.
        return getTestCourseUserCount((int) qs[0]);
    }
}
