/*
 * Builds the request that fetches the user's extra course permissions from the pay.qlmember
 * operation and parses the reply as a list of CourseExtraPermissionEntity. It sends no params
 * besides op_path and adds no response listener.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseExtraPermissionEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class CourseExtraPermissionRequest extends RequestFactory {
    public Request getCourseExtraPermissions() {
        Map<String, Object> params = new HashMap<>();
        params.put("op_path", "pay.qlmember.getusercoursepermission");
        // The anonymous TypeToken subclass keeps the full List<CourseExtraPermissionEntity> type
        // at runtime, which a plain class literal would erase to List.
        TypeToken<List<CourseExtraPermissionEntity>> typeToken = new TypeToken<List<CourseExtraPermissionEntity>>() {
        };
        TypedRequestBuilder<List<CourseExtraPermissionEntity>> builder = new TypedRequestBuilder<>(
                typeToken);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        return getCourseExtraPermissions();
    }
}
