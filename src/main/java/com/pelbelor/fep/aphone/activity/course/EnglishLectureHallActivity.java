/*
 * Plays a lecture in which one narration audio track drives a ViewPager of pages, each an image or
 * a video clip, parsed from JSON in the resource's first content entry. Once playback starts, a
 * Timer polls the audio position every 100 ms and, on the main thread, turns the pager to the page
 * whose start second equals the current second, then starts that page's clip after a delay. A clip
 * starting pauses the narration, and its end resumes it. When the narration completes, or the user
 * confirms the skip dialog, request 198 reports the module unless the gold is already collected,
 * and StudyGuideActivity then replaces this activity. The pageEntities, pageTimes and videoPlayers
 * lists share one index per page, and the adapter fills videoPlayers as it builds pages.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.download.ResourceDownloader;
import com.pelbelor.fep.aphone.dialog.SkipDialog;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.QuestionEvent;
import com.pelbelor.fep.aphone.entity.JsonEntity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.ui.ScaleDraweeView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.qlyy.aphone.R;

import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;
import zhl.common.utils.JsonHp;

public class EnglishLectureHallActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, RequestCallback {

    @ViewInject(R.id.tv_back)
    private View                 backView;
    @ViewInject(R.id.vp_pager)
    private ViewPager            pager;
    @ViewInject(R.id.bt_play)
    private ImageView            playButton;
    @ViewInject(R.id.tv_go_next)
    private TextView             nextButton;
    @ViewInject(R.id.title)
    private TextView             titleView;
    @ViewInject(R.id.sb_progress)
    private SeekBar              progressBar;
    @ViewInject(R.id.tv_start_time)
    private TextView             startTimeView;
    @ViewInject(R.id.tv_seek_time)
    private TextView             seekTimeView;
    /**
     * Shared player that every narration control here goes through; onDestroy releases it.
     */
    private AudioPlayer          audioPlayer = AudioPlayer.getInstance();
    private MediaStateHolder.CompletionListener playCompleteListener;
    private SkipDialog           skipDialog;
    /**
     * Replaced by the parsed page list in initComponentEvent; index i here matches index i in
     * pageTimes and videoPlayers.
     */
    private List<JsonEntity>     pageEntities = new ArrayList<>();
    /**
     * Start time of each page in whole seconds, compared with the audio position divided by 1000.
     */
    private ArrayList<Integer>   pageTimes = new ArrayList<>();
    /**
     * One slot per page: null for image pages and for video pages not yet built. instantiateItem
     * replaces a slot in place, so the size stays equal to the page count.
     */
    private ArrayList<JCVideoPlayerStandard> videoPlayers = new ArrayList<>();

    private CourseResourceEntity resource;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * True while the user drags the seek bar, so the timer leaves the bar's progress alone; it is
     * cleared 200 ms after release.
     */
    private boolean seeking;
    private boolean flagUnused;
    private MediaStateHolder.PlayerListener audioStatusListener;
    /**
     * Index of the page the narration has reached; it starts at 0 and is reset to 0 when playback
     * restarts from the play button.
     */
    private int currentPage;

    /**
     * The resource travels as the serializable extra "RESOURCE", which initComponentEvent reads
     * back.
     */
    public static void start(Context context, CourseResourceEntity resource) {
        Intent intent = new Intent(context, EnglishLectureHallActivity.class);
        intent.putExtra("RESOURCE", resource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_lecture_hall);
        ViewUtils.inject(this);
        // Registered here and unregistered in onDestroy; onEventMainThread is the subscriber
        // method.
        EventBus.getDefault().register(this);
        // Order matters: initComponentEvent parses the pages and builds the audio listeners that
        // initComponentValue needs for the adapter and for playAudio.
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {

        resource = (CourseResourceEntity) getIntent().getSerializableExtra("RESOURCE");
        // finish() only marks the activity as finishing, so onCreate still calls
        // initComponentValue, which then returns early.
        if(resource.content==null || resource.content.size()==0) {
            finish();
            return;
        }

        // The TypeToken keeps the List<JsonEntity> element type for Gson, so each page becomes a
        // JsonEntity.
        pageEntities = JsonHp.getGson().fromJson(resource.content.get(0).material_content,
            new TypeToken<List<JsonEntity>>() {}
                .getType());

        // Example: three pages with times 0, 15 and 40 give pageTimes [0, 15, 40] and videoPlayers
        // [null, null, null].
        for (int i = 0; i < pageEntities.size(); i++) {
            pageTimes.add(pageEntities.get(i).time);
            videoPlayers.add(null);
        }

        titleView.setText(resource.content.get(0).material_title);
        // Clicks on all three views are handled in onClick.
        backView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        initAudioListeners();

        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging the pager by hand stops any playing clip, so its sound does not carry
                // over to another page.
                if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopPlayingVideos();
                }
            }
        });
    }

    @Override
    public void initComponentValue() {
        // nothing to set up when the resource had no content
        if (isFinishing()) {
            return;
        }
        // startVideoAt(0) runs its check 500 ms later; if page 0's slot is still null by then, no
        // clip starts.
        this.pager.setAdapter(new LecturePagerAdapter());
        this.skipDialog = SkipDialog.newInstance();
        // Confirming the skip dialog takes the same path as the narration completing.
        this.skipDialog.setListener(new SkipDialog.SkipListener() {
            @Override
            public void onSkip() {
                claimGoldOrFinish();
            }
        });

        progressBar.setOnSeekBarChangeListener(this);
        playAudio();
        // The bar's max and the total time are set again in onPlay.
        this.seekTimeView.setText(formatTime(audioPlayer.getDuration()));
        startVideoAt(0);
    }

    // Reports the finished module to the server unless the gold was already collected.
    private void claimGoldOrFinish() {
        // The request is sent only while get_gold differs from gold. Example: gold 5 and get_gold
        // 0 send request 198, whose reply arrives in onSuccess or onFailure; when both are 5, the
        // activity moves on at once with 5.
        if (resource.get_gold != resource.gold) {
            // The loading dialog shown for this request is hidden in both onSuccess and onFailure.
            executeLoadingCanStop(RequestFactory.create(198, resource.module_id,
                10000,
                4, resource.index), this);
        } else {
            finishWithGold(resource.get_gold);
        }
    }

    private void finishWithGold(int gold) {
        // A gold of -1 leaves the stored get_gold unchanged; any other value is recorded before
        // the resource is handed on.
        if (gold != - 1) {
            resource.get_gold = gold;
        }

        StudyGuideActivity.start(this, resource, false);
        finish();
    }

    private void initAudioListeners() {
        this.audioPlayer = AudioPlayer.getInstance();

        // Keeps the play button icon in step with the player state and starts progress polling on
        // play.
        audioStatusListener = new MediaStateHolder.PlayerListener() {

            @Override
            public void onStop() {
                playButton.setImageResource(R.drawable.audio_start);
            }

            @Override
            public void onPlay() {
                playButton.setImageResource(R.drawable.audio_pause);
                // the narration's length is known once it plays
                seekTimeView.setText(formatTime(audioPlayer.getDuration()));
                // The max is the duration in milliseconds, so getCurrentPosition maps directly
                // onto the bar.
                progressBar.setMax(audioPlayer.getDuration());
                startProgressTimer();
            }

            @Override
            public void onPause() {
                playButton.setImageResource(R.drawable.audio_start);
            }

            @Override
            public void onComplete() {
                playButton.setImageResource(R.drawable.audio_start);
                // Both this and the clip's completion listener lead to claiming the gold or
                // leaving the activity.
                claimGoldOrFinish();
                progressBar.setProgress(0);
            }
        };
        playCompleteListener = new MediaStateHolder.CompletionListener() {
            @Override
            public void onCompletion() {
                playButton.setImageResource(R.drawable.audio_start);
                claimGoldOrFinish();
                progressBar.setProgress(0);
            }
        };
        // Set here and again in playAudio before each play.
        audioPlayer.setPlayerListener(audioStatusListener);
    }

    // Polls the audio position and turns the pager to the page whose start time is reached.
    private void startProgressTimer() {
        // The timer of an earlier start is cancelled, so only one thread polls.
        if (null != progressTimer) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        // Runs on the Timer's own thread, not the main thread.
        progressTask = new TimerTask() {

            @Override
            public void run() {
                // The timer cancels itself once audio stops playing, and onPlay builds a fresh
                // one when playback starts again.
                if (!audioPlayer.isPlaying()) {
                    if (null != progressTimer) {
                        progressTimer.cancel();
                    }
                } else {
                    // Views may only be touched on the main thread, so the update is posted
                    // through backView.
                    backView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(pageTimes.size() > 0) {
                                String strTime = formatTime(audioPlayer.getCurrentPosition());
                                startTimeView.setText(strTime);

                                if (!seeking) {
                                    progressBar.setProgress(audioPlayer.getCurrentPosition());
                                }
                                // Example: pageTimes [0, 15, 40] and a position of 15300 ms give
                                // 15 == pageTimes[1], so page 1 is shown and its clip started. At
                                // 15900 ms the second is still 15, but currentPage is already 1,
                                // so nothing repeats. A page is reached only if a poll lands
                                // within its start second.
                                for (int i = 0; i < pageTimes.size(); i++) {
                                    if (audioPlayer.getCurrentPosition() / 1000
                                        == pageTimes.get(i)) {
                                        if (currentPage != i) {
                                            currentPage = i;
                                            pager.setCurrentItem(currentPage);
                                            startVideoAt(currentPage);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
        // The first run is immediate, then one run every 100 ms until cancelled.
        progressTimer.schedule(progressTask, 0, 100);
    }

    /**
     * Minutes unpadded and seconds always two digits: 65000 ms gives "1:05", and 754000 ms gives
     * "12:34".
     */
    public static String formatTime(int msec) {
        int secCount = msec / 1000 % 60;
        if (secCount < 10) {
            return msec / 1000 / 60 + ":" + "0" + msec / 1000 % 60;
        } else {
            return msec / 1000 / 60 + ":" + msec / 1000 % 60;
        }
    }

    private void playAudio() {
        audioPlayer.setPlayerListener(audioStatusListener);
        // audio_url must not be null. When it is empty, a toast is shown and nothing plays, so no
        // polling starts either.
        if(resource.content.get(0).audio_url.length() > 0) {
            audioPlayer.play(resource.content.get(0).audio_url, playCompleteListener, 0);
        } else {
            toast("没有检测到音频文件");
        }
    }

    private void startVideoAt(final int position) {
        // Image pages start nothing; a video page's slot is read only when the delayed runnable
        // runs, after the adapter may have filled it.
        if(pageEntities.get(position).resource_type == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(videoPlayers.get(position) != null) {
                        videoPlayers.get(position).startVideo();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == playButton) {
            // Any playing clip is stopped before the narration is toggled.
            stopPlayingVideos();
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            } else if (audioPlayer.getState() == MediaStateHolder.MediaState.MEDIA_FINISHED) {
                if(currentPage > 0) {
                    currentPage = 0;
                    pager.setAdapter(new LecturePagerAdapter());
                    pager.setCurrentItem(currentPage, false);
                }
                playAudio();
            } else if (audioPlayer.getState() == MediaStateHolder.MediaState.MEDIA_PAUSED) {
                audioPlayer.resume();
            } else {
                if(currentPage > 0) {
                    currentPage = 0;
                    pager.setCurrentItem(currentPage, false);
                }
                playAudio();
            }
        } else if (v == nextButton) {
            // skipDialog stays null only when initComponentValue returned early.
            if (skipDialog != null) {
                skipDialog.show(this);
            }
        }
    }

    /**
     * Builds each page from pageEntities and listens to each page's video player, so clip playback
     * and narration take turns.
     */
    private class LecturePagerAdapter extends PagerAdapter implements JCVideoPlayer.OnMediaPlayerStatusChangedListener {
        @Override
        public int getCount() {
            return pageEntities.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView;
            if(pageEntities.get(position).resource_type == 1) {
                pageView = LayoutInflater.from(EnglishLectureHallActivity.this).inflate(R.layout.english_lecture_hall_page_video, container, false);

                final JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard)pageView.findViewById(R.id.jc_video_player);
                // prefer the downloaded copy of the video when it exists
                File file = new File(ResourceDownloader.getLocalPath(3,0L,pageEntities.get(position).video_url));
                // The two trailing arguments are passed to setUp as they stand.
                if(file.exists()) {
                    jcVideoPlayerStandard.setUp(file.getAbsolutePath(), 0,"");
                } else {
                    jcVideoPlayerStandard.setUp(pageEntities.get(position).video_url, 0,"");
                }
                jcVideoPlayerStandard.thumbImageView.setImageURI(pageEntities.get(position).image_url);
                JCVideoPlayerManager.setIsSoundOff(false);
                jcVideoPlayerStandard.setOnMediaPlayerStatusChangedListener(this);
                // Remove and re-add at the same index replaces the slot without changing the
                // list's size.
                videoPlayers.remove(position);
                videoPlayers.add(position,jcVideoPlayerStandard);
            } else {
                pageView = LayoutInflater.from(EnglishLectureHallActivity.this.getApplication()).inflate(R.layout.english_lecture_hall_page, container, false);
                ScaleDraweeView hallImage = (ScaleDraweeView) pageView.findViewById(R.id.hall_img);
                hallImage.setImageURI(ImageLoader.getUri(pageEntities.get(position).image_url));
                // The page's entity rides along as the image view's tag.
                hallImage.setTag(pageEntities.get(position));
                videoPlayers.remove(position);
                // An image page leaves a null slot, which stopPlayingVideos and clearVideoProgress
                // skip.
                videoPlayers.add(position,null);
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only views are removed; the returned page object is always a view here.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void onMediaStart() {
            // A clip starting pauses the narration, so only one sound plays at a time.
            audioPlayer.pause();
        }

        @Override
        public void onMediaPause() {
        }

        @Override
        public void onMediaResume() {
        }

        @Override
        public void onMediaComplete() {
            // When a clip ends, the narration resumes and the pager returns to the page the
            // narration had reached.
            audioPlayer.resume();
            pager.setCurrentItem(currentPage);
        }

        @Override
        public void onMediaProgressChanged(int progress) {
        }
    }

    /**
     * Receives QuestionEvent on the main thread and does nothing with it.
     */
    public void onEventMainThread(QuestionEvent event) {

    }

    @Override
    public void onBackPressed() {
        // When the video library handles the back press itself, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the pause in onPause, so the narration continues when the activity returns to
        // the foreground.
        audioPlayer.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // All clips are released whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
        audioPlayer.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs before the audio player is released and reads contexts from the filled
        // videoPlayers slots.
        clearVideoProgress();
        EventBus.getDefault().unregister(this);
        audioPlayer.release();
        // Cancelling the timer stops further polls and posted UI updates after destroy.
        if (null != progressTimer) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void onSuccess(Request request, Response response) {
        hideLoadingDialog();
        switch (request.getType()) {
            case 198:
                // On success, catalog status 2 and the new study status are posted, then the
                // activity moves on with the returned gold. A reply without success only hides the
                // dialog, and the activity stays.
                if (response.isSuccess()) {
                    CourseGoldEntity courseGoldEntity = (CourseGoldEntity) response.getData();
                    CourseCatalogEntity entity =
                        new CourseCatalogEntity();
                    entity.catalog_id = resource.catalog_id;
                    entity.study_status = courseGoldEntity.catalog_study_status;
                    EventBus.getDefault().post(
                        new CatalogStatusEvent(resource.catalog_id, 2));
                    EventBus.getDefault().post(new CatalogUpdateEvent(entity, null));
                    finishWithGold(courseGoldEntity.gold);

                }
                break;
        }
    }

    @Override
    public void onFailure(Request request, String errorMsg) {
        hideLoadingDialog();
        switch (request.getType()) {
            case 198:
                // The activity stays, so the user can trigger the report again by skipping or by
                // letting the narration complete.
                toast("提交结果失败，请重试");
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops moving the thumb, and any playing clip is stopped while the user drags.
        this.seeking = true;
        stopPlayingVideos();
    }

    public void stopPlayingVideos() {
        for(int i=0;i<videoPlayers.size();i++) {
            if(videoPlayers.get(i) != null) {
                // Only playing players are released and have their saved progress cleared.
                if(videoPlayers.get(i).currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                    videoPlayers.get(i).release();
                    // cleared under the address the player was set up with: the downloaded copy
                    // when it exists
                    File file = new File(ResourceDownloader.getLocalPath(3,0L,pageEntities.get(i).video_url));
                    JCUtils.clearSavedProgress(videoPlayers.get(i).getContext(), file.exists() ? file.getAbsolutePath() : pageEntities.get(i).video_url);
                }
            }
        }
    }

    /**
     * Clears saved progress for each page that has a video_url and a filled slot, keyed by the
     * downloaded copy's path.
     */
    public void clearVideoProgress() {
        for(int i=0;i<pageEntities.size();i++) {
            if(TextUtils.isEmpty(pageEntities.get(i).video_url) == false) {
                if(videoPlayers.get(i) != null) {
                    JCUtils.clearSavedProgress(videoPlayers.get(i).getContext(), new File(ResourceDownloader.getLocalPath(3,0L,pageEntities.get(i).video_url)).getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar's max is the duration, so its progress is a position in milliseconds.
        this.audioPlayer.seekTo(seekBar.getProgress());
        // Ends on the last page whose start second is strictly below the new second. With
        // pageTimes [0, 15, 40], seeking to 20000 ms lands on page 1. Seeking to exactly 15000 ms
        // lands on page 0, because 15 > 15 fails, and the timer's equality check then turns to
        // page 1 while the second is still 15. No clip is started here.
        for (int i = 0; i < pageTimes.size(); i++) {
            if (audioPlayer.getCurrentPosition() / 1000 > pageTimes.get(i)) {
                if (currentPage != i) {
                    currentPage = i;
                    pager.setCurrentItem(currentPage);
                }
            }
        }

        // seeking stays true for 200 ms more, during which the timer still leaves the bar's
        // progress alone.
        backView.postDelayed(new Runnable() {
            @Override
            public void run() {
                seeking = false;
            }
        }, 200);
    }
}
