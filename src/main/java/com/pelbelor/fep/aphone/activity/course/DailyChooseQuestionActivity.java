/*
 * Runs a daily multiple-choice exercise: it shows a shared prompt (title, optional audio, image
 * and video) above a pager of questions, records one chosen option per question, and submits the
 * picks and a score. The entity comes in through the intent, and question count sizes the parallel
 * per-question lists arrowViews and selectedIds, which every later step indexes by currentIndex.
 * Status 1 switches everything to a review mode that marks the user's and correct options, shows
 * analysis, and allows sharing and paging through other users' answers. Submitting (412) is
 * followed by reloading the detail (408), which rebuilds the pager in review mode.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMShareListener;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.adapter.DailyEnglishResultAdapter;
import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.dialog.GoldDialog;
import com.pelbelor.fep.aphone.dialog.ShareWXDialog;
import com.pelbelor.fep.aphone.event.CourseRefreshEvent;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishEntity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.fep.aphone.entity.question.QArrowEntity;
import com.pelbelor.fep.aphone.entity.question.QDetailEntity;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;
import com.pelbelor.fep.aphone.ui.DownloadVideoPlayer;
import com.pelbelor.fep.aphone.ui.ScrollViewPager;
import com.pelbelor.fep.aphone.ui.decoration.ColorDividerDecoration;
import com.pelbelor.fep.aphone.ui.dailyenglish.UserAnswerView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.download.ResourceDownloader;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.fep.aphone.util.statusbar.StatusBarUtil;
import com.pelbelor.qlyy.aphone.R;

import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;
import zhl.common.share.SocializeShareEntity;
import zhl.common.utils.DensityHelper;
import zhl.common.utils.HashUtils;
import zhl.common.utils.JsonHp;

public class DailyChooseQuestionActivity extends TrackedActivity implements RequestCallback {

    private static final String EXTRA_ENTITY = "key_dailyEnglishEntity";

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * Passes the entity as a Serializable extra; initComponentValue reads it back under the same
     * key and finishes at once if it has no questions.
     */
    public static void start(Context context, DailyEnglishEntity dailyEntity) {
        Intent intent = new Intent(context, DailyChooseQuestionActivity.class);
        intent.putExtra(EXTRA_ENTITY, dailyEntity);
        context.startActivity(intent);
    }

    @ViewInject(R.id.tv_back)
    TextView backView;
    @ViewInject(R.id.rv_other_answers)
    RecyclerView answerList;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.sdv_image)
    SimpleDraweeView imageView;
    @ViewInject(R.id.dvp_player)
    DownloadVideoPlayer videoPlayer;
    @ViewInject(R.id.vp_choose_qusetion)
    ScrollViewPager pager;
    @ViewInject(R.id.ll_user_answer)
    LinearLayout userAnswerLayout;
    @ViewInject(R.id.ll_user_question)
    LinearLayout userQuestionLayout;
    @ViewInject(R.id.tv_last)
    TextView lastView;
    @ViewInject(R.id.tv_next)
    TextView nextView;
    @ViewInject(R.id.tv_analysis_eng)
    TextView analysisView;//作答解析
    @ViewInject(R.id.tv_question_tips)
    TextView tipsView;
    @ViewInject(R.id.btn_next)
    TextView nextButton;
    @ViewInject(R.id.ll_audio)
    LinearLayout audioLayout;
    @ViewInject(R.id.tv_audio)
    TextView audioTimeView;
    @ViewInject(R.id.iv_audio)
    ImageView audioIcon;
    @ViewInject(R.id.iv_play)
    ImageView playIcon;
    @ViewInject(R.id.ll_answer)
    LinearLayout answerLayout;
    @ViewInject(R.id.uav_answer)
    UserAnswerView userAnswerView;
    @ViewInject(R.id.tv_share)
    TextView shareView;
    @ViewInject(R.id.tv_other)
    TextView otherView;

    private DailyEnglishEntity dailyEntity;
    private DailyEnglishResultAdapter adapter;
    private QuestionPagerAdapter pagerAdapter;
    /**
     * Index of the question shown in the pager; the button handlers, refreshAnalysis,
     * clearSelection, updateClickable and updateSubmitState all act on this index.
     */
    private int currentIndex = 0;
    /**
     * One list of option TextViews per question, in the order they were added; options with empty
     * text get no view, so positions here can differ from positions in question.arrows.
     */
    private List<List<View>> arrowViews = new ArrayList<>();
    /**
     * Chosen option ids per question, parallel to arrowViews; buildRemarks reads the first id of
     * each list when submitting.
     */
    private List<List<Integer>> selectedIds = new ArrayList<>();
    private ResourceDownloader downloader;
    private int stopIconRes = R.drawable.ic_stop;
    private int playIconRes = R.drawable.ic_play;
    private AnimationDrawable audioAnimation;
    private AudioPlayer audioPlayer = AudioPlayer.getInstance();
    /**
     * Set to 1 once audio reports it is playing, which lets the audio tap stop playback instead of
     * restarting it.
     */
    private int playState;
    /**
     * True once no video is needed or the video file is on disk; option taps, audio taps and
     * loading other answers are ignored until then.
     */
    private boolean ready = false;
    /**
     * Count of correct answers, recomputed from zero by buildRemarks on each submit.
     */
    private int score;
    private UMShareListener shareListener;
    /**
     * Zero-based page for the other-answers request; reset on the "other" tap and advanced only
     * after a full page arrives.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true);
        setContentView(R.layout.activity_daily_choose_question);
        ViewUtils.inject(this);
        // Registered here and unregistered in onDestroy; the CourseRefreshEvent handler currently
        // has an empty body.
        EventBus.getDefault().register(this);
        // Event wiring must follow injection, because the listeners go on fields that
        // ViewUtils.inject fills in.
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops both kinds of media when the screen leaves the foreground, so audio and video do
        // not keep playing behind other screens.
        audioPlayer.stop();
        videoPlayer.pause();
        JCVideoPlayer.releaseAllVideos();
    }

    public void onEventMainThread(CourseRefreshEvent event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        audioPlayer.release();
        // A download still running is cancelled so its callbacks do not touch this finished
        // activity; the callbacks set downloader to null once it ends.
        if (downloader != null) {
            downloader.cancel();
        }
        if (getVideoFile() != null) {
            // Clears the player's stored resume position for this resource's video file, so the
            // next visit starts from the beginning.
            JCUtils.clearSavedProgress(context, getVideoFile().getAbsolutePath());
        }
    }

    @Override
    public void initComponentEvent() {
        backView.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        dailyEntity = (DailyEnglishEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
        // Each question gets an empty view list and an empty selection list before the pager is
        // built, because the pager and click handlers index both lists by question position.
        if (dailyEntity.question_list != null && dailyEntity.question_list.size() > 0) {
            for (int i = 0; i < dailyEntity.question_list.size(); i++) {
                arrowViews.add(new ArrayList<View>());
                selectedIds.add(new ArrayList<Integer>());
            }
            setupList();
            initPager();
        } else {
            toast("数据有误，请重试！");
            finish();
        }
    }


    private void addHeaderView() {
        // The question area is a header of the other-answers list, so it scrolls together with
        // those answers.
        View headerView = getLayoutInflater().inflate(R.layout.choose_head_view, answerList, false);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addHeaderView(headerView);
        // Second injection binds the header's own views (navigation, next button, media, answer
        // layouts); the listener, binding and status calls below depend on it and must stay after
        // it.
        ViewUtils.inject(this, headerView);

        lastView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bindQuestionInfo();
        updateViewsByStatus();
    }

    private void setupList() {
        // Starts with no data; rows arrive only through the 303 responses handled in onSuccess.
        adapter = new DailyEnglishResultAdapter(null);
        answerList.setLayoutManager(new LinearLayoutManager(this));
        answerList.addItemDecoration(new ColorDividerDecoration(this, R.color.gray_light, 8));
        answerList.setAdapter(adapter);
        // Each load-more uses the current page value, which onSuccess advances only after a full
        // page.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadOtherAnswers();
            }
        }, answerList);

        addHeaderView();
    }

    private void updateViewsByStatus() {
        // Status 1 shows the submitted result, analysis and share/other buttons; any other status
        // shows the answering controls with the reward hint.
        if (dailyEntity.status == 1) {
            userAnswerLayout.setVisibility(View.VISIBLE);
            userQuestionLayout.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);
            // In review mode the answer view stays disabled until the media is ready; a finished
            // video download turns it on.
            userAnswerView.setEnabled(ready);
            userAnswerView.setData(dailyEntity.user_result);
            shareView.setOnClickListener(this);
            otherView.setOnClickListener(this);
            refreshAnalysis();
        } else {
            userAnswerLayout.setVisibility(View.GONE);
            userQuestionLayout.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.GONE);
            // The reward is divided by 100 with integer division before display, so e.g. 550 shows
            // as 5 and 99 shows as 0.
            showReward(dailyEntity.result_reward_gold / 100);
            if (!isLastQuestion()) {
                nextButton.setText("下一题");
            } else {
                nextButton.setText("提交");
            }
            // The next button stays disabled until an option is tapped, which turns it on through
            // updateSubmitState.
            nextButton.setEnabled(false);
        }
    }

    private void bindQuestionInfo() {
        // All media views start hidden, and each is shown only when its URL is non-empty.
        imageView.setVisibility(View.GONE);
        audioLayout.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.GONE);
        titleView.setText("【" + dailyEntity.type_name + "】" + dailyEntity.title);
        if (!TextUtils.isEmpty(dailyEntity.audio_url)) {
            audioLayout.setVisibility(View.VISIBLE);
            // Duration is fetched off the main thread and the label is set through the handler on
            // the main thread; e.g. 15300 ms becomes 15 seconds, shown as 15''.
            new Thread() {
                @Override
                public void run() {
                    final int duration = audioPlayer.getDuration(dailyEntity.audio_url);
                    int sc = duration / 1000;
                    final String timeText = String.format(Locale.CHINESE, "%d''", sc);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            audioTimeView.setText(timeText);
                        }
                    });
                }
            }.start();
            setupAudio();
        }
        if (!TextUtils.isEmpty(dailyEntity.img_url)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(ImageLoader.getUri(dailyEntity.img_url));
        }
        if (!TextUtils.isEmpty(dailyEntity.video_url)) {
            videoPlayer.setVisibility(View.VISIBLE);
            setupVideo();
        } else {
            // With no video there is nothing to wait for, so answering is allowed at once; with a
            // video, setupVideo or the download callback sets ready.
            ready = true;
        }
    }

    private void setupVideo() {
        // Starting or resuming the video stops the question audio, so the two never play together.
        videoPlayer.setOnMediaPlayerStatusChangedListener(new JCVideoPlayer.OnMediaPlayerStatusChangedListener() {
            @Override
            public void onMediaPause() {

            }

            @Override
            public void onMediaResume() {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
            }

            @Override
            public void onMediaComplete() {
            }

            @Override
            public void onMediaStart() {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
            }

            @Override
            public void onMediaProgressChanged(int progress) {

            }
        });

        // Downloads only when the local copy for this resource is missing; otherwise the stored
        // file is loaded straight into the player.
        if (getVideoFile() == null || !getVideoFile().exists()) {
            downloadVideo();
        } else {
            ready = true;
            videoPlayer.setThumbImageURI(ImageLoader.getUri(dailyEntity.video_img_url));
            videoPlayer.setUp(getVideoFile().getAbsolutePath(), 0, "");
            // Despite its name, stopAudio also starts video playback, so a video that is already
            // on disk starts playing immediately.
            stopAudio();
        }
    }

    private void downloadVideo() {
        // The download list holds one entry for this resource's video; size 0 and type 3 are
        // passed as they are.
        ArrayList<ResourceFileEn> list = new ArrayList<>();
        ResourceFileEn res = new ResourceFileEn();
        res.id = dailyEntity.resource_id;
        res.url = dailyEntity.video_url;
        res.size = 0;
        res.type = 3;
        list.add(res);

        downloader = new ResourceDownloader(dailyEntity.resource_id, this, list, new ResourceDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                videoPlayer.setProgress(progress);
            }

            @Override
            public void onDownloadStart() {
                videoPlayer.showDownloading();
            }

            @Override
            public void onDownloadSuccess() {
                // Plays from the same path that getVideoFile computes, so the downloader is
                // expected to save under AppConstants.videoPath for this resource id.
                videoPlayer.setUp(DailyChooseQuestionActivity.this.getVideoFile().getAbsolutePath(), 0, "");
                stopAudio();
                downloader = null;
                ready = true;
                // The answer view is enabled here as well, because updateViewsByStatus may already
                // have run while ready was still false.
                userAnswerView.setEnabled(true);
            }

            @Override
            public void onDownloadFailed() {
                // On failure or cancellation ready stays false, so taps on options, audio and
                // other answers keep being ignored.
                downloader = null;
                videoPlayer.showDownloadFailed();
            }

            @Override
            public void onDownloadCancelled() {
                downloader = null;
                videoPlayer.showDownloadFailed();
            }
        });
        downloader.start();
    }

    private File getVideoFile() {
        // The path depends only on resource_id, so the same file is reused across visits to the
        // same resource.
        return dailyEntity == null ? null : new File(AppConstants.videoPath(dailyEntity.resource_id));

    }

    private void setupAudio() {
        // The audio icon's drawable must be an AnimationDrawable, or this cast throws.
        audioAnimation = (AnimationDrawable) audioIcon.getDrawable();
        audioLayout.setOnClickListener(this);
    }

    private void stopAudio() {
        // Stops the audio and then starts the video; the two are always switched together here.
        audioPlayer.stop();
        videoPlayer.startPlay();
    }

    private void playAudio(String url) {
        audioPlayer.stop();
        // Installed on the shared AudioPlayer before each play, so the callbacks update this
        // screen's play icon and wave animation.
        audioPlayer.setPlayerListener(new MediaStateHolder.PlayerListener() {
            @Override
            public void onStop() {
                playIcon.setImageResource(playIconRes);
                if (audioAnimation != null) {
                    audioAnimation.stop();
                    // Rewinds the animation to its first frame so the icon returns to its idle
                    // look.
                    audioAnimation.selectDrawable(0);
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onPlay() {
                playState = 1;
                playIcon.setImageResource(stopIconRes);
                if (audioAnimation != null) {
                    audioAnimation.start();
                }
            }

            @Override
            public void onComplete() {
                playIcon.setImageResource(playIconRes);
                if (audioAnimation != null) {
                    audioAnimation.stop();
                    audioAnimation.selectDrawable(0);
                }
            }
        });
        startAudio(url);
    }

    private void startAudio(String url) {
        // Pauses the video first so audio and video never play at the same time.
        videoPlayer.pause();
        audioPlayer.play(url, null, 0);
    }

    private void initPager() {
        // Keeping every question page alive stops the pager from destroying pages, so the
        // arrowViews entries for off-screen questions stay filled.
        pager.setOffscreenPageLimit(dailyEntity.question_list.size());
        pagerAdapter = new QuestionPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Swiping is turned off; questions change only through the next and last buttons.
        pager.setCanScroll(false);
        updateClickable();
    }

    public boolean isLastQuestion() {
        return currentIndex == dailyEntity.question_list.size() - 1;
    }

    /**
     * Highlights the number with a larger red span at its first occurrence in the sentence; e.g.
     * score 5 colours the single "5".
     */
    private void showReward(int score) {
        String scoreText = String.valueOf(score);
        String right = String.format(Locale.CHINESE, "完成学习任务将获得 %d 个智慧币的奖励", score);
        SpannableString spannable = new SpannableString(right);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(15, true);
        spannable.setSpan(span, right.indexOf(scoreText), right.indexOf(scoreText) + scoreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#ff2323"));
        spannable.setSpan(span2, right.indexOf(scoreText), right.indexOf(scoreText) + scoreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(spannable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_share://分享
                // Fetches share content (type 27); the response handler builds the share link and
                // opens the share dialog.
                executeLoadingCanStop(RequestFactory.create(27, 19), this);
                break;
            case R.id.btn_next:
                // Moving forward disables the button again, so the next question also needs a pick
                // before continuing.
                if (!isLastQuestion()) {
                    currentIndex++;
                    pager.setCurrentItem(currentIndex, true);
                    nextButton.setEnabled(false);
                } else {
                    submitAnswers();
                }
                break;
            case R.id.ll_audio://点击播放语音
                if (!ready) {
                    return;
                }
                // Tapping while audio plays and playState is 1 stops it; any other tap restarts
                // the clip from the start through playAudio.
                if (audioPlayer.isPlaying()) {
                    if (playState == 1) {
                        audioPlayer.stop();
                    } else {
                        playAudio(dailyEntity.audio_url);
                    }
                } else {
                    playAudio(dailyEntity.audio_url);
                }
                break;
            case R.id.tv_last://上一题
                // Review-mode navigation also refreshes analysis text and the visibility of the
                // last/next links.
                if (currentIndex > 0) {
                    currentIndex--;
                    pager.setCurrentItem(currentIndex, true);
                    refreshAnalysis();
                } else {
                    toast("前边没有题目了");
                }
                break;
            case R.id.tv_next://下一题
                if (currentIndex < dailyEntity.question_list.size() - 1) {
                    currentIndex++;
                    pager.setCurrentItem(currentIndex, true);
                    refreshAnalysis();
                } else {
                    toast("已经是最后一题了");
                }
                break;
            case R.id.tv_other://其他同学的作答
                if (!ready) {
                    return;
                }
                // Restarts paging from the first page each time the other-answers button is
                // tapped.
                page = 0;
                showLoadingDialog();
                loadOtherAnswers();
                break;
            default:
                if (ready) {
                    if (v.getTag() != null && v.getTag() instanceof QArrowEntity) {
                        QArrowEntity arrow = (QArrowEntity) v.getTag();
                        // Single choice: the question's earlier pick is dropped before the new one
                        // is stored.
                        selectedIds.get(currentIndex).clear();
                        clearSelection();
                        // clearSelection has already unselected every option of the current
                        // question, so this test is false and a tap always records the tapped id
                        // and marks that view selected.
                        if (!v.isSelected()) {
                            selectedIds.get(currentIndex).add(arrow.id);
                        } else {
                            selectedIds.get(currentIndex).remove((Integer) arrow.id);
                        }
                        v.setSelected(!v.isSelected());
                        updateSubmitState();
                    }
                }
                break;
        }
    }

    private void refreshAnalysis() {
        // The analysis and the last/next links follow currentIndex: the first question hides
        // "last" and the final question hides "next".
        analysisView.setText(dailyEntity.question_list.get(currentIndex).analysis);
        if (currentIndex == dailyEntity.question_list.size() - 1) {
            nextView.setVisibility(View.GONE);
        } else {
            nextView.setVisibility(View.VISIBLE);
        }
        if (currentIndex == 0) {
            lastView.setVisibility(View.GONE);
        } else {
            lastView.setVisibility(View.VISIBLE);
        }
    }

    //加载其他同学作答
    private void loadOtherAnswers() {
        // Request 303 takes the resource id and the zero-based page; results are handled in
        // onSuccess.
        execute(RequestFactory.create(303, dailyEntity.resource_id, page), this);
    }

    private void submitAnswers() {
        DailyEnglishUserResultEntity result = new DailyEnglishUserResultEntity();
        result.audio_result_json = "";
        result.audio_url = "";
        // buildRemarks must run before the score line, because it recomputes score; e.g. 3 of 5
        // correct gives 0.6 × 10000 = 6000.
        result.remark = buildRemarks();
        result.score = (int) ((score * 1.0 / dailyEntity.question_list.size()) * 10000);
        result.audio_span_time = 0;
        executeLoadingCanStop(RequestFactory.create(412, dailyEntity.resource_id, result), this);
    }

    private List<String> buildRemarks() {
        List<String> list = new ArrayList<>();
        score = 0;
        // Each question's remark is built from the first selected id, which is compared with the
        // first id in the answer string.
        for (int i = 0; i < dailyEntity.question_list.size(); i++) {
            QUserAnswerEntity userAnswer = dailyEntity.question_list.get(i).getUserAnswer();
            userAnswer.can_submit = true;
            userAnswer.answer = selectedIds.get(i);
            // The answer string is trimmed and split on commas, and only the first id counts; e.g.
            // "12,15" makes 12 the correct id.
            int rightId = Integer.valueOf(dailyEntity.question_list.get(i).answer.trim().split(",")[0]);
            userAnswer.if_right = selectedIds.get(i).get(0) == rightId ? 1 : 0;
            if (userAnswer.if_right == 1) {
                score++;
            }
            try {
                // A question whose remark fails to serialize is left out of the list, but its
                // correctness has already been added to score.
                list.add(JsonHp.toJson(userAnswer));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public void onSuccess(Request request, Response response) {
        hideLoadingDialog();
        if (response.isSuccess()) {
            switch (request.getType()) {
                case 408:
                    // Replaces the entity with the reloaded one, so status and user_result reflect
                    // the submission just made.
                    dailyEntity = (DailyEnglishEntity) response.getData();
                    onDetailLoaded();
                    break;
                case 412:
                    CourseGoldEntity gold = (CourseGoldEntity) response.getData();
                    // The gold value is divided by 100 for display; amounts under 100 show no
                    // dialog.
                    if (gold != null && (gold.gold / 100) > 0) {
                        UserManager.refreshGold(null);
                        new GoldDialog(this, "获得" + gold.gold / 100 + "智慧币").show();
                    }
                    // After the submit response, the detail is reloaded (408), and onDetailLoaded
                    // then switches the screen to review mode.
                    execute(RequestFactory.create(408), this);
                    break;
                case 27:
                    List<SocializeShareEntity> shareList = (List<SocializeShareEntity>) response.getData();
                    if (shareList == null || shareList.size() <= 0) {
                        toast("分享内容获取失败，请重试！");
                    } else {
                        // Only the first share entity is used.
                        final SocializeShareEntity entity = shareList.get(0);
                        long uid = OwnApplicationLike.getUserId();
                        long resourceId = dailyEntity.resource_id;
                        // 分享链接签名：对 用户id、资源id 与盐值 拼接后的串求摘要
                        String source = "ql_daily_english_" + uid + "_" + resourceId + "_SIGN_SALT_PLACEHOLDER";
                        String signId = "";
                        try {
                            // Hashes a string that joins the user id and the resource id; if
                            // hashing throws, the sign is left empty and the link is still built.
                            signId = HashUtils.hash(source);
                        } catch (Exception ignored) {
                        }
                        // The user id, resource id and sign are appended as query parameters, so
                        // share_url is expected to have no query of its own.
                        entity.share_url = entity.share_url + "?business_id=10&uid=" + uid + "&resource_id=" + resourceId + "&sign=" + signId;
                        entity.title = entity.title.replace("{name}", OwnApplicationLike.getUserInfo().real_name);
                        final ShareWXDialog shareWX = new ShareWXDialog();
                        shareWX.showShare(this, "每日首次分享后可获得50个智慧币奖励", entity, new UMShareListener() {
                            @Override
                            public void onStart(com.umeng.socialize.bean.SHARE_MEDIA shareMedia) {

                            }

                            @Override
                            public void onResult(com.umeng.socialize.bean.SHARE_MEDIA shareMedia) {
                                // A completed share reports the result record (304); that response
                                // may award gold shown in a dialog.
                                executeLoadingCanStop(RequestFactory.create(304, dailyEntity.user_result.record_id), DailyChooseQuestionActivity.this);
                                shareWX.dismiss();
                            }

                            @Override
                            public void onError(com.umeng.socialize.bean.SHARE_MEDIA shareMedia, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA shareMedia) {

                            }
                        });
                    }
                    break;
                case 304:
                    CourseGoldEntity entity = (CourseGoldEntity) response.getData();
                    if (entity != null && (entity.gold / 100) > 0) {
                        UserManager.refreshGold(null);
                        String msg = String.format(Locale.CHINESE, "获得%d智慧币", entity.gold / 100);
                        new GoldDialog(context, msg).show();
                    }
                    break;
                case 303:
                    List otherList = (List) response.getData();
                    if (otherList != null) {
                        adapter.addData(otherList);
                        // Fewer than 10 rows marks the end of the list; a full page advances page
                        // so the next load-more asks for the following one.
                        if(otherList.size()<10){
                            adapter.loadMoreEnd(true);
                        }else {
                            page++;
                            adapter.loadMoreComplete();
                        }
                    } else {
                        adapter.loadMoreFail();
                    }
                    // The other-answers button is hidden after the first response, because later
                    // pages load through the list's load-more.
                    otherView.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            toast(response.getMessage());
        }
    }


    @Override
    public void onFailure(Request request, String error) {
        hideLoadingDialog();
        toast(error);
    }

    private class QuestionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page per question, read from the current entity, so the reloaded entity sets the
            // page count after notifyDataSetChanged.
            return dailyEntity.question_list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(DailyChooseQuestionActivity.this).inflate(R.layout.choose_question_page, container, false);
            LinearLayout arrowsLayout = (LinearLayout) view.findViewById(R.id.ll_arrows_item);
            TextView contentView = (TextView) view.findViewById(R.id.tv_content);
            // Each page builds its option views into the matching arrowViews slot and, in review
            // mode, marks answers once the views exist.
            QDetailEntity question = dailyEntity.question_list.get(position).getQuestionDetail();
            addArrowViews(question, arrowsLayout, position);
            contentView.setText(question.trunk.content);
            if (dailyEntity.status == 1) {
                // The user's pick is marked grey first, then the correct option green, so when
                // they are the same option it ends up green.
                markUserAnswer(question, position);
                markCorrectAnswer(question, position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Always answering POSITION_NONE makes notifyDataSetChanged rebuild every page, which
            // is how the reloaded review state gets drawn.
            return POSITION_NONE;
        }
    }

    private void addArrowViews(final QDetailEntity question, LinearLayout arrowsLayout, int position) {
        // The position's list is emptied before refilling so a rebuilt page does not keep views
        // from the page it replaces.
        arrowViews.get(position).clear();
        for (int i = 0; i < question.arrows.size(); i++) {
            QArrowEntity arrow = question.arrows.get(i);
            if (!TextUtils.isEmpty(arrow.text)) {
                TextView arrowText = new TextView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityHelper.dpToPx(this, 47));
                params.setMargins(0, 0, 0, DensityHelper.dpToPx(this, 14));
                arrowText.setLayoutParams(params);
                arrowText.setTextColor(getResources().getColor(R.color.black_text_color3));
                // Review mode gives options a plain rounded background; answering mode uses a
                // selector that reacts to the selected state set on tap.
                if (dailyEntity.status == 1) {
                    arrowText.setBackgroundResource(R.drawable.question_white_round_bg_dialy);
                } else {
                    arrowText.setBackgroundResource(R.drawable.question_choose_selector_daily_eng);
                }
                arrowText.setGravity(Gravity.CENTER_VERTICAL);
                arrowText.setPadding(DensityHelper.dpToPx(this, 20), 0, DensityHelper.dpToPx(this, 20), 0);
                arrowText.setTextSize(16);
                arrowText.setText(arrow.text);
                // The option entity is stored as the tag; onClick's default branch uses it to tell
                // an option tap from other clicks.
                arrowText.setTag(arrow);
                arrowText.setOnClickListener(this);
                arrowsLayout.addView(arrowText);
                arrowViews.get(position).add(arrowText);
            }
        }

    }


    /**
     * Runs after the reload: it resets to the first question and reapplies analysis and
     * status-dependent layout for the new entity.
     */
    private void onDetailLoaded() {
        updateClickable();
        pagerAdapter.notifyDataSetChanged();
        currentIndex = 0;
        pager.setCurrentItem(currentIndex);
        refreshAnalysis();
        updateViewsByStatus();
    }

    private void markCorrectAnswer(QDetailEntity entity, int index) {
        clearSelection();
        int arrowIndex = 0;
        // Same rule as buildRemarks: the first comma-separated id is the correct one; if no option
        // id matches, the first option view is marked.
        int key = Integer.valueOf(dailyEntity.question_list.get(index).answer.trim().split(",")[0].trim());
        for (int i = 0; i < entity.arrows.size(); i++) {
            if (entity.arrows.get(i).id == key) {
                arrowIndex = i;
            }
        }
        arrowViews.get(index).get(arrowIndex).

                setBackgroundResource(R.drawable.question_green_round_bg_dialy);

    }

    private void markUserAnswer(QDetailEntity entity, int index) {
        TypeToken<QUserAnswerEntity> token = new TypeToken<QUserAnswerEntity>() {
        };
        QUserAnswerEntity userAnswer = new QUserAnswerEntity();
        List<Integer> serverIds = new ArrayList<>();
        try {
            // The stored remark for this question is parsed back into a user answer, then its
            // answer list is parsed as integer ids; only the first id is marked.
            userAnswer = JsonHp.getGson().fromJson(dailyEntity.user_result.remark.get(index).toString(), token.getType());
            serverIds = JsonHp.getGson().fromJson(userAnswer.answer.toString(), new TypeToken<List<Integer>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        int arrowIndex = 0;
        for (int i = 0; i < entity.arrows.size(); i++) {
            if (entity.arrows.get(i).id == serverIds.get(0)) {
                arrowIndex = i;
            }
        }
        arrowViews.get(index).get(arrowIndex).

                setBackgroundResource(R.drawable.question_gray_round_bg_dialy);

    }

    private void updateClickable() {
        // Review mode makes the current question's options not clickable; otherwise they take
        // taps. Only the page at currentIndex is changed.
        if (dailyEntity.status == 1) {
            for (int i = 0; i < arrowViews.get(currentIndex).size(); i++) {
                arrowViews.get(currentIndex).get(i).setClickable(false);
            }
        } else {
            for (int i = 0; i < arrowViews.get(currentIndex).size(); i++) {
                arrowViews.get(currentIndex).get(i).setClickable(true);
            }
        }
    }


    private void updateSubmitState() {
        // Sets the button to "submit" on the final question; the button is turned on once any
        // option of the current question is selected.
        if (isLastQuestion()) {
            nextButton.setText("提交");
        } else {
            nextButton.setText("下一个");
        }
        for (int i = 0; i < arrowViews.get(currentIndex).size(); i++) {
            if (arrowViews.get(currentIndex).get(i).isSelected()) {
                nextButton.setEnabled(true);
            }
        }
    }


    private void clearSelection() {
        // Unselects options on the current question only, whatever page the caller is working on.
        for (int i = 0; i < arrowViews.get(currentIndex).size(); i++) {
            arrowViews.get(currentIndex).get(i).setSelected(false);
        }
    }
}
