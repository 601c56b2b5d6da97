/*
 * Turns the question list of an answer into the list a paper shows and builds one view per
 * question. loadQuestions copies the raw list on a worker thread, runs prepareQuestions on the
 * copy and posts the result to the main thread. create then picks the view class by model_id and
 * hands it the question and its state. Sub-questions end up only inside their composite's
 * subQuestionList.
 */
package com.pelbelor.fep.aphone.util.question;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.entity.question.QStateEntity;
import com.pelbelor.fep.aphone.ui.question.ChoiceQuestionView;
import com.pelbelor.fep.aphone.ui.question.QuestionView;
import com.pelbelor.fep.aphone.ui.question.SpeakQuestionView;
import com.pelbelor.fep.aphone.ui.question.SpeakStarsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Prepares the questions of a paper and makes the view of each one by its model: reading aloud
 * (14) SpeakQuestionView, reading aloud in up to three attempts (15) SpeakStarsView, any other
 * (single choice) ChoiceQuestionView.
 */
public class QuestionViewFactory {
    /** model_id of a question read aloud once. */
    private static final int MODEL_SPEAK = 14;
    /** model_id of a question read aloud in up to three attempts. */
    private static final int MODEL_SPEAK_STARS = 15;
    /** classify of a question made of sub-questions, and of its sub-questions. */
    private static final int CLASSIFY_COMPOSITE = 2;
    private static final int CLASSIFY_SUB = 3;

    /**
     * Bound to the main looper, so callbacks posted from the worker thread run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface QuestionsCallback {
        void onQuestionsLoaded(List<QInfoEntity> questions);
    }

    /**
     * Prepares questions in place: reads each one's content, and moves the sub-questions of a
     * composite question (classify 3, parent_guid set) from the list into its subQuestionList.
     * Running it again on a prepared list changes nothing.
     */
    public static void prepareQuestions(List<QInfoEntity> questions) {
        if (questions == null) {
            return;
        }
        // The first pass indexes composites by guid, so a sub-question finds its parent whether it
        // comes before or after it in the list.
        Map<String, QInfoEntity> composites = new HashMap<>();
        for (QInfoEntity question : questions) {
            if (question.classify == CLASSIFY_COMPOSITE && question.question_guid != null) {
                composites.put(question.question_guid, question);
            }
        }
        Iterator<QInfoEntity> it = questions.iterator();
        while (it.hasNext()) {
            QInfoEntity question = it.next();
            // Runs for sub-questions too, before they are moved out of the list.
            question.getQuestionDetail();
            // A sub-question with no parent_guid, or whose parent is not in this list, stays at
            // the top level.
            QInfoEntity parent = question.classify == CLASSIFY_SUB && question.parent_guid != null
                    ? composites.get(question.parent_guid) : null;
            if (parent != null) {
                // The contains check keeps a repeated run from adding a sub-question twice.
                // Example: composite A with subs B and C turns [A, B, C] into [A], and
                // A.subQuestionList becomes [B, C].
                if (!parent.subQuestionList.contains(question)) {
                    parent.subQuestionList.add(question);
                }
                it.remove();
            }
        }
    }

    /**
     * Prepares the questions of an answer (a list of QInfoEntity) off the main thread and hands
     * them to the callback on the main thread.
     */
    public static void loadQuestions(Context context, final List questions, final QuestionsCallback callback) {
        new Thread("load-questions") {
            @Override
            public void run() {
                // A fresh typed list, so removals by prepareQuestions never touch the caller's
                // list; a null list yields an empty one.
                final List<QInfoEntity> loaded = new ArrayList<>();
                if (questions != null) {
                    for (Object question : questions) {
                        loaded.add((QInfoEntity) question);
                    }
                }
                prepareQuestions(loaded);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // loaded is fully prepared before the post, so the callback sees the
                        // finished list.
                        callback.onQuestionsLoaded(loaded);
                    }
                });
            }
        }.start();
    }

    /** The view of a question, showing it in the given state. */
    public static QuestionView create(Context context, QInfoEntity questionInfo, QStateEntity stateEntity) {
        QuestionView view;
        // The view is built first and filled afterwards, so every view type receives its question
        // the same way, through setQuestion.
        switch (questionInfo.model_id) {
            case MODEL_SPEAK:
                view = SpeakQuestionView.create(context);
                break;
            case MODEL_SPEAK_STARS:
                view = SpeakStarsView.create(context);
                break;
            default:
                view = new ChoiceQuestionView(context);
                break;
        }
        view.setQuestion(questionInfo, stateEntity);
        return view;
    }
}
