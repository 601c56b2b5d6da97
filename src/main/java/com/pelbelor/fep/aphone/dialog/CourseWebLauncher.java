/*
 * Builds the purchase page address from the API base, the page path and a fixed business_id query,
 * then opens it in CommonWebViewActivity. One overload appends a query suffix made by the caller.
 * The other appends recharge_source and can finish the calling activity.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;

import zhl.common.utils.ApiEndpoints;

/**
 * Sends the user to the course purchase page (buy-course.html, served under the API server's
 * address) in CommonWebViewActivity, for a catalog or a feature the user has not bought. It only
 * opens the page: nothing is unlocked here, a purchase is the server's to record.
 */
public class CourseWebLauncher {

    /** The purchase page, under ApiEndpoints.getHywApiUrl(). */
    private static final String BUY_COURSE_PAGE = "/files/buy-course.html";

    /**
     * Opens the purchase page of one course; params is a query suffix such as
     * "&course_type=41&course_id=101".
     */
    public static void launch(Context context, String params) {
        // A null suffix opens the page with only business_id.
        CommonWebViewActivity.start(context, pageUrl() + (params == null ? "" : params), true);
    }

    /**
     * Opens the purchase page for a purchase coming from source (e.g. "ZHL_EXPAND_COURSE"; the
     * page hands it back to the app's recharge call). isFinish: the calling activity is finished
     * once the page is open, as JumpOpHelper's isFinish does.
     */
    public static void launch(Context context, boolean isFinish, String source) {
        String url = pageUrl();
        if (!TextUtils.isEmpty(source)) {
            // The base already ends in ?business_id=10, so extra parameters start with &. For
            // source ZHL_EXPAND_COURSE the address ends
            // ?business_id=10&recharge_source=ZHL_EXPAND_COURSE.
            url += "&recharge_source=" + source;
        }
        CommonWebViewActivity.start(context, url, true);
        // A context that is not an Activity, such as the application, cannot be finished, so
        // isFinish is ignored in that case.
        if (isFinish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private static String pageUrl() {
        return ApiEndpoints.getHywApiUrl() + BUY_COURSE_PAGE + "?business_id=10";
    }
}
