/*
 * Builds a lookup of one app configuration entry by key name, with the reply parsed into a
 * SpokenConfigEntity.
 */
package com.pelbelor.fep.aphone.course.request;

import com.pelbelor.fep.aphone.entity.spoken.SpokenConfigEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 配置项
 */
public class ConfigValueRequest extends RequestFactory {

    /**
     * Looks one configuration value up by its key. The reply carries the key and its value.
     */
    public static Request getConfigValue(String key_name) {
        Map<String, Object> p = new HashMap<>();
        p.put("key_name", key_name);
        p.put("op_path", "resource.app.getconfigbykey");
        // A plain Class is enough here because SpokenConfigEntity is not generic, unlike the
        // TypeToken forms the catalog requests use.
        return new TypedRequestBuilder<SpokenConfigEntity>(SpokenConfigEntity.class).buildRequest(p);
    }

    /**
     * qs[0] is cast to String; a missing argument or one of another type throws at runtime.
     */
    @Override
    public Request createRequest(Object... qs) {
        // Expects one String: the key.
        return getConfigValue((String) qs[0]);
    }
}
