/*
 * Builds a request for the test records of one course, decoded as a list of
 * CourseTestRecordEntity. No listener is attached, so the caller handles the reply as sent.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseTestRecordEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseTestRecordRequest extends RequestFactory {

    public static Request getCourseTestRecord(int course_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("course_id", course_id);
        p.put("op_path", "course.qlcourse.getcoursetestrecord");
        TypeToken<List<CourseTestRecordEntity>> _t = new TypeToken<List<CourseTestRecordEntity>>() {
        };
        return new TypedRequestBuilder<List<CourseTestRecordEntity>>(_t).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // qs[0] must be a boxed Integer course id. Any other type fails with ClassCastException,
        // and null fails with NullPointerException.
        return getCourseTestRecord((int) qs[0]);
    }
}
