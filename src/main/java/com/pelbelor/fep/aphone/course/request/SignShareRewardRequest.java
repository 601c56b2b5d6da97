/*
 * Builds the request that claims the gold for a share made from a catalog's sign-in or certificate
 * page, and parses the reply into a SignShareRewardEntity. It is the only request here built with
 * buildPostRequest. createRequest takes the catalog id from its varargs.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.SignShareRewardEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 分享奖励
 */
public class SignShareRewardRequest extends RequestFactory {

    /**
     * Claims the reward for a share made from a catalog's sign-in or certificate page. The gold is
     * given only for the first share of the day; later ones answer 0.
     */
    public static Request getSignShareReward(int catalog_id) {
        Map<String, Object> p = new HashMap<>();
        // Repeated calls on the same day answer 0, so callers can send this after every share.
        p.put("catalog_id", catalog_id);
        p.put("op_path", "course.qlcourse.getsignsharereward");
        TypeToken<SignShareRewardEntity> t = new TypeToken<SignShareRewardEntity>() {
        };
        return new TypedRequestBuilder<SignShareRewardEntity>(t).buildPostRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Expects one Integer: the catalog id.
        return getSignShareReward((int) qs[0]);
    }
}
