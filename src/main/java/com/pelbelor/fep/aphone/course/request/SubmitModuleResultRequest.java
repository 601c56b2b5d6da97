/*
 * Builds the request that reports one finished module of a catalog and returns the module's gold
 * and the catalog's study status as a CourseGoldEntity. All its values are scalars, so it uses
 * buildRequest. createRequest unpacks four positional Integers.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 提交模块学习结果
 */
public class SubmitModuleResultRequest extends RequestFactory {

    /**
     * Reports a finished module of a catalog. score is the percentage times 100 (10000 for a
     * module that is simply watched or read through). The reply is the gold of the module and the
     * catalog's study status.
     */
    public static Request submitModuleResult(int module_id, int score, int type, int index) {
        Map<String, Object> p = new HashMap<>();
        p.put("module_id", module_id);
        // For example, a quiz answered 85 percent right sends 8500, and a video watched to the end
        // sends 10000.
        p.put("score", score);
        p.put("type", type);
        p.put("index", index);
        p.put("op_path", "course.inner.submitmoduleresult");
        TypeToken<CourseGoldEntity> t = new TypeToken<CourseGoldEntity>() {
        };
        return new TypedRequestBuilder<CourseGoldEntity>(t).buildRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        // Expects four Integers in this order: module id, score, type, resource index.
        return submitModuleResult((int) qs[0], (int) qs[1], (int) qs[2], (int) qs[3]);
    }
}
