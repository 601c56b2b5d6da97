/*
 * Builds a JSON request that fetches full questions for a comma-separated string of question guids
 * and, when data comes back, hands the parsed list to QuestionViewFactory.prepareQuestions.
 * createRequest takes a List<String> and joins it, so both entry points share one path.
 */
package com.pelbelor.fep.aphone.request.outward;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import com.pelbelor.fep.aphone.util.question.QuestionViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

public class QuestionListRequest extends RequestFactory {
    public static Request getQuestionList(String ls) {
        Map<String, Object> params = new HashMap<>();
        // The string is split back into an array, so createRequest with ["g1", "g2"] joins to
        // "g1,g2" and sends question_guid_list as a two-element array.
        params.put("question_guid_list", ls.split(","));
        params.put("op_path", "exercise.question.getquestionlist");
        TypeToken<List<QInfoEntity>> tt = new TypeToken<List<QInfoEntity>>() {

        };
        TypedRequestBuilder<List<QInfoEntity>> builder = new TypedRequestBuilder<List<QInfoEntity>>(tt);
        Request request = builder.buildJsonRequest(params);

        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // Unlike the course requests, this checks for data rather than success; prepareQuestions
                // runs only when a list came back.
                if (response.getData() != null) {
                    QuestionViewFactory.prepareQuestions((List<QInfoEntity>) response.getData());
                }
            }
        });
        return request;
    }

    @Override
    public Request createRequest(Object... args) {
        // TextUtils.join puts commas between the list items, matching the split in
        // getQuestionList.
        return getQuestionList(TextUtils.join(",", (List<String>) args[0]));
    }
}
