/*
 * Plays a countdown with sound as soon as the level-test screen opens, then routes to the first
 * test questions. start puts only the course into the intent. initComponentValue reads it and
 * builds a SoundPool that starts the Lottie animation once the countdown sound has loaded. It then
 * attaches the animator listener that plays the sound at the start and picks a catalog at the end.
 * The pool lives in a field shared by these callbacks and is released in onDestroy.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.util.statusbar.StatusBarUtil;
import com.pelbelor.qlyy.aphone.R;

public class LevelTestActivity extends TrackedActivity {

    /**
     * Private key, so only start sets the course extra.
     */
    private static final String ENTITY_KEY = "KEY_ENTITY";

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_test_tips)
    private TextView testTipsView;
    @ViewInject(R.id.animation_countdown)
    private LottieAnimationView countdownAnimation;

    private CourseEntity course;
    private SoundPool soundPool;
    private int soundId;

    public static void start(Context context, CourseEntity course) {
        Intent intent = new Intent(context, LevelTestActivity.class);
        intent.putExtra(ENTITY_KEY, course);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(LevelTestActivity.this, true);
        setContentView(R.layout.activity_level_test);
        ViewUtils.inject(this);
        // Listeners are wired before initComponentValue starts the countdown; there is no go-on
        // tap here, and the countdown runs once on creation.
        initComponentEvent();
        initComponentValue();
    }

    /**
     * Its only caller is initComponentValue, once per screen, so no earlier pool exists to
     * release.
     */
    private void startCountdown() {
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundId = soundPool.load(this, R.raw.countdownmp3, 1);
        // The countdown animation starts once the sound is loaded
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                countdownAnimation.playAnimation();
            }
        });
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        course = (CourseEntity) getIntent().getSerializableExtra(ENTITY_KEY);
        // The animator listener below is attached in this same call, right after loading begins;
        // onAnimationStart depends on the soundPool and soundId set here.
        startCountdown();
        countdownAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Same playback values as the rest screen's countdown.
                soundPool.play(soundId, 0.5f, 0.7f, 3, 0, 1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A null course, null list or empty list all take the else branch: a toast
                // reporting bad course data, then finish.
                if (course != null
                        && course.course_catalog_list != null
                        && !course.course_catalog_list.isEmpty()) {
                    CourseCatalogEntity catalog = null;
                    // Linear scan for the first catalog whose catalog_type is 2; later matches are
                    // ignored. Example: types [1, 2, 2] pick the second entry, which is started
                    // with 0.
                    for (CourseCatalogEntity catalogEntity : course.course_catalog_list) {
                        if (catalogEntity.catalog_type == 2) {
                            catalog = catalogEntity;
                            break;
                        }
                    }
                    if (catalog != null) {
                        TestQuestionActivity.start(LevelTestActivity.this, course, catalog, 0);
                    } else {
                        // With no type-2 catalog, the first entry is used with the value 1, the
                        // same value the rest screen passes. Example: types [1, 3] start entry 0
                        // with 1.
                        TestQuestionActivity.start(LevelTestActivity.this, course, course.course_catalog_list.get(0), 1);
                    }
                    // finish() after either start removes this screen from the back stack.
                    finish();
                } else {
                    toast("课程数据错误");
                    finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only tv_back is registered, so no other id reaches here; the base onClick is not called.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown sound goes with the screen.
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
