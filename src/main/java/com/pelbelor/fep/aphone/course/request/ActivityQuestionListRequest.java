/*
 * Builds a POST request for one activity's question list and attaches a listener that hands any
 * decoded question list to QuestionViewFactory.prepareQuestions. The request sends the activity id
 * together with grade, volume, book and exercise settings, which are read from the current user
 * info when the request is built. createRequest is the varargs entry point and unboxes its first
 * argument as the activity id.
 */
package com.pelbelor.fep.aphone.course.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.request.TypedRequestBuilder;
import com.pelbelor.fep.aphone.util.question.QuestionViewFactory;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityQuestionListRequest extends RequestFactory {

    public static Request getActivityQuestionList(int activity) {
        Map<String, Object> p = new HashMap<>();
        p.put("grade_id", OwnApplicationLike.getUserInfo().grade_id);
        p.put("activity_id", activity);
        p.put("book_type", OwnApplicationLike.getUserInfo().book_type);
        p.put("excise_type", OwnApplicationLike.getUserInfo().exercise_type);
        p.put("grade_id", OwnApplicationLike.getUserInfo().grade_id);
        p.put("volume", OwnApplicationLike.getUserInfo().volume);
        p.put("op_path", "activity.activityquestion.getactivityquestionlistbytype");

        // The anonymous subclass keeps the full List<QInfoEntity> type through erasure, so Gson
        // can decode the list's elements and not just a raw list.
        TypeToken<List<QInfoEntity>> type = new TypeToken<List<QInfoEntity>>() {
        };
        Request request = new TypedRequestBuilder<List<QInfoEntity>>(type).buildPostRequest(p);
        request.addResponseListener(new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                // hand any received questions on for preparation
                if (response.getData() != null) {
                    // This listener checks only that data is non-null, not response.isSuccess().
                    // The unchecked cast holds because the builder was given the List<QInfoEntity>
                    // token above.
                    List<QInfoEntity> data = (List<QInfoEntity>) response.getData();
                    QuestionViewFactory.prepareQuestions(data);
                }
            }
        });
        return request;
    }

    @Override
    public Request createRequest(Object... qs) {
        // qs[0] must be a boxed Integer. A missing argument throws ArrayIndexOutOfBoundsException,
        // null throws NullPointerException on unboxing, and any other type throws
        // ClassCastException.
        return getActivityQuestionList((int) qs[0]);
    }
}
