/*
 * Shows the score screen after a course exercise: the star count, score, reward and status come in
 * as intent extras, and a handler animates a round progress bar up to the score. The back button
 * finishes the screen. The next and retry buttons open the study guide for the same resource, post
 * catalog-status and catalog-update events on the EventBus, and then finish. When the resource's
 * first question has model id 14 or 15, retry instead opens the question result screen and this
 * screen stays open. The sound pool is created in initComponentValue and released in onDestroy.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.activity.question.QuestionResultActivity;
import com.pelbelor.fep.aphone.config.CourseTypeUtil;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.entity.question.PaperEntity;
import com.pelbelor.fep.aphone.ui.normal.RoundProgressBar;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.Response;

public class CourseQuestionScoreActivity extends TrackedActivity implements RequestCallback {

    private static final String STAR_KEY="STAR";
    private static final String RESOURCE_KEY="RESOURCE";
    private static final String SCORE_KEY = "SCORE";
    private static final String GOLD_KEY = "GOLD";
    private static final String STATUS_KEY="STATUS";

    @ViewInject(R.id.tv_back)
    private ImageButton backButton;
    @ViewInject(R.id.progress)
    private RoundProgressBar progressBar;
    @ViewInject(R.id.tv_score)
    private TextView scoreText;
    @ViewInject(R.id.tv_total_score)
    private TextView totalScoreText;
    @ViewInject(R.id.rb_stars)
    private RatingBar starsBar;
    @ViewInject(R.id.tv_fail_tip)
    private TextView failTipText;
    @ViewInject(R.id.iv_perfect)
    private ImageView perfectImage;
    @ViewInject(R.id.tv_reward_gold)
    private TextView rewardGoldText;
    @ViewInject(R.id.btn_retry)
    private Button retryButton;
    @ViewInject(R.id.btn_next)
    private Button nextButton;

    /**
     * Animation counter; it ends one past the score, because the final message increments it
     * before the bound check stops the chain.
     */
    private int progress;
    /**
     * Copied unchanged into both EventBus events posted by onClick.
     */
    private int studyStatus;
    private SoundPool soundPool;
    private int successSoundId;
    private int failSoundId;
    private CourseResourceEntity resource;
    private PaperEntity paperEntity;
    private int star;
    private int score;
    private int gold;

    /**
     * Each message moves the bar one step and re-arms itself 8 ms later. For a score of 60 that is
     * 60 visible steps after the initial 800 ms delay, and the 61st message stops the chain. For a
     * score of 0 the first message sees progress 1 > 0 and the bar never moves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progress++;
            if (progress <= score) {
                progressBar.setProgress(progress);
                sendEmptyMessageDelayed(0 , 8);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_question_score_activity);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

    }

    @Override
    public void initComponentValue() {
        // Must run first, because the retry label and the displayed values depend on fields set
        // here.
        readExtras();
        if(hasQuestionResult){
            retryButton.setText("查看做题结果");
        }
        // The bar counts 0 to 100, matching the fixed full-score text below.
        progressBar.setMax(100);
        handler.sendEmptyMessageDelayed(0, 800);
        // At most 10 simultaneous streams on the system stream. The load calls return ids that are
        // only playable until onDestroy releases the pool.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        successSoundId = soundPool.load(this, R.raw.ow_result_success, 1);
        failSoundId = soundPool.load(this, R.raw.ow_result_fail, 1);

        starsBar.setRating(star);
        scoreText.setText(String.valueOf(score));
        totalScoreText.setText("（满分100分）");
        failTipText.setVisibility(View.GONE);
        perfectImage.setVisibility(View.GONE);
        rewardGoldText.setVisibility(View.GONE);
    }

    /**
     * Set only by readExtras. It switches both the retry button's label and its click behaviour.
     */
    private boolean hasQuestionResult = false;

    /**
     *  读取页面参数
     */
    private void readExtras() {
        star=getIntent().getIntExtra(STAR_KEY, 0);
        gold=getIntent().getIntExtra(GOLD_KEY,0);
        score=getIntent().getIntExtra(SCORE_KEY, 0);
        studyStatus = getIntent().getIntExtra(STATUS_KEY , 0);
        resource=(CourseResourceEntity)getIntent().getSerializableExtra(RESOURCE_KEY);
        // A null or empty question list leaves hasQuestionResult false. Only the first entry's
        // model_id is inspected.
        if((resource.qInfoEntities!=null && resource.qInfoEntities.size()!=0)&&0<resource.qInfoEntities.size()){
            if (resource.qInfoEntities.get(0).model_id == 14 || resource.qInfoEntities.get(0).model_id == 15) {
                hasQuestionResult = true;
            }
        }
    }


    /**
     *  播放声音
     */
    private void playSoundDelayed(final int soundId) {
        // Plays 500 ms later through uiHandler at full left and right volume, with no loop and
        // normal rate.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    /**
     * Keys must match the ones read in readExtras.
     */
    public static void start(Context context,CourseResourceEntity resource,int star,int score,int gold, int status) {
        Intent intent = new Intent(context , CourseQuestionScoreActivity.class);
        intent.putExtra(STAR_KEY , star);
        // The resource travels as a Serializable extra, and readExtras casts it back to
        // CourseResourceEntity.
        intent.putExtra(RESOURCE_KEY , resource);
        intent.putExtra(SCORE_KEY , score);
        intent.putExtra(GOLD_KEY , gold);
        intent.putExtra(STATUS_KEY , status);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back: {
                finish();
                break;
            }
            case R.id.btn_next://下一个
            {
                // The false flag is the only difference from the non-result retry path below,
                // which passes true.
                StudyGuideActivity.start(this, resource, false);

                // A fresh entity carrying only the catalog id and the received status is what
                // subscribers of CatalogUpdateEvent receive.
                CourseCatalogEntity current = new CourseCatalogEntity();
                current.catalog_id = resource.catalog_id;
                current.study_status = studyStatus;
                EventBus.getDefault().post(new CatalogStatusEvent(resource.catalog_id, studyStatus));
                EventBus.getDefault().post(new CatalogUpdateEvent(current, null));
                finish();
                break;
            }
            case R.id.btn_retry: {
                if (hasQuestionResult) { // 有查看做题结果
                    // The paper is rebuilt from the resource's course type, module id and the
                    // received score, so the result screen gets the same question list that
                    // decided hasQuestionResult.
                    PaperEntity p = new PaperEntity(CourseTypeUtil.toPaperType(resource.course_type), resource.module_id, score);
                    QuestionResultActivity.start(this, resource.qInfoEntities , p);
                } else {
                    StudyGuideActivity.start(this, resource, true);

                    CourseCatalogEntity current = new CourseCatalogEntity();
                    current.catalog_id = resource.catalog_id;
                    current.study_status = studyStatus;
                    EventBus.getDefault().post(new CatalogStatusEvent(resource.catalog_id, studyStatus));
                    EventBus.getDefault().post(new CatalogUpdateEvent(current, null));
                    finish();
                }
                break;
            }
        }
    }

    private void animateRewardGold() {
        // Moves the text 650 px upward while fading it from full to 0.3 alpha. The set shares one
        // 3000 ms duration and one interpolator across both parts.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -650);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);
        AnimationSet animSet = new AnimationSet(true);
        animSet.setDuration(3000);
        animSet.addAnimation(translateAnimation);
        animSet.addAnimation(alphaAnimation);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The text is shown only while the animation runs and is hidden again at its end,
                // so it never stays on screen.
                rewardGoldText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rewardGoldText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rewardGoldText.startAnimation(animSet);
    }

    /**
     *  回调
     */
    @Override
    public void onSuccess(Request request , Response response) {
        hideLoadingDialog();
        // A successful response triggers no further work here. A failed one only shows the server
        // message.
        if(response.isSuccess()){
            request.getType();
        }else{
            toast(response.getMessage());
            hideLoadingDialog();
        }
    }

    /**
     *  失败回调
     */
    @Override
    public void onFailure(Request request , String ex) {
        hideLoadingDialog();
        toast(ex);
    }
}
