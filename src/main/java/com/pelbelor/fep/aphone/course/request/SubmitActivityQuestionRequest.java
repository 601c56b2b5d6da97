/*
 * Turns a list of answered questions and the paper they belong to into a JSON request that submits
 * the activity's results. Per-question data goes out as three parallel lists built in one pass,
 * while the activity id, total score and time taken come from the PaperEntity.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.question.PaperEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.utils.JsonHp;

public class SubmitActivityQuestionRequest extends RequestFactory {

    public static Request submitActivityQuestionResult(List<QInfoEntity> submitInfo, PaperEntity mPaperEntitiy) {
        Map<String, Object> params = new HashMap<>();

        ArrayList<String> ids = new ArrayList<>();
        ArrayList<Integer> rights = new ArrayList<>();
        ArrayList<String> remarks = new ArrayList<>();
        for (QInfoEntity q : submitInfo) {
            // The flag is set before the answer is serialized below, so each remark string carries
            // can_submit as true; it also stays set on the caller's answer objects.
            q.getUserAnswer().can_submit = true;
            ids.add(q.getUserAnswer().question_guid);
            rights.add(q.getUserAnswer().if_right);
            try {
                // If JsonHp.toJson throws, the stack trace is printed and no remark is added for
                // that question, though its id and if_right were already added.
                remarks.add(JsonHp.toJson(q.getUserAnswer()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        params.put("question_guids", ids);
        params.put("if_right", rights);
        params.put("remark", remarks);

        params.put("activity_id", mPaperEntitiy.business_id);
        params.put("total_score", mPaperEntitiy.score);
        params.put("take_time", mPaperEntitiy.take_time);
        params.put("op_path", "activity.activityquestion.submitactivityquestionresult");

        TypeToken<Object> typeToken = new TypeToken<Object>() {
        };
        TypedRequestBuilder<Object> builder = new TypedRequestBuilder<>(
                typeToken);
        return builder.buildJsonRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // args[0] must be the List<QInfoEntity> and args[1] the PaperEntity; any other type fails
        // with ClassCastException.
        return submitActivityQuestionResult((List<QInfoEntity>) args[0], (PaperEntity) args[1]);
    }
}
