/*
 * Builds the sign-in request sent after a catalog's consolidation check is passed; it is keyed
 * only by the catalog id, and the reply is parsed as a CourseSignResultEntity.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseSignResultEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 巩固检测通过后签到
 */
public class CatalogSignRequest extends RequestFactory {

    /**
     * Signs today in for a passed catalog. The reply is the sign record and the certificate of
     * the level.
     */
    public static Request signCatalog(int catalog_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("catalog_id", catalog_id);
        p.put("op_path", "course.qlcourse.signcatalog");
        // The anonymous TypeToken keeps the reply type at runtime, so the reply can be parsed into
        // CourseSignResultEntity.
        TypeToken<CourseSignResultEntity> t = new TypeToken<CourseSignResultEntity>() {
        };
        return new TypedRequestBuilder<CourseSignResultEntity>(t).buildRequest(p);
    }

    /**
     * The cast unboxes qs[0]; a missing, null or non-Integer argument throws at runtime.
     */
    @Override
    public Request createRequest(Object... qs) {
        // Expects one Integer: the catalog id.
        return signCatalog((int) qs[0]);
    }
}
