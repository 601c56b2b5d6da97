/* Stand-in for the modified JieCao video player (JCUtils): written from the app's callers, which
 * clear a video's saved playback position. The player saves the position of a video when it is
 * paused or released and resumes from it on the next start. */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class JCUtils {

    private static final String PREFS = "jc_video_progress";

    private JCUtils() {
    }

    /** Forgets the saved playback position of this url (the next start begins at 0). */
    public static void clearSavedProgress(Context context, String url) {
        prefs(context).edit().remove(url).apply();
    }

    static void saveProgress(Context context, String url, int positionMillis) {
        prefs(context).edit().putInt(url, positionMillis).apply();
    }

    static int getSavedProgress(Context context, String url) {
        return prefs(context).getInt(url, 0);
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    static String stringForTime(int millis) {
        int totalSeconds = Math.max(millis, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
