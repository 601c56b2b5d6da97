/* Stand-in for the modified JieCao video player (JCVideoPlayer, the player view's core): written
 * from the app's callers. It plays the url or file path it is set up with through Android's
 * MediaPlayer on a SurfaceView, with a start/pause button, a seek bar with times and a full-screen
 * button, and reports start, pause, resume, progress and completion to its listener. Only one
 * player holds a media player at a time. */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public abstract class JCVideoPlayer extends FrameLayout {

    /** Set up, not started (also after release). */
    public static final int CURRENT_STATE_NORMAL = 0;
    /** Opening the video. */
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    /** Played to the end. */
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    /** The video could not be opened or played. */
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int PROGRESS_INTERVAL_MILLIS = 300;

    /** Playback events of one player, on the main thread. */
    public interface OnMediaPlayerStatusChangedListener {
        /** Playback began (after the video was opened). */
        void onMediaStart();

        /** The user paused it. */
        void onMediaPause();

        /** The user resumed it after a pause. */
        void onMediaResume();

        /** It played to the end. */
        void onMediaComplete();

        /** @param progress the played share, 0..100 (while playing) */
        void onMediaProgressChanged(int progress);
    }

    /** One of the CURRENT_STATE_ constants. */
    public int currentState = CURRENT_STATE_NORMAL;
    /** Starts, pauses, resumes or restarts, by the state. */
    public TextView startButton;

    /** Shown over the video while it is not playing or paused (the thumbnail goes here). */
    protected FrameLayout coverLayout;
    protected String url;

    private VideoSurface surfaceView;
    private SurfaceHolder surfaceHolder;
    private ProgressBar loadingView;
    private TextView messageView;
    private LinearLayout bottomBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private TextView fullscreenButton;

    private MediaPlayer mediaPlayer;
    private OnMediaPlayerStatusChangedListener statusListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean seeking;

    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;
    private boolean switchingScreen;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && currentState == CURRENT_STATE_PLAYING) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
                showTimes(position, duration, progress);
                if (statusListener != null) {
                    statusListener.onMediaProgressChanged(progress);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
            }
        }
    };

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // ---------------------------------------------------------------- public API

    /**
     * Sets the video: a url or a local file path. A player that is playing something else is
     * released first.
     *
     * @param screen the app passes 0 (shown in its layout); full screen is entered with the
     *         player's own button
     * @param objects objects[0], when a String, is the title
     */
    public void setUp(String url, int screen, Object... objects) {
        if (mediaPlayer != null) {
            release();
        }
        // screen and objects are ignored here, so no title is shown; JieCao's player keeps both
        // and lays itself out by screen.
        this.url = url;
        setState(CURRENT_STATE_NORMAL);
        showTimes(0, 0, 0);
    }

    /** Opens the video and plays it (from its saved position, if any). */
    public void startVideo() {
        if (url == null) {
            return;
        }
        JCVideoPlayer current = JCVideoPlayerManager.getCurrentPlayer();
        if (current != null && current != this) {
            current.release();
        }
        releaseMediaPlayer(false);
        JCVideoPlayerManager.setCurrentPlayer(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onMediaCompleted();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onMediaError();
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                surfaceView.setVideoSize(width, height);
            }
        });
        setState(CURRENT_STATE_PREPARING);
        try {
            mediaPlayer.setDataSource(url);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onMediaError();
        }
    }

    /** Stops and frees the media player (keeping the position to resume from) and shows the cover. */
    public void release() {
        if (JCVideoPlayerManager.getFullscreenPlayer() == this) {
            exitFullscreen();
        }
        releaseMediaPlayer(true);
        setState(CURRENT_STATE_NORMAL);
    }

    public void setOnMediaPlayerStatusChangedListener(OnMediaPlayerStatusChangedListener listener) {
        statusListener = listener;
    }

    /**
     * For the activity's back key: leaves full screen when a player is shown full screen.
     *
     * @return true when it did (the back press is used up), false otherwise
     */
    public static boolean backPress() {
        JCVideoPlayer player = JCVideoPlayerManager.getFullscreenPlayer();
        if (player == null) {
            return false;
        }
        player.exitFullscreen();
        return true;
    }

    /** Releases the player that holds a media player now, if any. */
    public static void releaseAllVideos() {
        JCVideoPlayer player = JCVideoPlayerManager.getCurrentPlayer();
        if (player != null) {
            player.release();
        }
    }

    // ---------------------------------------------------------------- state and UI

    void applyVolume() {
        if (mediaPlayer != null) {
            float volume = JCVideoPlayerManager.isSoundOff() ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void setState(int state) {
        currentState = state;
        boolean covered = state != CURRENT_STATE_PLAYING && state != CURRENT_STATE_PAUSE;
        coverLayout.setVisibility(covered ? VISIBLE : INVISIBLE);
        loadingView.setVisibility(state == CURRENT_STATE_PREPARING ? VISIBLE : GONE);
        messageView.setVisibility(state == CURRENT_STATE_ERROR ? VISIBLE : GONE);
        switch (state) {
            case CURRENT_STATE_PREPARING:
                startButton.setVisibility(GONE);
                break;
            case CURRENT_STATE_PLAYING:
                startButton.setText("暂停");
                startButton.setVisibility(GONE);
                break;
            case CURRENT_STATE_PAUSE:
                startButton.setText("播放");
                startButton.setVisibility(VISIBLE);
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                startButton.setText("重播");
                startButton.setVisibility(VISIBLE);
                break;
            case CURRENT_STATE_ERROR:
                startButton.setText("重试");
                startButton.setVisibility(VISIBLE);
                break;
            default:
                startButton.setText("播放");
                startButton.setVisibility(VISIBLE);
                break;
        }
        if (state == CURRENT_STATE_PLAYING) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } else {
            handler.removeCallbacks(progressTask);
        }
    }

    private void showTimes(int position, int duration, int progress) {
        currentTimeView.setText(JCUtils.stringForTime(position));
        totalTimeView.setText(JCUtils.stringForTime(duration));
        if (!seeking) {
            seekBar.setProgress(progress);
        }
    }

    private void onStartButtonClick() {
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
                mediaPlayer.pause();
                JCUtils.saveProgress(getContext(), url, mediaPlayer.getCurrentPosition());
                setState(CURRENT_STATE_PAUSE);
                if (statusListener != null) {
                    statusListener.onMediaPause();
                }
                break;
            case CURRENT_STATE_PAUSE:
                mediaPlayer.start();
                setState(CURRENT_STATE_PLAYING);
                if (statusListener != null) {
                    statusListener.onMediaResume();
                }
                break;
            case CURRENT_STATE_PREPARING:
                break;
            default:
                startVideo();
                break;
        }
    }

    // ---------------------------------------------------------------- media player events

    private void onMediaPrepared() {
        int saved = JCUtils.getSavedProgress(getContext(), url);
        int duration = mediaPlayer.getDuration();
        if (saved > 0 && (duration <= 0 || saved < duration)) {
            mediaPlayer.seekTo(saved);
        }
        applyVolume();
        mediaPlayer.start();
        setState(CURRENT_STATE_PLAYING);
        if (statusListener != null) {
            statusListener.onMediaStart();
        }
    }

    private void onMediaCompleted() {
        int duration = mediaPlayer.getDuration();
        JCUtils.clearSavedProgress(getContext(), url);
        releaseMediaPlayer(false);
        showTimes(duration, duration, 100);
        setState(CURRENT_STATE_AUTO_COMPLETE);
        if (statusListener != null) {
            statusListener.onMediaComplete();
        }
    }

    private void onMediaError() {
        releaseMediaPlayer(false);
        setState(CURRENT_STATE_ERROR);
    }

    private void releaseMediaPlayer(boolean keepPosition) {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            if (keepPosition && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
                JCUtils.saveProgress(getContext(), url, mediaPlayer.getCurrentPosition());
            }
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (JCVideoPlayerManager.getCurrentPlayer() == this) {
            JCVideoPlayerManager.setCurrentPlayer(null);
        }
    }

    // ---------------------------------------------------------------- full screen

    private void enterFullscreen() {
        Activity activity = findActivity(getContext());
        if (activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        switchingScreen = true;
        normalParent.removeView(this);
        content.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        switchingScreen = false;
        JCVideoPlayerManager.setFullscreenPlayer(this);
        fullscreenButton.setText("退出全屏");
    }

    private void exitFullscreen() {
        if (JCVideoPlayerManager.getFullscreenPlayer() != this) {
            return;
        }
        switchingScreen = true;
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalLayoutParams);
        switchingScreen = false;
        normalParent = null;
        normalLayoutParams = null;
        JCVideoPlayerManager.setFullscreenPlayer(null);
        fullscreenButton.setText("全屏");
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A player taken off the screen (not for a full-screen switch) stops playing. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!switchingScreen && mediaPlayer != null) {
            release();
        }
    }

    // ---------------------------------------------------------------- views

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);

        surfaceView = new VideoSurface(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        coverLayout = new FrameLayout(context);
        addView(coverLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        addView(loadingView, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));

        messageView = new TextView(context);
        messageView.setText("视频播放失败");
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        messageParams.topMargin = dp(16);
        addView(messageView, messageParams);

        startButton = new TextView(context);
        startButton.setGravity(Gravity.CENTER);
        startButton.setTextColor(Color.WHITE);
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0x99000000);
        round.setStroke(dp(2), Color.WHITE);
        startButton.setBackground(round);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartButtonClick();
            }
        });
        addView(startButton, new FrameLayout.LayoutParams(dp(60), dp(60), Gravity.CENTER));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x66000000);
        bottomBar.setPadding(dp(8), 0, dp(8), 0);
        currentTimeView = timeText(context);
        bottomBar.addView(currentTimeView);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                if (mediaPlayer != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
                    mediaPlayer.seekTo((int) ((long) mediaPlayer.getDuration() * bar.getProgress() / 100));
                }
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        totalTimeView = timeText(context);
        bottomBar.addView(totalTimeView);
        fullscreenButton = timeText(context);
        fullscreenButton.setText("全屏");
        fullscreenButton.setPadding(dp(10), dp(8), 0, dp(8));
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JCVideoPlayerManager.getFullscreenPlayer() == JCVideoPlayer.this) {
                    exitFullscreen();
                } else {
                    enterFullscreen();
                }
            }
        });
        bottomBar.addView(fullscreenButton);
        addView(bottomBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(40), Gravity.BOTTOM));

        // While playing, a tap on the video shows or hides the pause button.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_PLAYING) {
                    startButton.setVisibility(startButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            }
        });

        setState(CURRENT_STATE_NORMAL);
        showTimes(0, 0, 0);
    }

    private TextView timeText(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** A surface that keeps the video's aspect ratio inside the space it is given. */
    private static class VideoSurface extends SurfaceView {
        private int videoWidth;
        private int videoHeight;

        VideoSurface(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                if ((long) videoWidth * height > (long) width * videoHeight) {
                    height = (int) ((long) width * videoHeight / videoWidth);
                } else {
                    width = (int) ((long) height * videoWidth / videoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
