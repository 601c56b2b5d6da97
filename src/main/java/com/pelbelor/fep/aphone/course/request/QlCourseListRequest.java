/*
 * Builds the request for the user's ql course list, parsed as a List<CourseEntity>. On a
 * successful response, a listener walks every course and copies its course_type and course_id onto
 * each entry of its course_catalog_list. It follows the same pattern as the current-course
 * request, but over a list.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

public class QlCourseListRequest extends RequestFactory {
    public Request getQlCourseList() {
        Map<String, Object> params = new HashMap<>();
        params.put("op_path", "course.inner.getuserqlcourselist");
        TypeToken<List<CourseEntity>> typeToken = new TypeToken<List<CourseEntity>>() {
        };
        TypedRequestBuilder<List<CourseEntity>> builder = new TypedRequestBuilder<>(
                typeToken);
        Request request = builder.buildRequest(params);
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                if (response.isSuccess()) {
                    // The unchecked cast matches the List<CourseEntity> TypeToken given to the
                    // builder; generics are erased, so the cast cannot be checked at runtime.
                    List<CourseEntity> courseEntities = (List<CourseEntity>) response.getData();
                    for (int i = 0; i < courseEntities.size(); i++) {
                        CourseEntity courseEntity = courseEntities.get(i);
                        // copy each course's type and id onto its catalogs
                        if (courseEntity.course_catalog_list != null && courseEntity.course_catalog_list.size() > 0) {
                            // The inner index j runs over one course's catalogs while i runs over
                            // the courses, so a catalog only ever receives values from the course
                            // that holds it.
                            for (int j = 0; j < courseEntity.course_catalog_list.size(); j++) {
                                courseEntity.course_catalog_list.get(j).course_type = courseEntity.course_type;
                                courseEntity.course_catalog_list.get(j).course_id = courseEntity.course_id;
                            }
                        }
                    }
                }

            }
        });
        return request;
    }

    @Override
    public Request createRequest(Object... args) {
        return getQlCourseList();
    }
}
