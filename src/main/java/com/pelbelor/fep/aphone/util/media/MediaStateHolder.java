/*
 * A base for players. Subclasses update the protected state and override applySpeed. The speed
 * itself lives in one static field shared by every instance.
 */
package com.pelbelor.fep.aphone.util.media;

/**
 * The state of a player and what its screens listen to: where playback stands, the listener of the
 * whole playback, the listener of one clip's end, and the playback speed chosen in SeekBarDialog,
 * which every player applies (0.5 to 1.5, 1 is normal speed).
 */
public class MediaStateHolder {

    public enum MediaState {
        MEDIA_IDLE,      // 未播放
        MEDIA_PREPARING, // 准备中
        MEDIA_PLAYING,   // 播放中
        MEDIA_PAUSED,    // 已暂停
        MEDIA_STOPPED,   // 已停止
        MEDIA_FINISHED   // 已播完
    }

    /** Follows playback: it starts (or resumes), pauses, is stopped, or plays to its end. */
    public interface PlayerListener {
        void onPlay();

        void onPause();

        void onStop();

        void onComplete();
    }

    /** Told when the clip it was given with has played to its end. */
    public interface CompletionListener {
        void onCompletion();
    }

    /** Shared by all players, so a speed chosen once holds for the next clip too. */
    protected static float speed = 1.0f;

    /**
     * Each player starts idle; getState reports whatever the subclass last set.
     */
    protected MediaState state = MediaState.MEDIA_IDLE;

    /**
     * Protected, so only subclasses create holders.
     */
    protected MediaStateHolder() {
    }

    public MediaState getState() {
        return state;
    }

    /** The speed picked in SeekBarDialog; the player applies it at once if it is playing. */
    public void onSpeedChanged(float speed) {
        // Stored statically first, so the value is there for later clips even when this player's
        // applySpeed does nothing.
        MediaStateHolder.speed = speed;
        applySpeed(speed);
    }

    /** Players apply a new speed to the clip in hand here. */
    protected void applySpeed(float speed) {
    }
}
