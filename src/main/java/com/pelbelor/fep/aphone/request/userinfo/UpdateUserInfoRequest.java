/*
 * Builds request 15, which changes one field of the user's profile on the server and parses the
 * reply into a UserEntity. The request can be built by calling updateUserInfo directly, or through
 * createRequest with three String args.
 */
package com.pelbelor.fep.aphone.request.userinfo;

import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class UpdateUserInfoRequest extends RequestFactory {

    /**
     * Changes one field of the user's info, e.g. "birthday" with the date in seconds. The reply is
     * the whole updated user.
     */
    public static Request updateUserInfo(String field, String value, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("field", field);
        params.put("value", value);
        // The password goes in with each change, so the caller has to have it at hand.
        params.put("password", password);
        params.put("op_path", "information.userinfo.updateuserinfo");
        TypedRequestBuilder<UserEntity> builder = new TypedRequestBuilder<>(
                UserEntity.class);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // args are the field name, the new value and the password, all Strings.
        return updateUserInfo((String) args[0], (String) args[1], (String) args[2]);
    }
}
