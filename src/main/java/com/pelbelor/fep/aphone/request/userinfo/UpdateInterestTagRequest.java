/*
 * Builds the request that updates the user's interest tags, sending tagIds unchanged as one string
 * under tag_ids. The reply is parsed as a plain Object, so callers get no typed result.
 */
package com.pelbelor.fep.aphone.request.userinfo;

import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class UpdateInterestTagRequest extends RequestFactory {

    public static Request updateInterestTag(String tagIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("tag_ids", tagIds);
        params.put("op_path", "information.userinfo.updateuserinteresttag");
        TypedRequestBuilder<Object> builder = new TypedRequestBuilder<>(
                Object.class);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // args[0] must be the String of tag ids.
        return updateInterestTag((String) args[0]);
    }

}
