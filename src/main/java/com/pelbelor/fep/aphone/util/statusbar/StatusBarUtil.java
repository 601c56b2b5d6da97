/*
 * Sets the status bar's look for one activity through its window and decor view. setTransparent
 * prepares the bar according to the API level, then hands the icon colour to setStatusBar. On
 * Android 6.0 and later, setStatusBar toggles one flag and keeps the decor view's other system UI
 * flags.
 */
package com.pelbelor.fep.aphone.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The status bar of a screen: its icons dark (on a light page) or light, and a transparent bar
 * for full-screen pages. Dark icons need Android 6.0; older systems keep light ones.
 */
public class StatusBarUtil {

    /** Dark (true) or light (false) status bar icons. */
    public static void setStatusBar(Activity activity, boolean darkText) {
        // Below API 23 the light-status-bar flag does not exist, so the icons stay as the system
        // draws them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reading the current flags first keeps bits set elsewhere, such as the layout flags from
        // setTransparent.
        int flags = decor.getSystemUiVisibility();
        if (darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** A transparent status bar over the page, with dark (true) or light icons. */
    public static void setTransparent(Activity activity, boolean darkText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            View decor = activity.getWindow().getDecorView();
            // LAYOUT_FULLSCREEN lets the page draw under the bar, and LAYOUT_STABLE keeps the
            // insets fixed as system bars come and go.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 and 20 have no bar colour to set, so the system's translucent bar is used
            // instead.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setStatusBar(activity, darkText);
    }
}
