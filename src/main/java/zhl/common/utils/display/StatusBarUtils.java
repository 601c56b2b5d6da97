/*
 * A single static helper that adds the full-screen flag to an activity's window and never clears
 * it.
 */
package zhl.common.utils.display;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtils {
    /** Hides the status bar. */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
