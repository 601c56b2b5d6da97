/*
 * Fetches series lessons for the current user's grade and volume and a given type. On success it
 * walks three levels: the series, the courses in each series' course_info, and each course's
 * catalog list. It copies the series' own series_type and the course's course_id into every
 * catalog entry. Null or empty lists at any level are skipped. createRequest takes only the type.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @function 系列课程
 */
public class CourseSeriesRequest extends RequestFactory {

    /**
     * type is only sent to the server; the listener never reads it.
     */
    public static Request getSeriesLessons(final int type) {
        Map<String, Object> p = new HashMap<>();
        p.put("grade_id", OwnApplicationLike.getUserInfo().grade_id);
        p.put("volume", OwnApplicationLike.getUserInfo().volume);
        p.put("type", type);
        p.put("op_path", "course.inner.getserieslesson");
        TypeToken<List<CourseSerieEntity>> t = new TypeToken<List<CourseSerieEntity>>() {
        };
        Request request = new TypedRequestBuilder<List<CourseSerieEntity>>(t).buildRequest(p);
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // copy the series type and course id down to every catalog entry
                if (response.isSuccess()) {
                    List<CourseSerieEntity> courseSeries = (List<CourseSerieEntity>) response.getData();
                    if (courseSeries != null && courseSeries.size() > 0) {
                        for (int i = 0; i < courseSeries.size(); i++) {
                            CourseSerieEntity entity = courseSeries.get(i);
                            if (entity.course_info != null && entity.course_info.size() > 0) {
                                for (int j = 0; j < entity.course_info.size(); j++) {
                                    CourseEntity courseEntity = entity.course_info.get(j);
                                    if (courseEntity.course_catalog_list != null && courseEntity.course_catalog_list.size() > 0) {
                                        for (int k = 0; k < courseEntity.course_catalog_list.size(); k++) {
                                            // The tag comes from the series, not from the request.
                                            // A series with series_type 3, fetched with type 1,
                                            // still marks its entries 3.
                                            courseEntity.course_catalog_list.get(k).course_type = entity.series_type;
                                            // Each entry gets the id of the course that directly
                                            // contains it, so entries under different courses in
                                            // one series keep different course ids.
                                            courseEntity.course_catalog_list.get(k).course_id = courseEntity.course_id;
                                        }
                                    }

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
        return getSeriesLessons((int) qs[0]);
    }
}
