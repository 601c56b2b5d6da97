/*
 * Builds the request that adds an interest tag with the given name and parses the reply as one
 * HobbyTagEntity. Because that type has no generic parameters, a class literal is passed instead
 * of a TypeToken.
 */
package com.pelbelor.fep.aphone.request.userinfo;

import com.pelbelor.fep.aphone.entity.me.HobbyTagEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class AddInterestTagRequest extends RequestFactory {

    public static Request addInterestTag(String tagName) {
        Map<String, Object> params = new HashMap<>();
        params.put("tag_name", tagName);
        params.put("op_path", "information.userinfo.addinteresttag");
        TypedRequestBuilder<HobbyTagEntity> builder = new TypedRequestBuilder<>(
                HobbyTagEntity.class);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // args[0] must be the tag name as a String.
        return addInterestTag((String) args[0]);
    }

}
