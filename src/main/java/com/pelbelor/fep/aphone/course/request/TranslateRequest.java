/*
 * Builds a GET request that sends free text for translation and decodes a TranslateResultEntity;
 * no listener is attached.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.TranslateResultEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 翻译
 */

public class TranslateRequest extends RequestFactory {

    public static Request translate(String text) {
        Map<String, Object> p = new HashMap<>();
        // The text goes into the map unchanged; null or empty text is not rejected here.
        p.put("text", text);
        p.put("op_path", "resource.book.getbaidutranslateresult");

        TypeToken<TranslateResultEntity> _t = new TypeToken<TranslateResultEntity>() {
        };
        return new TypedRequestBuilder<>(_t).buildGetRequest(p);
    }

    @Override
    public Request createRequest(Object... qs) {
        return translate((String) qs[0]);
    }
}
