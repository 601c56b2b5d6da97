/*
 * Builds the request for the share texts of one share style and parses the reply into a list of
 * SocializeShareEntity. createRequest unpacks the style from its varargs.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.share.SocializeShareEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @function 分享内容
 */
public class ShareContentRequest extends RequestFactory {

    /**
     * The share style picks the content: 16 sign-in, 17 level certificate, 18 daily English
     * read-aloud, 19 daily English choice. Callers fill the placeholders in the title.
     */
    public static Request getShareContent(int share_style) {
        Map<String, Object> p = new HashMap<>();
        // The style is sent as given. Nothing here checks it against the numbers listed above.
        p.put("share_style", share_style);
        p.put("op_path", "resource.app.getsharecontent");
        // The reply is typed as a list, so one style may yield several share entries.
        TypeToken<List<SocializeShareEntity>> t = new TypeToken<List<SocializeShareEntity>>() {
        };
        return new TypedRequestBuilder<List<SocializeShareEntity>>(t).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Expects one Integer: the share style.
        return getShareContent((int) qs[0]);
    }
}
