/*
 * Builds the server request for one course catalog entry, both as a static helper and through
 * createRequest, the RequestFactory entry point.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 目录详情
 */
public class CatalogInfoRequest extends RequestFactory {

    /**
     * Fetches one catalog entry by id, parsed as a single CourseCatalogEntity.
     */
    public static Request getCatalogInfo(int catalog_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("catalog_id", catalog_id);
        p.put("op_path", "course.inner.getcatalogbyid");
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the reply can be
        // parsed into CourseCatalogEntity.
        TypeToken<CourseCatalogEntity> t = new TypeToken<CourseCatalogEntity>() {
        };
        return new TypedRequestBuilder<CourseCatalogEntity>(t).buildRequest(p);
    }

    /**
     * The cast unboxes qs[0]; a missing, null or non-Integer argument throws at runtime.
     */
    @Override
    public Request createRequest(Object... qs) {
        // Expects one Integer: the catalog id.
        return getCatalogInfo((int) qs[0]);
    }
}
