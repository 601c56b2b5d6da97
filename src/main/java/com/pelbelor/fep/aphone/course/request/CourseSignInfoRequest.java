/*
 * Builds the request for the current user's weekly sign-in summary and parses the reply into a
 * CourseSignEntity. The static getCourseSignInfo does the work, and createRequest lets
 * RequestFactory callers build the same request without arguments.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseSignEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 本周签到
 */
public class CourseSignInfoRequest extends RequestFactory {

    /**
     * Sends no parameters besides op_path. The reply holds the week's sign list, Monday first,
     * today's study minutes and the total sign days.
     */
    public static Request getCourseSignInfo() {
        Map<String, Object> p = new HashMap<>();
        p.put("op_path", "course.qlcourse.getusersigninfo");
        // The anonymous subclass keeps the generic type at runtime, so the reply can be parsed as
        // CourseSignEntity.
        TypeToken<CourseSignEntity> t = new TypeToken<CourseSignEntity>() {
        };
        return new TypedRequestBuilder<CourseSignEntity>(t).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Any arguments passed to createRequest are ignored.
        return getCourseSignInfo();
    }
}
