/*
 * Builds a request that submits a test catalog for a course, with the reply decoded into a
 * CourseTestRecordEntity.
 */
package com.pelbelor.fep.aphone.course.request;

import com.pelbelor.fep.aphone.entity.course.CourseTestRecordEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class SubmitTestCatalogRequest extends RequestFactory {

    public Request submitTestCatalog(int course_id, int course_catalog_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("course_id", course_id);
        p.put("course_catalog_id", course_catalog_id);
        p.put("op_path", "course.qlcourse.submittestcatalog");
        // The builder is given the Class rather than a TypeToken. This is enough for a non-generic
        // result, but a List result would lose its element type this way.
        return new TypedRequestBuilder<CourseTestRecordEntity>(CourseTestRecordEntity.class).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Arguments are course id, then catalog id, both as boxed Integers.
        return submitTestCatalog((int) qs[0], (int) qs[1]);
    }
}
