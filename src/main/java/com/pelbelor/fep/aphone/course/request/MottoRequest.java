/*
 * Fetches a unit list for an explicit grade, volume and type, adding exercise type and book type
 * from the current user info. On success it tags every catalog entry under each course in
 * course_info with the requested type. Unlike the other course listeners here, it sets no
 * course_id. createRequest maps three varargs to grade, volume and type, in that order.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.UnitListEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

import java.util.HashMap;
import java.util.Map;

public class MottoRequest extends RequestFactory {

    /**
     * grade_id and volume come from the caller rather than from the user info, so a grade other
     * than the user's own can be requested.
     */
    public static Request getMotto(final int grade_id, final int volume, final int type) {
        Map<String, Object> p = new HashMap<>();
        p.put("grade_id", grade_id);
        p.put("volume", volume);
        p.put("type", type);
        p.put("op_path", "course.inner.getmotto");
        p.put("exercise_type", OwnApplicationLike.getUserInfo().exercise_type);
        p.put("book_type", OwnApplicationLike.getUserInfo().book_type);
        TypeToken<UnitListEntity> t = new TypeToken<UnitListEntity>() {
        };
        Request request = new TypedRequestBuilder<UnitListEntity>(t).buildRequest(p);
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // tag every catalog entry with the requested type
                if (response.isSuccess()) {
                    UnitListEntity listEntity = (UnitListEntity) response.getData();
                    // Null data, a null course_info or an empty list all skip tagging; courses
                    // with no catalog list are skipped one at a time.
                    if (listEntity != null && listEntity.course_info!=null && listEntity.course_info.size()>0){
                        for (int i = 0; i<listEntity.course_info.size(); i++){
                            CourseEntity entity = listEntity.course_info.get(i);
                            if (entity.course_catalog_list != null && entity.course_catalog_list.size()>0){
                                for (int j = 0; j<entity.course_catalog_list.size(); j++){
                                    // For example, calling with type 4 leaves every catalog entry
                                    // of every returned course with course_type 4, overwriting the
                                    // server's value.
                                    entity.course_catalog_list.get(j).course_type = type;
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
        return getMotto((int)qs[0], (int)qs[1], (int)qs[2]);
    }
}
