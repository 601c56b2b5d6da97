/*
 * Builds a GET request for the ad configuration of a given type, scoped by the current user's
 * grade and volume, and decodes a list of CourseAdEntity.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.entity.course.CourseAdEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @function 广告
 */
public class CourseAdRequest extends RequestFactory {
    /**
     * TYPE_FOUR and TYPE_FIVE are the named type values this class offers. getCourseAds sends
     * whatever int it receives without checking it against them.
     */
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;

    public static Request getCourseAds(int type) {
        Map<String, Object> p = new HashMap<>();
        p.put("grade_id", OwnApplicationLike.getUserInfo().grade_id);
        p.put("volume", OwnApplicationLike.getUserInfo().volume);
        p.put("type", type);
        p.put("op_path", "resource.app.getadconfig");
        TypeToken<List<CourseAdEntity>> t = new TypeToken<List<CourseAdEntity>>() {
        };
        // The diamond infers the builder's result type from the token t.
        return new TypedRequestBuilder<>(t).buildGetRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        return getCourseAds((int) qs[0]);
    }
}
