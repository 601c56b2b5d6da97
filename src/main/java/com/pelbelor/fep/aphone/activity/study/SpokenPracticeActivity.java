/*
 * Runs plain practice on the spoken lesson screen by supplying only the lesson id and the title,
 * so SpokenBaseActivity's defaults decide scoring and advancing.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.content.Intent;

import zhl.common.base.BaseActivity;

/**
 * 口语练习 (practice type 1): every sentence may be read and scored as often as the user likes;
 * any score goes on to the next.
 */
public class SpokenPracticeActivity extends SpokenBaseActivity {

    public static final String LESSON_ID_KEY = "LESSON_ID";

    public static void start(BaseActivity activity, int lessonId) {
        Intent intent = new Intent(activity, SpokenPracticeActivity.class);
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
        return "口语练习";
    }
}
