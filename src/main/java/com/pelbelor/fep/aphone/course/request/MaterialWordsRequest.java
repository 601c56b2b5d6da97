/*
 * Builds the request for the words of a set of materials and parses the reply into a list of
 * ReciteWordEntity. Unlike most requests here it uses buildJsonRequest, since two of its
 * parameters are lists. createRequest casts its three varargs in order.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.ReciteWordEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @function 素材单词
 */
public class MaterialWordsRequest extends RequestFactory {

    /**
     * The words of the given materials. Both id lists go into the body as JSON arrays.
     */
    public static Request getMaterialWords(List<Integer> material_ids, List<Integer> catalog_ids, boolean is_homework) {
        Map<String, Object> p = new HashMap<>();
        // Both lists are sent in the order the caller gives them.
        p.put("material_ids", material_ids);
        p.put("catalog_ids", catalog_ids);
        // is_homework is put in as a boolean value, not as 0 or 1.
        p.put("is_homework", is_homework);
        p.put("op_path", "course.inner.getmaterialwords");
        TypeToken<List<ReciteWordEntity>> t = new TypeToken<List<ReciteWordEntity>>() {
        };
        return new TypedRequestBuilder<List<ReciteWordEntity>>(t).buildJsonRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Expects the material id list, the catalog id list, then whether it is homework.
        return getMaterialWords((List<Integer>) qs[0], (List<Integer>) qs[1], (boolean) qs[2]);
    }
}
