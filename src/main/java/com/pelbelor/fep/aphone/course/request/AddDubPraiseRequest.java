/*
 * Builds a request that sends praise statuses for a set of dub ids within a catalog, material and
 * module, and decodes the reply as a plain Object because no typed result is read.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddDubPraiseRequest extends RequestFactory {

    public static Request addDubPraise(int catalog_id, ArrayList<Integer> dub_id, ArrayList<Integer> status, int material_id, int module_id) {
        Map<String, Object> p = new HashMap<>();
        p.put("catalog_id", catalog_id);
        p.put("dub_ids", dub_id);
        p.put("status", status);
        p.put("material_id", material_id);
        p.put("module_id", module_id);
        // Paging is fixed at page 0 with 20 per page, and callers cannot change it.
        p.put("page_no", 0);
        p.put("page_size", 20);
        p.put("op_path", "course.dub.adddubpraise");
        TypeToken<Object> type = new TypeToken<Object>() {};
        return new TypedRequestBuilder<Object>(type).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Arguments must come in the order catalog, dub ids, status, material, module. The list
        // casts are unchecked, so wrong element types fail only later, when the elements are used.
        return addDubPraise((int) qs[0], (ArrayList<Integer>) qs[1], (ArrayList<Integer>) qs[2], (int) qs[3], (int) qs[4]);
    }
}
