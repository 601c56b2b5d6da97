/* Stand-in for the modified JieCao video player (JCVideoPlayerManager): written from the app's
 * callers, which switch the sound of the players on or off. It also keeps the one player that
 * holds a media player now (starting another player releases it) and the one shown full screen. */
package fm.jiecao.jcvideoplayer_lib;

public class JCVideoPlayerManager {

    private static boolean soundOff;
    private static JCVideoPlayer currentPlayer;
    private static JCVideoPlayer fullscreenPlayer;

    private JCVideoPlayerManager() {
    }

    /** Mutes (true) or unmutes every player, the one playing now included. */
    public static void setIsSoundOff(boolean isSoundOff) {
        soundOff = isSoundOff;
        if (currentPlayer != null) {
            currentPlayer.applyVolume();
        }
    }

    static boolean isSoundOff() {
        return soundOff;
    }

    static JCVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    static void setCurrentPlayer(JCVideoPlayer player) {
        currentPlayer = player;
    }

    static JCVideoPlayer getFullscreenPlayer() {
        return fullscreenPlayer;
    }

    static void setFullscreenPlayer(JCVideoPlayer player) {
        fullscreenPlayer = player;
    }
}
