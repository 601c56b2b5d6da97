/*
 * Runs the self-challenge version of the spoken lesson screen on top of SpokenBaseActivity.
 * readLessonId takes the lesson from the intent. onSentencesLoaded records every sentence's
 * last_score and their average before any reading starts. getHint shows each recorded score, and
 * onLessonFinished calls averageScore again and compares the result with the average recorded at
 * load.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.content.Intent;

import com.pelbelor.fep.aphone.entity.spoken.LessonEntity;

import java.util.Locale;

import zhl.common.base.BaseActivity;

/**
 * 自我挑战 (practice type 4): the lesson read again against the user's own last scores. Each
 * sentence shows its last score; at the end the new average is compared with the old one.
 */
public class SpokenChallengeSelfActivity extends SpokenBaseActivity {

    public static final String LESSON_KEY = "LESSON";

    /**
     * Read from the intent in readLessonId; the LESSON extra must be present, because lesson_id is
     * read straight off it.
     */
    private LessonEntity lesson;
    /**
     * Each sentence's last_score as it was when the challenge began.
     */
    private int[] lastScores;
    private int lastAverage;

    public static void start(BaseActivity activity, LessonEntity lesson) {
        Intent intent = new Intent(activity, SpokenChallengeSelfActivity.class);
        intent.putExtra(LESSON_KEY, lesson);
        activity.startActivity(intent);
    }

    @Override
    protected int readLessonId() {
        lesson = (LessonEntity) getIntent().getSerializableExtra(LESSON_KEY);
        return lesson.lesson_id;
    }

    @Override
    protected String getTitleText() {
        return "自我挑战";
    }

    @Override
    protected void onSentencesLoaded() {
        // One slot per loaded sentence, in the same order, so getHint(position) can index it
        // directly.
        lastScores = new int[sentences.size()];
        for (int i = 0; i < lastScores.length; i++) {
            lastScores[i] = sentences.get(i).last_score;
        }
        // Taken once at load, so later rescoring cannot change the average that the finish
        // compares against.
        lastAverage = averageScore();
    }

    @Override
    protected String getHint(int position) {
        return String.format(Locale.CHINESE, "上次得分：%d分", lastScores[position]);
    }

    @Override
    protected void onLessonFinished() {
        int average = averageScore();
        // Only a strictly greater average wins: 80 against a last average of 80 ends in the
        // failure toast.
        if (average > lastAverage) {
            toast(String.format(Locale.CHINESE, "挑战成功！本次平均%d分，上次平均%d分", average, lastAverage));
        } else {
            toast(String.format(Locale.CHINESE, "挑战失败，本次平均%d分，上次平均%d分，再接再厉", average, lastAverage));
        }
        // The toast is shown first, then the base class's own finishing runs.
        super.onLessonFinished();
    }
}
