/*
 * Builds the request for the user's recent courses under the course.qlcourse operation. Unlike the
 * other course requests, the reply is parsed as a List<CourseCatalogEntity>, meaning catalog
 * entries rather than courses, and no listener fills them in.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class RecentCourseRequest extends RequestFactory {
    public Request getRecentCourses() {
        Map<String, Object> params = new HashMap<>();
        params.put("op_path", "course.qlcourse.getuserrecentcourse");
        TypeToken<List<CourseCatalogEntity>> typeToken = new TypeToken<List<CourseCatalogEntity>>() {
        };
        TypedRequestBuilder<List<CourseCatalogEntity>> builder = new TypedRequestBuilder<>(
                typeToken);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // Arguments are ignored.
        return getRecentCourses();
    }
}
