/*
 * Fetches the course list for one course type, filtered by the current user's grade, volume,
 * exercise type and book type. On success it walks each course's course_catalog_list and copies
 * the requested type and that course's course_id into every catalog entry, so each entry carries
 * its own course id and type. courseType is final because the listener captures it.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @function 根据课程分类返回课程目录数据
 */
public class CourseByTypeRequest extends RequestFactory {

    public static Request getCoursesByType(final int courseType) {
        Map<String, Object> p = new HashMap<>();
        p.put("grade_id", OwnApplicationLike.getUserInfo().grade_id);
        p.put("volume", OwnApplicationLike.getUserInfo().volume);
        p.put("type", courseType);
        p.put("op_path", "course.inner.getcoursebytype");
        // User info is read when the request is built, not when it is sent, so a later change to
        // the user's settings needs a new request.
        p.put("exercise_type", OwnApplicationLike.getUserInfo().exercise_type);
        p.put("book_type", OwnApplicationLike.getUserInfo().book_type);
        TypeToken<List<CourseEntity>> t = new TypeToken<List<CourseEntity>>() {
        };
        Request request = new TypedRequestBuilder<List<CourseEntity>>(t).buildRequest(p);
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // copy course type and course id down to every catalog entry
                if (response.isSuccess()) {
                    List<CourseEntity> resources = (List<CourseEntity>) response.getData();
                    if (resources != null && resources.size() > 0) {
                        for (int i = 0; i < resources.size(); i++) {
                            CourseEntity entity = resources.get(i);
                            // Courses with a null or empty catalog list are skipped; every entry
                            // of the others is tagged.
                            if (entity.course_catalog_list != null && entity.course_catalog_list.size() > 0) {
                                for (int j = 0; j < entity.course_catalog_list.size(); j++) {
                                    entity.course_catalog_list.get(j).course_type = courseType;
                                    // For example, course 7 with three catalog entries, requested
                                    // with type 2, ends with all three entries holding course_type
                                    // 2 and course_id 7, overwriting whatever the server sent.
                                    entity.course_catalog_list.get(j).course_id = entity.course_id;
                                }
                            }

                        }
                    }
                }
            }
        });
        return request;
    }

    @Override
    public Request createRequest(Object... qs) {
        // Only qs[0] is read, as the course type; any extra arguments are ignored.
        return getCoursesByType((int) qs[0]);
    }
}
