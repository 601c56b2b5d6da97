/*
 * Stacks a download cover on top of a JCVideoPlayerStandard in one FrameLayout. The caller moves
 * it through states: showDownloading, then setProgress updates, then either showDownloadFailed or
 * setUp with the local file. The cover stays visible, and blocks the player, until setUp hides it.
 * Playback calls go straight to the wrapped player, and pause picks its action from the player's
 * current state.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * A video player for a video that is downloaded first and then played from its local file. While
 * the file downloads (ResourceDownloader does that), a cover over the player shows the
 * percentage, or that the download failed; once the file is set with setUp the
 * cover goes and the player shows the video's thumbnail and start button.
 */
public class DownloadVideoPlayer extends FrameLayout {
    private final JCVideoPlayerStandard player;
    private final LinearLayout downloadCover;
    private final ProgressBar downloadProgress;
    private final TextView downloadText;

    public DownloadVideoPlayer(Context context) {
        this(context, null);
    }

    public DownloadVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        player = new JCVideoPlayerStandard(context);
        // The player is added first so that the cover, added after it, is drawn above it in the
        // FrameLayout.
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        downloadCover = new LinearLayout(context);
        downloadCover.setOrientation(LinearLayout.VERTICAL);
        downloadCover.setGravity(Gravity.CENTER);
        // A mostly opaque black, so the thumbnail shows dimly through the cover.
        downloadCover.setBackgroundColor(Color.parseColor("#CC000000"));
        // The cover takes the touches, so the player underneath cannot be started meanwhile.
        downloadCover.setClickable(true);
        addView(downloadCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Without the horizontal style the bar would be an indeterminate spinner and would ignore
        // setProgress.
        downloadProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        downloadProgress.setMax(100);
        // 180 × 6 dp; on a screen with density 2 this is 360 × 12 px.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(180), dp(6));
        downloadCover.addView(downloadProgress, progressParams);

        downloadText = new TextView(context);
        downloadText.setTextColor(Color.WHITE);
        downloadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(10);
        downloadCover.addView(downloadText, textParams);

        // Hidden until a download starts, so a player set up directly never shows the cover.
        downloadCover.setVisibility(GONE);
    }

    /** The player itself (its state and start button). */
    public JCVideoPlayerStandard getPlayer() {
        return player;
    }

    public void setOnMediaPlayerStatusChangedListener(JCVideoPlayer.OnMediaPlayerStatusChangedListener listener) {
        player.setOnMediaPlayerStatusChangedListener(listener);
    }

    /** The picture shown before the video plays. */
    public void setThumbImageURI(Uri uri) {
        player.thumbImageView.setImageURI(uri);
    }

    /** The download has begun: the cover shows 0%. */
    public void showDownloading() {
        downloadCover.setVisibility(VISIBLE);
        // The bar is shown again here, because showDownloadFailed hides it.
        downloadProgress.setVisibility(VISIBLE);
        setProgress(0);
    }

    /** @param progress the downloaded share, 0..100 */
    public void setProgress(int progress) {
        downloadProgress.setProgress(progress);
        // For example, a progress of 42 shows "视频下载中 42%"; "%%" prints one percent sign.
        downloadText.setText(String.format(Locale.CHINESE, "视频下载中 %d%%", progress));
    }

    /** The download failed or was cancelled: the cover says so. */
    public void showDownloadFailed() {
        downloadCover.setVisibility(VISIBLE);
        // Only the text stays on the cover; the bar is hidden until the next showDownloading.
        downloadProgress.setVisibility(GONE);
        downloadText.setText("视频下载失败，请检查网络后重新进入");
    }

    /**
     * The video to play: the downloaded file's path (the cover goes away).
     *
     * @param screen as the player's setUp (the app passes 0)
     * @param title shown over the video while it does not play; "" for none
     */
    public void setUp(String path, int screen, String title) {
        // Hiding the cover here means a later setProgress call changes a cover that is no longer
        // shown.
        downloadCover.setVisibility(GONE);
        player.setUp(path, screen, title);
    }

    /** Opens the video that was set up and plays it. */
    public void startPlay() {
        player.startVideo();
    }

    /** Pauses a playing video; one still being opened is stopped instead. */
    public void pause() {
        // Any state other than playing or preparing is left untouched.
        if (player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
            // The start button pauses a playing video (and tells the listener).
            player.startButton.performClick();
        } else if (player.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
            // Pausing is not offered while the video is still preparing, so the player is released
            // instead.
            player.release();
        }
    }

    /**
     * Converts dp to pixels for this screen; the float result is cut to an int, not rounded.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
