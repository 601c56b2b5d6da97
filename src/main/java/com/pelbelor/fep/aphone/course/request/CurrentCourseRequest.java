/*
 * Builds the request for the user's current course, parsed as one CourseEntity, and attaches a
 * listener that fills in fields of the course's catalogs from the course itself once a response
 * arrives. createRequest ignores its arguments and defers to getCurrentCourse, so each call yields
 * a fresh request with its own listener.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

public class CurrentCourseRequest extends RequestFactory {
    public Request getCurrentCourse() {
        Map<String, Object> params = new HashMap<>();
        params.put("op_path", "course.inner.getusercurrentcourse");
        TypeToken<CourseEntity> typeToken = new TypeToken<CourseEntity>() {
        };
        TypedRequestBuilder<CourseEntity> builder = new TypedRequestBuilder<>(
                typeToken);
        Request request = builder.buildRequest(params);
        // The listener edits the parsed entity in place and returns nothing, so the change shows
        // only through response.getData().
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // A success without data (no current course yet) is left as it came.
                if (response.isSuccess() && response.getData() != null) {
                    CourseEntity courseEntity = (CourseEntity) response.getData();
                    // copy the course's type and id onto each of its catalogs
                    if (courseEntity.course_catalog_list != null && courseEntity.course_catalog_list.size() > 0) {
                        // For example, a course with course_type 2, course_id 15 and three
                        // catalogs leaves all three catalogs with course_type 2 and course_id 15;
                        // a null or empty catalog list is skipped.
                        for (int i = 0; i < courseEntity.course_catalog_list.size(); i++) {
                            courseEntity.course_catalog_list.get(i).course_type = courseEntity.course_type;
                            courseEntity.course_catalog_list.get(i).course_id = courseEntity.course_id;
                        }
                    }
                }

            }
        });
        return request;
    }

    @Override
    public Request createRequest(Object... args) {
        return getCurrentCourse();
    }
}
