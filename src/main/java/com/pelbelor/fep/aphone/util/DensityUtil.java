/*
 * Small app helpers: read the NEED_UPDATE manifest meta-data and the installed version code from
 * the PackageManager, show a toast from a string resource, and pick the name to display for a
 * UserEntity. Each method stands alone and keeps no state.
 */
package com.pelbelor.fep.aphone.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelbelor.fep.aphone.entity.UserEntity;

/**
 * App helpers that need the app's own data: package values, the user's name, messages by
 * resource. Sizes and text checks are in zhl.common.utils.DensityHelper.
 */
public class DensityUtil {

    /**
     * The application's "NEED_UPDATE" meta-data from the manifest: a channel whose store does
     * its own updates sets it to "false" so the app does not check for a new apk. Null when it
     * is not set.
     */
    public static String getNeedUpdate(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            if (info.metaData == null || !info.metaData.containsKey("NEED_UPDATE")) {
                return null;
            }
            // String.valueOf turns a boolean meta-data value false into the text "false".
            return String.valueOf(info.metaData.get("NEED_UPDATE"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installed version code of the app, 0 if it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            // Reads the calling app's own package, so NameNotFoundException is not expected and
            // only falls back to 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The name shown for a user: the real (Chinese) name, else the English name, else "".
     */
    public static String getDisplayName(UserEntity user) {
        // TextUtils.isEmpty treats null and "" alike, so an empty real_name falls through to
        // nick_name. The user itself must not be null.
        if (!TextUtils.isEmpty(user.real_name)) {
            return user.real_name;
        }
        if (!TextUtils.isEmpty(user.nick_name)) {
            return user.nick_name;
        }
        return "";
    }
}
