/*
 * Builds a request for the dub ranking of one material, decoded into a single DubDetailEntity. The
 * builder is an instance method.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.dubbing.DubDetailEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

public class DubRankRequest extends RequestFactory {

    public Request getDubRank(int material_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("material_id", material_id);
        p.put("op_path", "course.dub.getrankbymaterialid");
        TypeToken<DubDetailEntity> _t = new TypeToken<DubDetailEntity>() {};
        return new TypedRequestBuilder<DubDetailEntity>(_t).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // qs[0] is the material id; no other argument is read.
        return getDubRank((int) qs[0]);
    }
}
