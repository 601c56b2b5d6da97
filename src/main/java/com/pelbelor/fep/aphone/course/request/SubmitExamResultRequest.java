/*
 * Turns the answered questions of an exam module into a JSON request. Each question contributes
 * its user answer's guid, its if_right flag and the whole answer serialized as a remark string.
 * The lists are filled in one pass, so the same position in each refers to the same question.
 * createRequest casts five positional varargs to the parameters.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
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

/**
 * Submits the answers of a course exam module with its score; the reply is the gold earned and
 * the catalog's study status.
 */
public class SubmitExamResultRequest extends RequestFactory {

    /**
     * The answers go out as three parallel lists in question order, like
     * SubmitActivityQuestionRequest. score is the percentage times 100.
     */
    public static Request submitExamResult(List<QInfoEntity> questions, int score, int course_type, int index, int module_id) {
        Map<String, Object> params = new HashMap<>();

        ArrayList<String> ids = new ArrayList<>();
        ArrayList<Integer> rights = new ArrayList<>();
        ArrayList<String> remarks = new ArrayList<>();
        // Every question must carry a user answer, because getUserAnswer() is read three times per
        // question with no null check.
        for (QInfoEntity q : questions) {
            ids.add(q.getUserAnswer().question_guid);
            rights.add(q.getUserAnswer().if_right);
            try {
                // The remark is the full user answer as a JSON string, so each answer's details
                // travel alongside the flat guid and correctness lists.
                remarks.add(JsonHp.toJson(q.getUserAnswer()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For two questions this sends question_guids [g1, g2], if_right [r1, r2] and remark
        // [json1, json2].
        params.put("question_guids", ids);
        params.put("if_right", rights);
        params.put("remark", remarks);
        params.put("score", score);
        params.put("course_type", course_type);
        params.put("index", index);
        params.put("module_id", module_id);
        params.put("op_path", "course.inner.submitexamresult");

        TypeToken<CourseGoldEntity> typeToken = new TypeToken<CourseGoldEntity>() {
        };
        TypedRequestBuilder<CourseGoldEntity> builder = new TypedRequestBuilder<>(
                typeToken);
        return builder.buildJsonRequest(params);
    }

    @Override
    public Request createRequest(Object... args) {
        // Expects the question list, the score, the course type, the resource index and the
        // module id, in that order.
        return submitExamResult((List<QInfoEntity>) args[0], (int) args[1], (int) args[2], (int) args[3], (int) args[4]);
    }
}
