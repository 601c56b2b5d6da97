/*
 * Builds a request that deletes one dub comment, identified by both its comment id and the dub it
 * belongs to, with the reply decoded as a plain Object.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class DeleteDubCommentRequest extends RequestFactory {

    public static Request deleteDubComment(int dub_comment_id, int dub_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("dub_comment_id", dub_comment_id);
        p.put("dub_id", dub_id);
        p.put("op_path", "course.dub.deldubcommentbyid");
        TypeToken<Object> type = new TypeToken<Object>() {};
        return new TypedRequestBuilder<Object>(type).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Order is comment id first, then dub id. Swapping them still compiles, because both are
        // int.
        return deleteDubComment((int) qs[0], (int) qs[1]);
    }
}
