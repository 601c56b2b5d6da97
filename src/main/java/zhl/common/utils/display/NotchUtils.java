/*
 * Sets the window's cutout mode to short edges on Android P and later; on older versions nothing
 * changes.
 */
package zhl.common.utils.display;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets the window draw into the display cutout area.
 */
public class NotchUtils {
    public static void enableCutoutMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The attributes are written back because editing the returned params alone does not
            // reach the window.
            activity.getWindow().setAttributes(lp);
        }
    }
}
