/*
 * Builds the request that fetches the user's membership info from the pay.migu operation and
 * parses it as a single MiGuMemberInfo. op_path is its only param, it has no response listener,
 * and createRequest ignores its arguments.
 */
package com.pelbelor.fep.aphone.request.userinfo;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.me.MiGuMemberInfo;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class MiGuMemberInfoRequest extends RequestFactory {

    public static Request getMiGuMemberInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("op_path", "pay.migu.getmigumemberinfo");
        TypeToken<MiGuMemberInfo> typeToken = new TypeToken<MiGuMemberInfo>() {
        };
        TypedRequestBuilder<MiGuMemberInfo> builder = new TypedRequestBuilder<>(
                typeToken);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // Each call builds a new Request.
        return getMiGuMemberInfo();
    }
}
