/*
 * Builds a JSON request for the words with the given ids and, when data comes back, passes the
 * parsed List<ReciteWordEntity> to ReciteWordFactory.prepare. The int array is put into the params
 * as it is, and createRequest expects it already as an int[] in args[0].
 */
package com.pelbelor.fep.aphone.request.outward;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.ReciteWordEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import com.pelbelor.fep.aphone.util.factory.ReciteWordFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

public class WordListRequest extends RequestFactory {

    public static Request getWordList(int wordIds[]) {
        Map<String, Object> params = new HashMap<>();
        params.put("word_ids", wordIds);
        params.put("op_path", "course.extend.getwordlist");
        TypeToken<List<ReciteWordEntity>> typeToken = new TypeToken<List<ReciteWordEntity>>() {

        };
        TypedRequestBuilder<List<ReciteWordEntity>> builder = new TypedRequestBuilder<>(typeToken);
        Request request = builder.buildJsonRequest(params);
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // Only the data is checked, so prepare is skipped when the reply parsed to
                // nothing, and isSuccess is not consulted.
                if (response.getData() != null) {
                    ReciteWordFactory.prepare((List<ReciteWordEntity>) response.getData());
                }
            }
        });
        return  request;
    }

    @Override
    public Request createRequest(Object... args) {
        return getWordList((int[]) args[0]);
    }
}
