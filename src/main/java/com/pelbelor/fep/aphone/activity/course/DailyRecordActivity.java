/*
 * Shows one daily English exercise passed in the launching Intent: a header with title, optional
 * video, reference audio, image and text, then either a recording panel or the user's saved
 * answer, above a paged list of other users' results. The video is played from a local file or
 * downloaded first, and the `enabled` flag stays false until it is available; that flag gates
 * audio, record and list clicks. Recording results are scored from the engine's JSON, submitted,
 * and the exercise is then re-requested and re-bound. Every network reply comes back through
 * onSuccess and is dispatched on the request type, which also drives sharing and gold rewards.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.speech.eval.engine.core.model.EvalEngine;
import com.speech.eval.engine.core.model.EvalError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMShareListener;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.adapter.DailyEnglishResultAdapter;
import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.dialog.GoldDialog;
import com.pelbelor.fep.aphone.dialog.ShareWXDialog;
import com.pelbelor.fep.aphone.event.AudioStartEvent;
import com.pelbelor.fep.aphone.entity.PCLine;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishEntity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.fep.aphone.ui.DownloadVideoPlayer;
import com.pelbelor.fep.aphone.ui.ProgressArc;
import com.pelbelor.fep.aphone.ui.RecorderVisulizerView;
import com.pelbelor.fep.aphone.ui.decoration.ColorDividerDecoration;
import com.pelbelor.fep.aphone.ui.dailyenglish.UserAnswerView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.download.ResourceDownloader;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.fep.aphone.util.recorder.AudioRecorder;
import com.pelbelor.qlyy.aphone.R;

import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zhl.common.base.BaseActivity;
import zhl.common.request.RequestCallback;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;
import zhl.common.share.SocializeShareEntity;
import zhl.common.utils.HashUtils;
import zhl.common.utils.JsonHp;

public class DailyRecordActivity extends BaseActivity implements RequestCallback {
    /**
     * Intent key under which start() stores the Serializable DailyEnglishEntity that
     * initComponentValue reads back.
     */
    public static final String EXTRA_ENTITY = "ENTITY";
    /**
     * Non-null only while a video download runs; every download callback except progress and start
     * clears it, so onDestroy cancels only a live download.
     */
    private ResourceDownloader downloadTask;
    private AudioPlayer audioPlayer;
    private DailyEnglishEntity entity;
    /**
     * Zero-based page of other users' results for the next request; onSuccess increments it only
     * after a full page of 10 arrives.
     */
    private int pageIndex = 0;
    /**
     * True once the video can play (no video, local file present, or download succeeded); until
     * then audio, record and list clicks are ignored and the recorder and answer views are
     * disabled.
     */
    private boolean enabled = false;
    private AudioRecorder recorder;
    private DailyEnglishResultAdapter adapter;
    private AnimationDrawable audioAnimation;

    /**
     * Tells which source the shared audioPlayer is playing, so a tap on the same control stops it
     * while a tap on the other control switches source; only the player listeners set it.
     */
    private int playState = STATE_IDLE;
    public static final int STATE_IDLE = 0; //空闲
    public static final int STATE_PLAYING_AUDIO = 1; //音频播放中
    public static final int STATE_PLAYING_RECORD = 2; //录音播放中

    private View headerView;

    /**
     * Icons swapped on progressArc and playIcon as record or reference audio starts and stops.
     */
    private int startIconRes = R.drawable.media_start_green2;
    private int pauseIconRes = R.drawable.media_pause_green2;
    private int stopIconRes = R.drawable.ic_stop;
    private int playIconRes = R.drawable.ic_play;

    /**
     * Reward returned by submit, held until the follow-up refresh reply arrives so its dialog is
     * shown after the page is rebound, then cleared so it appears once.
     */
    private CourseGoldEntity goldEntity;

    /**
     * These fields are filled by ViewUtils.inject, first from the activity layout in onCreate and
     * again from the inflated list header in bindData.
     */
    @ViewInject(R.id.tv_back)
    TextView backButton;
    @ViewInject(R.id.rv_other)
    RecyclerView otherList;

    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.sdv_image)
    SimpleDraweeView imageView;
    @ViewInject(R.id.dvp_player)
    DownloadVideoPlayer videoPlayer;
    @ViewInject(R.id.tv_content)
    TextView contentView;
    @ViewInject(R.id.tv_audio)
    TextView audioDurationView;
    @ViewInject(R.id.iv_audio)
    ImageView audioIcon;
    @ViewInject(R.id.iv_play)
    ImageView playIcon;
    @ViewInject(R.id.ll_audio)
    LinearLayout audioLayout;

    @ViewInject(R.id.ll_result)
    LinearLayout resultLayout;
    @ViewInject(R.id.tv_record_score)
    TextView recordScoreView;
    @ViewInject(R.id.rv_recorder)
    RecorderVisulizerView recorderVisualizer;
    @ViewInject(R.id.ll_record)
    LinearLayout recordLayout;
    @ViewInject(R.id.pa_record)
    ProgressArc progressArc;
    @ViewInject(R.id.tv_reward)
    TextView rewardView;
    @ViewInject(R.id.tv_submit)
    TextView submitButton;

    @ViewInject(R.id.ll_answer)
    LinearLayout answerLayout;
    @ViewInject(R.id.uav_answer)
    UserAnswerView answerView;

    @ViewInject(R.id.tv_share)
    TextView shareButton;
    @ViewInject(R.id.tv_other)
    TextView otherButton;


    /**
     * Entry point for opening the screen; the entity must be Serializable because it travels as an
     * Intent extra.
     */
    public static void start(Context context, DailyEnglishEntity item) {
        Intent intent = new Intent(context, DailyRecordActivity.class);
        intent.putExtra(EXTRA_ENTITY, item);
        context.startActivity(intent);
    }

    /**
     * Views are injected before init runs because both init methods use them; registering with
     * EventBus lets onEventMainThread receive AudioStartEvent until onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_record);
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);
        initComponentEvent();
        initComponentValue();
    }

    /**
     * Stops every media source when the screen leaves view: reference or record audio, the video,
     * any other JCVideoPlayer instances and a recording in progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        audioPlayer.stop();
        videoPlayer.pause();
        JCVideoPlayer.releaseAllVideos();
        if (recorder != null) {
            recorder.onCancel();
        }
    }

    /**
     * Releases the player and recorder, cancels a running download and drops the saved playback
     * position for this video so it restarts from zero next time.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioPlayer.release();
        if (recorder != null) {
            recorder.release();
        }
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        if (getVideoFile() != null) {
            JCUtils.clearSavedProgress(context, getVideoFile().getAbsolutePath());
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);

    }

    /**
     * The entity must be read before initViews, since bindData dereferences it throughout.
     */
    @Override
    public void initComponentValue() {
        entity = (DailyEnglishEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
        initViews();
    }

    private void initViews() {
        initOtherList();
        bindData();
    }

    /**
     * The list starts with no data; its header holds the whole exercise view, and scrolling to the
     * end asks for the next page through loadOtherResults.
     */
    private void initOtherList() {
        otherList.setLayoutManager(new LinearLayoutManager(this));
        otherList.addItemDecoration(new ColorDividerDecoration(this, R.color.gray_light, 8));

        adapter = new DailyEnglishResultAdapter(null);
        otherList.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadOtherResults();
            }
        }, otherList);
    }

    /**
     * The header is inflated and injected only once, so a later call after a refresh just rebinds
     * the same views. Status 1 shows the saved answer; any other status shows the recording panel.
     */
    private void bindData() {
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.header_daily_record, null, false);
            ViewUtils.inject(this, headerView);
            adapter.removeAllHeaderView();
            adapter.addHeaderView(headerView);
        }

        bindHeader();
        if (entity.status == 1) {
            showAnswer();
        } else {
            showResult();
        }
    }

    /**
     * Fills the header from the entity; with no video URL the screen is enabled at once, otherwise
     * initVideo decides.
     */
    private void bindHeader() {
        titleView.setText("【" + entity.type_name + "】" + entity.title);

        if (!TextUtils.isEmpty(entity.video_url)) {
            videoPlayer.setVisibility(View.VISIBLE);
            initVideo();
        } else {
            enabled = true;
            videoPlayer.setVisibility(View.GONE);
        }

        // Re-obtained on each bind because the refresh path in onSuccess releases the player
        // before calling bindData again.
        audioPlayer = AudioPlayer.getInstance();
        if (!TextUtils.isEmpty(entity.audio_url)) {
            audioLayout.setVisibility(View.VISIBLE);
            // the duration lookup may block, so it runs off the main thread
            new Thread() {
                @Override
                public void run() {
                    // getDuration returns milliseconds; for example 12500 ms becomes 12 and is
                    // shown as 12''.
                    final int duration = audioPlayer.getDuration(entity.audio_url) / 1000;
                    final String durationText = String.format(Locale.CHINESE, "%d\'\'", duration);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            audioDurationView.setText(durationText);
                        }
                    });
                }
            }.start();

            // Only wires up the audio row when there is an audio URL; audioAnimation stays null
            // otherwise, which the player listeners check for.
            initAudio();
        } else {
            audioLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(entity.img_url)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(ImageLoader.getUri(entity.img_url));
        } else {
            imageView.setVisibility(View.GONE);
        }

        contentView.setText(entity.content);
    }

    /**
     * Starting or resuming the video stops the reference audio and cancels any recording, so only
     * one source uses sound at a time.
     */
    private void initVideo() {
        videoPlayer.setOnMediaPlayerStatusChangedListener(new JCVideoPlayer.OnMediaPlayerStatusChangedListener() {
            @Override
            public void onMediaStart() {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                if (recorder != null) {
                    recorder.onCancel();
                }
            }

            @Override
            public void onMediaPause() {

            }

            @Override
            public void onMediaResume() {
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                if (recorder != null) {
                    recorder.onCancel();
                }
            }

            @Override
            public void onMediaComplete() {

            }

            @Override
            public void onMediaProgressChanged(int progress) {

            }
        });

        // A video already on disk plays at once and enables the screen; otherwise it is fetched
        // first and the screen stays disabled until the download succeeds.
        if (getVideoFile() != null && getVideoFile().exists()) {
            enabled = true;
            videoPlayer.setThumbImageURI(ImageLoader.getUri(entity.video_img_url));
            videoPlayer.setUp(getVideoFile().getAbsolutePath(), 0, "");
            startVideo();
        } else {
            downloadVideo();
        }
    }

    /**
     * Downloads a single resource entry keyed by the exercise's resource id; the download is
     * expected to land at the path getVideoFile builds.
     */
    private void downloadVideo() {
        ArrayList<ResourceFileEn> videoList = new ArrayList<>();
        ResourceFileEn video = new ResourceFileEn();
        video.id = entity.resource_id;
        video.url = entity.video_url;
        video.size = 0L;
        video.type = 3; //3 视频
        videoList.add(video);

        downloadTask = new ResourceDownloader(entity.resource_id, this, videoList, new ResourceDownloader.DownloadCallback() {
            @Override
            public void onProgress(int precent) {
                videoPlayer.setProgress(precent);
            }

            @Override
            public void onDownloadStart() {
                videoPlayer.showDownloading();
            }

            // Besides starting playback, enables the recorder and answer views, which were set up
            // disabled while `enabled` was false.
            @Override
            public void onDownloadSuccess() {
                videoPlayer.setUp(getVideoFile().getAbsolutePath(), 0, "");
                startVideo();
                downloadTask = null;
                enabled = true;
                recorderVisualizer.setEnabled(true);
                answerView.setEnabled(true);
            }

            // Failure and cancel leave `enabled` false, so the controls gated on it stay inactive
            // until the screen is opened again.
            @Override
            public void onDownloadFailed() {
                downloadTask = null;
                videoPlayer.showDownloadFailed();
            }

            @Override
            public void onDownloadCancelled() {
                downloadTask = null;
                videoPlayer.showDownloadFailed();
            }
        });

        downloadTask.start();
    }

    /**
     * Returns the expected local path for this resource; the file may not exist yet, so callers
     * check exists() where it matters.
     */
    private File getVideoFile() {
        return entity == null ? null : new File(AppConstants.videoPath(entity.resource_id));
    }

    /**
     * Assumes the audio icon's drawable is an AnimationDrawable; the player listeners start and
     * reset it.
     */
    private void initAudio() {
        audioAnimation = (AnimationDrawable) audioIcon.getDrawable();
        audioLayout.setOnClickListener(this);
    }

    private void startVideo() {
        videoPlayer.startPlay();
    }

    /**
     * Shows the recording panel. Without a prior result the score and playback row are hidden and
     * submit is disabled; with one, submit is enabled only when the score reaches the pass line.
     */
    private void showResult() {
        answerLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        if (entity.user_result == null) {
            recordScoreView.setVisibility(View.INVISIBLE);
            recordLayout.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(false);
        } else {
            recordScoreView.setVisibility(View.VISIBLE);
            // Scores are kept multiplied by 100, so a stored 7500 is shown as 75分, and the
            // pass-line comparisons below use the same scaled values.
            recordScoreView.setText(String.format(Locale.CHINESE, "%d分", entity.user_result.score / 100));
            recordScoreView.setTextColor(entity.user_result.score < entity.score_line ? Color.parseColor("#ff4c4c") : Color.parseColor("#00c927"));
            recordLayout.setVisibility(View.VISIBLE);
            recordLayout.setOnClickListener(this);
            submitButton.setEnabled(entity.user_result.score >= entity.score_line);
        }

        // The reward is also stored ×100; 500 is shown as 5.
        showReward(entity.result_reward_gold / 100);
        submitButton.setOnClickListener(this);

        // Called again after every recording, but the recorder is built only once; the arc is
        // reset to its start icon each time.
        initRecorder();
        initProgressArc();
    }

    /**
     * Creates the recorder once and ties its lifecycle to the page: preparing pauses the video,
     * stops audio and freezes the list layout, and stop, error or result unfreeze it.
     */
    private void initRecorder() {
        if (recorder == null) {
            recorder = new AudioRecorder(this, recorderVisualizer);
            recorderVisualizer.setEnabled(enabled);
            recorder.setNormalBackground(R.drawable.recorder_white_normal);
            recorder.setPressedBackground(R.drawable.recorder_white_press);
            recorder.setRecorderListener(new AudioRecorder.RecorderListener() {
                @Override
                public void onPrepare() {
                    videoPlayer.pause();
                    audioPlayer.stop();
                    otherList.setLayoutFrozen(true);
                }

                @Override
                public void onStart() {
                    beginRecord();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onStop() {
                    otherList.setLayoutFrozen(false);
                }

                @Override
                public void onError(EvalEngine engine, EvalError error, EvalEngine.ErrorType type, EvalEngine.Mode mode, Object item, int pos) {
                    otherList.setLayoutFrozen(false);
                }

                // Stores the recording on the entity, creating the result object on the first
                // attempt, then scores it and redraws the panel so the score colour and submit
                // state follow the new value.
                @Override
                public void onResult(String audioResult, String audioUrl, EvalEngine.Mode mode, Object item, int audioSpanTime) {
                    if (entity.user_result == null) {
                        entity.user_result = new DailyEnglishUserResultEntity();
                    }
                    entity.user_result.audio_result_json = audioResult;
                    entity.user_result.audio_url = audioUrl;
                    entity.user_result.audio_span_time = audioSpanTime;

                    // The score is the sum of the line scores; lines of 30 and 45 give 75, stored
                    // as 7500. A result with no lines scores 0.
                    PCResult result = JsonHp.getGson().fromJson(audioResult, PCResult.class);
                    int score = 0;
                    if (result.lines != null) {
                        for (PCLine line : result.lines) {
                            score += line.score;
                        }
                    }
                    entity.user_result.score = score * 100;

                    recorder.showScore(score);
                    showResult();
                    otherList.setLayoutFrozen(false);
                }

                // Warns the user to record again when the stored, ×100 score falls below the pass
                // line.
                @Override
                public void onFinish() {
                    if (entity.user_result.score < entity.score_line) {
                        toast("此句录音得分较低，请重新录音");
                    }
                }
            });
        }
    }

    /**
     * The coefficient is stored as a percentage; 80 is passed to the engine as 0.8f.
     */
    private void beginRecord() {
        recorder.startEvaluate(entity.resource_id, entity.content, "", entity.oral_coefficient * 1.0f / 100);
    }

    private void initProgressArc() {
        progressArc.setForegroundResource(startIconRes);
        progressArc.setLineWidthDP(2);
        progressArc.setIntervalPX(0);
        progressArc.setProgressColor(getResources().getColor(R.color.common_light_green));
        progressArc.setStyle(0);
    }

    /**
     * Builds the reward sentence and enlarges and colours the number inside it.
     */
    private void showReward(int reward) {
        String rewardText = String.valueOf(reward);
        String text = String.format(Locale.CHINESE, "完成学习任务将获得 %d 个智慧币的奖励", reward);
        SpannableString spannableString = new SpannableString(text);
        // The first occurrence of the number's digits marks the span; the text before the number
        // contains no digits, so for reward 5 the single character "5" is styled.
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), text.indexOf(rewardText), text.indexOf(rewardText) + rewardText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff2323")), text.indexOf(rewardText), text.indexOf(rewardText) + rewardText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rewardView.setText(spannableString);
    }

    /**
     * Shows the saved answer instead of the recorder; the answer view stays disabled until the
     * video is available.
     */
    private void showAnswer() {
        answerLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        answerView.setEnabled(enabled);
        answerView.setData(entity.user_result);

        shareButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
    }

    /**
     * Plays the exercise's reference audio; the listener resets the icon and animation on both
     * stop and completion, so playState returns to idle either way.
     */
    private void playAudio(String audioUrl) {
        audioPlayer.stop();
        audioPlayer.setPlayerListener(new MediaStateHolder.PlayerListener() {
            @Override
            public void onStop() {
                playState = STATE_IDLE;
                playIcon.setImageResource(playIconRes);
                if (audioAnimation != null) {
                    audioAnimation.stop();
                    audioAnimation.selectDrawable(0);
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onPlay() {
                playState = STATE_PLAYING_AUDIO;
                playIcon.setImageResource(stopIconRes);
                if (audioAnimation != null) {
                    audioAnimation.start();
                }
            }

            @Override
            public void onComplete() {
                playState = STATE_IDLE;
                playIcon.setImageResource(playIconRes);
                if (audioAnimation != null) {
                    audioAnimation.stop();
                    audioAnimation.selectDrawable(0);
                }
            }
        });

        playUrl(audioUrl, 0);
    }

    /**
     * Plays the user's own recording with its stored span time and drives the progress arc through
     * progressHandler while it plays.
     */
    private void playRecord(String audioUrl, int spanTime) {
        audioPlayer.stop();
        audioPlayer.setPlayerListener(new MediaStateHolder.PlayerListener() {
            @Override
            public void onStop() {
                playState = STATE_IDLE;
                progressHandler.removeCallbacksAndMessages(null);
                progressArc.setProgress(0, false);
                progressArc.setForegroundResource(startIconRes);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onPlay() {
                playState = STATE_PLAYING_RECORD;
                // This first message starts the progress loop in progressHandler. onStop and
                // onComplete remove all pending messages, which ends it.
                progressHandler.sendEmptyMessage(0);
                progressArc.setForegroundResource(pauseIconRes);
            }

            @Override
            public void onComplete() {
                playState = STATE_IDLE;
                progressHandler.removeCallbacksAndMessages(null);
                progressArc.setProgress(0, false);
                progressArc.setForegroundResource(startIconRes);
            }
        });

        playUrl(audioUrl, spanTime);
    }

    // refreshes the record playback progress every 50 ms
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Progress is position over duration; at 1500 ms of a 6000 ms recording the
                    // arc is set to 0.25.
                    progressArc.setProgress(audioPlayer.getCurrentPosition() * 1.0f / audioPlayer.getDuration(), true);
                    Log.e("DailyRecordActivity", audioPlayer.getCurrentPosition() + ", " + audioPlayer.getDuration());
                    // Re-posts itself every 50 ms; the loop runs until a stop or completion
                    // callback removes the pending messages.
                    sendEmptyMessageDelayed(0, 50);
                    break;
            }
        }
    };

    /**
     * Every playback path goes through here so the video is paused and any recording is cancelled
     * before audio starts.
     */
    private void playUrl(String audioUrl, int spanTime) {
        videoPlayer.pause();
        if (recorder != null) {
            recorder.onCancel();
        }

        audioPlayer.play(audioUrl, null, spanTime);
    }

    /**
     * Clicks for the back, share, audio, other-results, record-playback and submit views all
     * arrive here; each view is registered by the bind methods only when its panel is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back: // 返回
                finish();
                break;

            case R.id.tv_share:
                // Fetches share content; the reply is handled in the type-27 branch of onSuccess.
                executeLoadingCanStop(RequestFactory.create(27, 18), this);
                break;

            case R.id.ll_audio:
                // When the reference audio is already playing this tap stops it; when the record
                // is playing, or nothing is, it (re)starts the reference audio.
                if (enabled) {
                    if (audioPlayer.isPlaying()) {
                        if (playState == STATE_PLAYING_AUDIO) {
                            audioPlayer.stop();
                        } else {
                            playAudio(entity.audio_url);
                        }
                    } else {
                        playAudio(entity.audio_url);
                    }
                }
                break;

            case R.id.tv_other:
                if (enabled) {
                    // Restarts paging from the first page; the reply replaces the list rather than
                    // appending to it.
                    pageIndex = 0;
                    showLoadingDialog();
                    loadOtherResults();
                }
                break;

            case R.id.ll_record:
                // Mirrors the audio row: stops the record if it is the one playing, otherwise
                // starts it. This row is clickable only when a user result exists.
                if (enabled) {
                    if (audioPlayer.isPlaying()) {
                        if (playState == STATE_PLAYING_RECORD) {
                            audioPlayer.stop();
                        } else {
                            playRecord(entity.user_result.audio_url, entity.user_result.audio_span_time);
                        }
                    } else {
                        playRecord(entity.user_result.audio_url, entity.user_result.audio_span_time);
                    }
                }
                break;

            case R.id.tv_submit:
                // Not gated on `enabled`; the button itself is disabled until a passing score
                // exists.
                submit();
                break;
        }
    }

    /**
     * Requests the current page of other users' results; the reply pages the adapter in onSuccess.
     */
    private void loadOtherResults() {
        execute(RequestFactory.create(303, entity.resource_id, pageIndex), this);
    }

    /**
     * Sends the current result; the reply stores the reward and triggers a refresh of the
     * exercise.
     */
    private void submit() {
        executeLoadingCanStop(RequestFactory.create(412, entity.resource_id, entity.user_result), this);
    }


    /**
     * Another player starting audio pauses this screen's video and cancels a recording in
     * progress.
     */
    public void onEventMainThread(AudioStartEvent event) {
        if (event != null) {
            videoPlayer.pause();
            if (recorder != null) {
                recorder.onCancel();
            }
        }
    }


    /**
     * Every request reply ends the loading dialog first; a reply whose response is not a success
     * only shows its message.
     */
    @Override
    public void onSuccess(Request request, Response response) {
        hideLoadingDialog();

        if (response.isSuccess()) {
            switch (request.getType()) {
                // Replaces the entity with the refreshed copy and rebinds the header and panels; a
                // pending reward from submit is shown once afterwards.
                case 408: {
                    entity = (DailyEnglishEntity) response.getData();

                    if (entity != null) {
                        audioPlayer.release();
                        bindData();
                    }

                    // A stored reward of 50 gives 0 after division and shows no dialog; 500 shows
                    // 5 coins.
                    if (goldEntity != null && goldEntity.gold / 100 > 0) {
                        UserManager.refreshGold(null);
                        String s = String.format(Locale.CHINESE, "获得%d智慧币", goldEntity.gold / 100);
                        new GoldDialog(context, s).show();
                        goldEntity = null;
                    }

                    break;
                }
                // Submit reply: keeps the reward and chains the refresh request, so the dialog
                // appears only after rebinding.
                case 412:
                    goldEntity = (CourseGoldEntity) response.getData();
                    executeLoadingCanStop(RequestFactory.create(408), this);
                    break;
                // Other users' results: page 0 replaces the list and later pages append.
                case 303: {
                    List<DailyEnglishUserResultEntity> results = (List<DailyEnglishUserResultEntity>) response.getData();

                    if (results != null) {
                        if (pageIndex > 0) {
                            adapter.addData(results);
                        } else {
                            adapter.setNewData(results);
                        }

                        // A page shorter than 10 ends paging; a full page of 10 advances pageIndex
                        // so the next load-more fetches the following page.
                        if (results.size() < 10) {
                            adapter.loadMoreEnd(true);
                        } else {
                            pageIndex++;
                            adapter.loadMoreComplete();
                        }
                    } else {
                        adapter.loadMoreFail();
                    }

                    if (videoPlayer.getPlayer().currentState == JCVideoPlayer.CURRENT_STATE_PAUSE) {
                        videoPlayer.getPlayer().startButton.performClick();
                        videoPlayer.getPlayer().startButton.performClick();
                    }

                    // Hidden after the first load; further pages come only from the list's
                    // load-more listener.
                    otherButton.setVisibility(View.INVISIBLE);
                    break;
                }
                // Reward for a completed share; shown only when at least one whole coin results.
                case 304: {
                    CourseGoldEntity gold = (CourseGoldEntity) response.getData();

                    if (gold != null && gold.gold / 100 > 0) {
                        UserManager.refreshGold(null);
                        String s = String.format(Locale.CHINESE, "获得%d智慧币", gold.gold / 100);
                        new GoldDialog(context, s).show();
                    }

                    break;
                }
                // Builds the share link: the first share entry gets the user id, resource id and a
                // hash-based sign appended as query parameters, and the "{name}" placeholder in
                // its title becomes the user's real name.
                case 27: {
                    List<SocializeShareEntity> list = (List<SocializeShareEntity>) response.getData();
                    if (list != null && list.size() > 0) {
                        SocializeShareEntity entity = list.get(0);

                        long id = OwnApplicationLike.getUserId();
                        long rid = this.entity.resource_id;
                        // The signed string joins user id, resource id and a fixed suffix; the
                        // local `entity` here shadows the field, so the field is reached through
                        // this.entity.
                        String str = "ql_daily_english_" + id + "_" + rid + "_YOUR_SIGN_SECRET";
                        String sign = "";
                        try {
                            sign = HashUtils.hash(str);
                        } catch (Exception e) {
                        }
                        entity.share_url = entity.share_url + "?business_id=10&uid=" + id + "&resource_id=" + rid + "&sign=" + sign;
                        entity.title = entity.title.replace("{name}", OwnApplicationLike.getUserInfo().real_name);
                        final ShareWXDialog shareDialog = new ShareWXDialog();
                        shareDialog.showShare(this, "每日首次分享后可获得50个智慧币奖励", entity,
                            new UMShareListener() {
                                @Override
                                public void onStart(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                                }

                                @Override
                                public void onResult(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                                    // After a successful share, reports it with the user result's
                                    // record id; the reply is handled by the type-304 branch.
                                    executeLoadingCanStop(RequestFactory.create(304, DailyRecordActivity.this.entity.user_result.record_id), DailyRecordActivity.this);
                                    shareDialog.dismiss();
                                }

                                @Override
                                public void onError(com.umeng.socialize.bean.SHARE_MEDIA share_media, Throwable throwable) {
                                }

                                @Override
                                public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
                                }
                            });
                    } else {
                        toast("分享内容获取失败，请重试！");
                    }
                    break;
                }
            }
        } else {
            toast(response.getMessage());
        }
    }

    /**
     * Transport failures only close the dialog and show the message; state such as pageIndex and
     * goldEntity is left as it was.
     */
    @Override
    public void onFailure(Request request, String errorMsg) {
        hideLoadingDialog();

        toast(errorMsg);
    }
}
