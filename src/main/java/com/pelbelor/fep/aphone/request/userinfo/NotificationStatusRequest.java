/*
 * Builds request 203, which reports the notification switch; RequestFactory reaches it through
 * createRequest with one int argument. The reply's data is not parsed into any entity.
 */
package com.pelbelor.fep.aphone.request.userinfo;

import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

public class NotificationStatusRequest extends RequestFactory {

    /**
     * Tells the server whether the app may show notifications: 1 enabled, 0 disabled.
     */
    public static Request setNotificationStatus(int is_enable_notification) {
        Map<String, Object> params = new HashMap<>();
        params.put("is_enable_notification", is_enable_notification);
        params.put("op_path", "information.userinfo.setnotificationstatus");
        // The reply is typed only as Object; the caller reads nothing from it.
        TypedRequestBuilder<Object> builder = new TypedRequestBuilder<>(
                Object.class);
        return builder.buildRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // args[0] must be an Integer. It is cast and unboxed, so any other type, or a missing
        // argument, throws.
        return setNotificationStatus((int) args[0]);
    }
}
