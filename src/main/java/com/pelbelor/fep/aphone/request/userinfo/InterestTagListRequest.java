/*
 * Builds the request for the user's interest tag list, parsed as a List<HobbyTagEntity>, with no
 * params beyond op_path.
 */
package com.pelbelor.fep.aphone.request.userinfo;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.me.HobbyTagEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class InterestTagListRequest extends RequestFactory {

    public static Request getInterestTagList() {
        Map<String, Object> params = new HashMap<>();
        params.put("op_path", "information.userinfo.getuserinteresttaglist");
        // A TypeToken is used here, unlike the add-tag request's class literal, because the list's
        // element type would otherwise be erased.
        TypeToken<List<HobbyTagEntity>> typeToken = new TypeToken<List<HobbyTagEntity>>() {
        };
        TypedRequestBuilder<List<HobbyTagEntity>> builder = new TypedRequestBuilder<>(
                typeToken);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        return getInterestTagList();
    }
}
