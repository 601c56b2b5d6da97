/*
 * Reads the top safe inset of the cutout from the decor view's root window insets. Before Android
 * P, or while the insets or cutout are null, the result is 0.
 */
package zhl.common.utils.display;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * The height of the display cutout (notch) at the top of the screen, 0 without one.
 */
public class CutoutUtils {
    public int getCutoutHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // getRootWindowInsets is null while the decor view is not attached to a window, so calling
        // before attachment also gives 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
