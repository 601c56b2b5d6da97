/*
 * Runs a pass-gated spoken lesson by overriding canGoOn and the hint; the base screen does
 * everything else.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.content.Intent;

import zhl.common.base.BaseActivity;

/**
 * 口语闯关 (practice type 2): sentence by sentence, each one must score at least PASS_SCORE before
 * the next opens.
 */
public class SpokenEmigratedActivity extends SpokenBaseActivity {

    public static final String LESSON_ID_KEY = "LESSON_ID";

    public static void start(BaseActivity activity, int lessonId) {
        Intent intent = new Intent(activity, SpokenEmigratedActivity.class);
        intent.putExtra(LESSON_ID_KEY, lessonId);
        activity.startActivity(intent);
    }

    @Override
    protected int readLessonId() {
        // A missing extra reads as lesson id 0.
        return getIntent().getIntExtra(LESSON_ID_KEY, 0);
    }

    @Override
    protected String getTitleText() {
        return "口语闯关";
    }

    @Override
    protected String getHint(int position) {
        return "本句达到" + PASS_SCORE + "分才能进入下一关";
    }

    @Override
    protected boolean canGoOn(int score) {
        // The bound is inclusive: a score exactly equal to PASS_SCORE lets the user go on.
        return score >= PASS_SCORE;
    }
}
