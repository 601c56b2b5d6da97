/*
 * Shows a rest screen before a level check and runs a countdown with sound into the question
 * screen. start packs the course and catalog into the intent. onCreate injects the views, makes
 * the go-on button yellow and tappable, reads both extras and shows the tips image. A go-on tap
 * builds a SoundPool and loads the countdown sound, and the finished load starts the Lottie
 * animation. The animation's start plays the sound and hides the tips, and its end opens
 * TestQuestionActivity with the same course and catalog and the value 1, then closes this screen;
 * the pool is shared by these callbacks and released on destroy.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.util.statusbar.StatusBarUtil;
import com.pelbelor.qlyy.aphone.R;

public class LevelCheckRestActivity extends TrackedActivity {

    /**
     * Extra keys written by start and read back in initComponentValue; both values come back
     * through getSerializableExtra.
     */
    public static final String CATALOG_KEY = "CATALOG";
    public static final String COURSE_KEY = "COURSE";

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.iv_test_tips)
    private ImageView testTipsView;
    @ViewInject(R.id.animation_countdown)
    private LottieAnimationView countdownAnimation;
    @ViewInject(R.id.tvGoOnButton)
    private TextView goOnButton;

    private CourseCatalogEntity catalog;
    private CourseEntity course;
    /**
     * Set only by startCountdown, so it stays null until go-on is first tapped, which onDestroy
     * checks before releasing.
     */
    private SoundPool soundPool;
    /**
     * Sample id returned by load, played when the countdown animation starts.
     */
    private int soundId;

    public static void start(Context context, CourseEntity course, CourseCatalogEntity catalog) {
        Intent intent = new Intent(context, LevelCheckRestActivity.class);
        intent.putExtra(COURSE_KEY, course);
        intent.putExtra(CATALOG_KEY, catalog);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true);
        setContentView(R.layout.activity_level_check_rest);
        ViewUtils.inject(this);
        // Must follow ViewUtils.inject, which fills goOnButton; leaves the button tappable until
        // the countdown starts.
        setGoOnButtonEnabled(true);
        initComponentValue();
        initComponentEvent();
    }

    @Override
    public void initComponentValue() {
        super.initComponentValue();
        // A missing extra leaves course or catalog null, and that null is passed on unchanged when
        // the countdown ends.
        course = (CourseEntity) getIntent().getSerializableExtra(COURSE_KEY);
        catalog = (CourseCatalogEntity) getIntent().getSerializableExtra(CATALOG_KEY);
        testTipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        // Both buttons route to this activity's own onClick.
        backButton.setOnClickListener(this);
        goOnButton.setOnClickListener(this);
        countdownAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // soundPool and soundId are set in startCountdown when go-on is tapped, and this
                // callback relies on that. Play arguments: left volume 0.5, right 0.7, priority 3,
                // no loop, normal rate.
                soundPool.play(soundId, 0.5f, 0.7f, 3, 0, 1);
                testTipsView.setVisibility(View.GONE);
                // Taps are blocked from here on, so go-on cannot reach startCountdown again and
                // build a second pool mid-countdown.
                goOnButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // finish() right after the start removes this rest screen, so going back from the
                // questions does not return here.
                TestQuestionActivity.start(context, course, catalog, 1);
                finish();
            }

            // A cancelled or repeated animation does nothing, so only a normal end moves on.
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Each call builds a new SoundPool on the system stream, with up to 10 streams, and starts
     * loading the countdown sound. The pool of an earlier tap is released.
     */
    private void startCountdown() {
        if (soundPool != null) {
            soundPool.release();
        }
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

    /**
     * Swaps background and clickability together: yellow and tappable when enabled, gray and inert
     * otherwise. onAnimationStart blocks taps directly without changing the background.
     */
    private void setGoOnButtonEnabled(boolean enabled) {
        if (enabled) {
            goOnButton.setBackgroundResource(R.drawable.bg_round_yellow_button);
            goOnButton.setClickable(true);
        } else {
            goOnButton.setBackgroundResource(R.drawable.bg_round_gray_button_999);
            goOnButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees each click first; only tv_back and tvGoOnButton are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tvGoOnButton:
                startCountdown();
                break;
            default:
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
