/*
 * Builds the string on each call from the package name, its versionName and the device's Android
 * release and model; RequestManager.init stores the result.
 */
package zhl.common.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * The User-Agent the app sends with its requests and web pages: package/version (Android
 * release; model).
 */
public class UserAgentHelper {
    public static String getUserAgent(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            version = "unknown";
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
