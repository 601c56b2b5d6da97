/*
 * Runs the PK version of the spoken lesson screen. start packs the PK id, the lesson and the
 * challenge mode into the intent. readLessonId unpacks all three into fields, then returns the
 * lesson's id to SpokenBaseActivity, which runs the rest of the flow unchanged.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.content.Intent;

import com.pelbelor.fep.aphone.entity.spoken.LessonEntity;

import zhl.common.base.BaseActivity;

/**
 * 口语PK (practice type 3): the lesson read against an opponent's PK. No server holds opponents'
 * results, so the PK id and challenge mode are kept with the screen and the user's own result is
 * shown at the end.
 */
public class SpokenPkActivity extends SpokenBaseActivity {

    public static final String PK_ID_KEY = "PK_ID";
    public static final String LESSON_KEY = "LESSON";
    public static final String CHALLENGE_MODE_KEY = "CHALLENGE_MODE";

    private long pkId;
    private LessonEntity lesson;
    private int challengeMode;

    public static void start(BaseActivity activity, long pkId, LessonEntity lesson, int challengeMode) {
        Intent intent = new Intent(activity, SpokenPkActivity.class);
        intent.putExtra(PK_ID_KEY, pkId);
        intent.putExtra(LESSON_KEY, lesson);
        intent.putExtra(CHALLENGE_MODE_KEY, challengeMode);
        activity.startActivity(intent);
    }

    @Override
    protected int readLessonId() {
        // A missing PK id reads as 0 and a missing mode as 1; the lesson has no fallback and must
        // be present, because its lesson_id is read directly.
        pkId = getIntent().getLongExtra(PK_ID_KEY, 0);
        lesson = (LessonEntity) getIntent().getSerializableExtra(LESSON_KEY);
        challengeMode = getIntent().getIntExtra(CHALLENGE_MODE_KEY, 1);
        return lesson.lesson_id;
    }

    @Override
    protected String getTitleText() {
        return "口语PK";
    }
}
