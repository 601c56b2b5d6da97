/*
 * Keeps one MediaPlayer at a time behind a lazily made singleton and tracks its stage in the
 * inherited state field. play builds a new player and prepares it asynchronously; onPrepared
 * starts it or parks it paused, and onCompletion marks it finished. Callbacks from a replaced
 * player are ignored by comparing it with mediaPlayer. stop, reset and release tear the player
 * down through releasePlayer and tell the PlayerListener onStop. The speed from MediaStateHolder
 * is applied on start, on resume and through applySpeed while playing.
 */
package com.pelbelor.fep.aphone.util;

import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;

import com.pelbelor.fep.aphone.util.media.MediaStateHolder;

import java.util.HashMap;

import zhl.common.utils.LogUtil;

/**
 * The one audio player of the app (over android.media.MediaPlayer): plays a URL or a local file,
 * one clip at a time. Screens share it, so each sets its PlayerListener before it plays; a screen
 * that goes away releases it.
 */
public class AudioPlayer extends MediaStateHolder {
    private static final String TAG = "AudioPlayer";

    /**
     * Made on the first getInstance; the method is synchronized, so every caller gets the same
     * object.
     */
    private static AudioPlayer instance;

    private MediaPlayer mediaPlayer;
    /**
     * One listener for every clip; a later setPlayerListener replaces the earlier one.
     */
    private PlayerListener playerListener;
    /**
     * Belongs to one clip and is cleared when that clip completes or is stopped, so it fires at
     * most once.
     */
    private CompletionListener completionListener;
    /** The clip's length as its caller gave it, answered until the player knows the real one. */
    private int durationHint;
    /** pause() came while the clip was still being prepared: it stays paused once prepared. */
    private boolean pauseWhenPrepared;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * Plays a URL or a local file path from its start; a clip in hand is stopped first.
     *
     * @param listener told, instead of the PlayerListener's onComplete, when this clip has played
     *         to its end (may be null)
     * @param duration the clip's length in ms when the caller knows it, else 0
     */
    public void play(String url, CompletionListener listener, int duration) {
        // Stopping first tells the current listener onStop for a clip still active, before this
        // clip's fields are set; an empty URL then leaves the player stopped.
        stop();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        completionListener = listener;
        durationHint = duration;
        // A pause that was asked for the earlier clip must not carry over to this one.
        pauseWhenPrepared = false;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player replaced by a later play, or torn down by stop, no longer equals
                // mediaPlayer, so its late callback changes nothing.
                if (mp != mediaPlayer) {
                    return;
                }
                if (pauseWhenPrepared) {
                    // (a speed set now would start the clip: resume() sets it)
                    pauseWhenPrepared = false;
                    // The clip is prepared but not started; resume() starts it from here.
                    state = MediaState.MEDIA_PAUSED;
                    if (playerListener != null) {
                        playerListener.onPause();
                    }
                    return;
                }
                // The speed is set just before start; below M setPlayerSpeed does nothing, so the
                // clip plays at normal speed.
                setPlayerSpeed(mp, speed);
                mp.start();
                state = MediaState.MEDIA_PLAYING;
                if (playerListener != null) {
                    playerListener.onPlay();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                // FINISHED keeps the player, so seekTo and getCurrentPosition still work, and
                // stop() leaves this state as it is.
                state = MediaState.MEDIA_FINISHED;
                // A clip played with its own completion listener tells that one instead.
                CompletionListener done = completionListener;
                completionListener = null;
                if (done != null) {
                    done.onCompletion();
                } else if (playerListener != null) {
                    playerListener.onComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.e(TAG, "play failed (" + what + ", " + extra + ")");
                // An error from a replaced player is only logged.
                if (mp == mediaPlayer) {
                    stop();
                }
                // Returning true tells MediaPlayer the error is handled, so onCompletion is not
                // called after it.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            state = MediaState.MEDIA_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot play " + url + ": " + e);
            // The state is set to PREPARING so that stop() sees an active clip, releases the
            // player and tells the listener onStop.
            state = MediaState.MEDIA_PREPARING;
            stop();
        }
    }

    public boolean isPlaying() {
        // Preparing counts as playing, so a play/stop toggle during loading stops the clip.
        return state == MediaState.MEDIA_PREPARING || state == MediaState.MEDIA_PLAYING;
    }

    public void pause() {
        if (state == MediaState.MEDIA_PLAYING) {
            mediaPlayer.pause();
            state = MediaState.MEDIA_PAUSED;
            if (playerListener != null) {
                playerListener.onPause();
            }
        } else if (state == MediaState.MEDIA_PREPARING) {
            // A player cannot be paused while preparing; the flag makes onPrepared hold the clip
            // paused instead of starting it.
            pauseWhenPrepared = true;
        }
    }

    public void resume() {
        if (state == MediaState.MEDIA_PAUSED) {
            setPlayerSpeed(mediaPlayer, speed);
            mediaPlayer.start();
            state = MediaState.MEDIA_PLAYING;
            if (playerListener != null) {
                playerListener.onPlay();
            }
        } else if (state == MediaState.MEDIA_PREPARING) {
            // Cancels a pause asked for during preparing, so the clip starts once it is ready.
            pauseWhenPrepared = false;
        }
    }

    /** Stops the clip in hand (its listener hears onStop); a finished clip stays finished. */
    public void stop() {
        // Only preparing, playing or paused counts as active. Idle, stopped and finished are left
        // as they are: stop() after completion releases the player but keeps FINISHED and sends no
        // onStop.
        boolean active = state == MediaState.MEDIA_PREPARING || state == MediaState.MEDIA_PLAYING
                || state == MediaState.MEDIA_PAUSED;
        releasePlayer();
        if (active) {
            state = MediaState.MEDIA_STOPPED;
            completionListener = null;
            if (playerListener != null) {
                playerListener.onStop();
            }
        }
    }

    /**
     * Forgets the clip in hand, finished or not (its listener hears onStop): the player is idle
     * again.
     */
    public void reset() {
        // Unlike stop, a finished clip also counts here, so its listener hears onStop and the
        // state goes back to IDLE.
        boolean inHand = state != MediaState.MEDIA_IDLE && state != MediaState.MEDIA_STOPPED;
        releasePlayer();
        completionListener = null;
        state = MediaState.MEDIA_IDLE;
        if (inHand && playerListener != null) {
            playerListener.onStop();
        }
    }

    /** Stops and forgets the clip and the listeners of the screen that goes away. */
    public void release() {
        reset();
        // The listener is cleared after reset, so the screen going away still hears its onStop.
        playerListener = null;
    }

    public void seekTo(int millis) {
        if (mediaPlayer != null && (state == MediaState.MEDIA_PLAYING || state == MediaState.MEDIA_PAUSED
                || state == MediaState.MEDIA_FINISHED)) {
            // Seeks only in states where the player holds a prepared clip; a seek while preparing
            // is dropped.
            mediaPlayer.seekTo(millis);
        }
    }

    /** The length of the clip in hand in ms (the caller's figure until the player knows it). */
    public int getDuration() {
        // While preparing, the player's length is not known yet, so the caller's hint is returned;
        // a player reporting 0 or -1 also falls back to it. After play(url, null, 30000), this
        // reads 30000 until the clip is prepared.
        if (mediaPlayer != null && state != MediaState.MEDIA_PREPARING) {
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                return duration;
            }
        }
        return durationHint;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null && (state == MediaState.MEDIA_PLAYING || state == MediaState.MEDIA_PAUSED
                || state == MediaState.MEDIA_FINISHED)) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * The length in ms of the audio at a URL or local path, read from its header (0 if unknown).
     * It may read over the network: call it off the main thread.
     */
    public int getDuration(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // The form that takes headers is used for http and https; the plain form takes a
                // local path.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The value is milliseconds as text; a non-numeric value throws, is caught below, and
            // gives 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            LogUtil.e(TAG, "no duration for " + url + ": " + e);
            return 0;
        } finally {
            try {
                // The retriever is released on every path, including the returns above.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void applySpeed(float speed) {
        // Speed is applied only while playing; onPrepared and resume read speed again when they
        // start the clip.
        if (state == MediaState.MEDIA_PLAYING) {
            setPlayerSpeed(mediaPlayer, speed);
        }
    }

    private static void setPlayerSpeed(MediaPlayer player, float speed) {
        // PlaybackParams exists from API 23 (M); older devices skip the call.
        if (player == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            // A speed the device rejects is logged and otherwise ignored.
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot set speed " + speed + ": " + e);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            // mediaPlayer is cleared before teardown, so any callback from this player fails the
            // identity check.
            mediaPlayer = null;
            try {
                // A failing reset is ignored, so that release always runs and frees the player.
                player.reset();
            } catch (Exception ignored) {
            }
            player.release();
        }
    }
}
