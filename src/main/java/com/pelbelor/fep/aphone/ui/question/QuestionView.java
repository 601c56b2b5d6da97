/*
 * Declares what a question page and its screen use of each other: abstract methods for binding,
 * state, button labelling and reading the answer, plus hooks with empty defaults. onShow calls
 * playAudio, and setUserAnswer forwards to restoreAnswer, so a subclass implementing those two
 * serves both paths. getCurrentSubQuestionView returns this unless a subclass with sub-questions
 * overrides it.
 */
package com.pelbelor.fep.aphone.ui.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.entity.question.QStateEntity;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;

/**
 * One question on a page of a question screen (QuestionViewFactory makes it for the question's
 * type). The screen hands it its question and state, restores a saved answer, tells it when its
 * page is shown, and reads the answer back: the answer text, whether it can be submitted, whether
 * it is right, and its difficulty. Its next/submit button posts a QuestionEvent.
 */
public abstract class QuestionView extends FrameLayout implements View.OnClickListener {

    public QuestionView(Context context) {
        super(context);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the question in the given state (schema, last or not). */
    public abstract void setQuestion(QInfoEntity questionInfo, QStateEntity stateEntity);

    public abstract QInfoEntity getQuestionInfo();

    public abstract void setState(QStateEntity stateEntity);

    /** Brings the views up to the question's state. */
    public abstract void refresh();

    /** Sets the text, event and visibility of the next/submit button for the state. */
    public abstract void updateButton(Button confirmButton, QStateEntity stateEntity);

    /** Sets up the recording of questions answered by speaking. */
    public void initRecorder() {
    }

    /** Shows a saved answer. */
    public abstract void restoreAnswer(QUserAnswerEntity userAnswerEntity);

    /** The answer the screen keeps for this question: shown as the user left it. */
    public void setUserAnswer(QUserAnswerEntity userAnswerEntity) {
        // Only the view is brought to the answer; whether the entity itself is kept is up to the
        // subclass's restoreAnswer.
        restoreAnswer(userAnswerEntity);
    }

    public abstract int getDegree();

    public abstract boolean canSubmit();

    public abstract boolean isRight();

    public abstract String getUserAnswerString();

    /** The view that shows the right answer under a reviewed question. */
    public abstract View getUserAnswerView();

    /** Its page has come into sight: the question's audio plays. */
    public void onShow() {
        // This runs each time the page is shown, so a question with audio plays it again on every
        // return to its page.
        playAudio();
    }

    /** Plays the question's audio; a question without one has nothing to play. */
    public void playAudio() {
    }

    public void stopAudio() {
    }

    /**
     * These empty hooks let the screen call pause and detach on every question view, whatever its
     * type.
     */
    public void onPause() {
    }

    public void onDetach() {
    }

    /**
     * The question in hand: a question with sub-questions answers the one shown, any other
     * question itself.
     */
    public QuestionView getCurrentSubQuestionView() {
        // By default the question is its own current question, so callers read answers the same
        // way with or without sub-questions.
        return this;
    }

    /** Shows the sub-question with this guid; a question without sub-questions has none. */
    public void goToSubQuestion(String questionGuid) {
    }
}
