/*
 * Builds a request for a dub's share record, sending the dub id with a caller-supplied client_sign
 * string and decoding the reply as a String.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class ShareDubRecordRequest extends RequestFactory {

    public Request getShareDubRecord(int dub_id, String client_sign) {
        Map<String, Object> p = new HashMap<>();
        p.put("dub_id", dub_id);
        p.put("client_sign", client_sign);
        p.put("op_path", "course.dub.getsharedubrecord");
        TypeToken<String> type = new TypeToken<String>() {
        };
        return new TypedRequestBuilder<String>(type).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // qs[1] must be a String or null; any other type throws ClassCastException.
        return getShareDubRecord((int) qs[0], (String) qs[1]);
    }
}
