/*
 * Looks the first route element up among the activities the package manager lists for this app. It
 * then builds an explicit intent that carries the remaining elements as extras. An unknown name
 * shows a toast and opens nothing.
 */
package com.pelbelor.fep.aphone.util.router;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelbelor.fep.aphone.activity.TrackedActivity;

/**
 * Opens a screen of the app that a web page names. The route is the screen's class name (in full,
 * or its simple name) followed by pairs of extra name and value, passed to the screen as an int when
 * the value is a whole number (as the screens read their numeric extras), else as a string:
 * {"MeUserInfoActivity"} or {"com.pelbelor.fep.aphone.activity.course.CourseSignActivity", "CATALOG", "3"}.
 * Only activities the app declares can be opened.
 */
public class ActivityRouter {

    public static void openAny(String[] route, TrackedActivity activity) {
        // Precondition: route has at least one element.
        String className = findActivity(activity, route[0]);
        if (className == null) {
            activity.toast("页面不存在");
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        // The test i + 1 < length pairs each name with a value, and a trailing name without a
        // value is skipped. Example: {X, "CATALOG", "3", "tag"} adds CATALOG as int 3 and drops
        // tag.
        for (int i = 1; i + 1 < route.length; i += 2) {
            try {
                // "3" becomes int 3, and "03" also parses to 3; "3.5" and "abc" stay strings.
                intent.putExtra(route[i], Integer.parseInt(route[i + 1]));
            } catch (NumberFormatException e) {
                intent.putExtra(route[i], route[i + 1]);
            }
        }
        activity.startActivity(intent);
    }

    /** The full class name of the app's activity with this name, or null. */
    private static String findActivity(TrackedActivity activity, String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        name = name.trim();
        PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info.activities == null) {
            return null;
        }
        for (ActivityInfo a : info.activities) {
            // The dot before the name stops "Activity" from matching every class ending in those
            // letters. When two packages hold the same simple name, the first one listed wins.
            if (a.name.equals(name) || a.name.endsWith("." + name)) {
                return a.name;
            }
        }
        return null;
    }
}
