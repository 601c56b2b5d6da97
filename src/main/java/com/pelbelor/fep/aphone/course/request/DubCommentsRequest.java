/*
 * Builds a paged request for the comments on one dub, decoded as a list of DubCommentEntity, with
 * the page size fixed at 20.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.dubbing.DubCommentEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DubCommentsRequest extends RequestFactory {

    public static Request getDubComments(int dub_id, int page_no) {
        Map<String, Object> p = new HashMap<>();
        p.put("dub_id", dub_id);
        // page_no is sent as passed, so the caller tracks which page comes next.
        p.put("page_no", page_no);
        p.put("page_size", 20);
        p.put("op_path", "course.dub.getdubcomments");
        TypeToken<List<DubCommentEntity>> type = new TypeToken<List<DubCommentEntity>>() {};
        return new TypedRequestBuilder<List<DubCommentEntity>>(type).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Arguments are dub id, then page number, both as boxed Integers.
        return getDubComments((int) qs[0], (int) qs[1]);
    }
}
