/*
 * Prepares what the customer service SDK needs. That is default options for its init, a fixed
 * title for the service screen, and a ConsultSource for the screen the user asks from. The source
 * tells the agent the screen and the current account, read from OwnApplicationLike.
 */
package com.pelbelor.fep.aphone.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.YSFOptions;

/**
 * What the app hands to the Qiyu customer service: its options at start-up, and the title and
 * source of a consultation, opened with Unicorn.openServiceActivity(context, getServiceTitle(),
 * getConsultSource(context)).
 */
public class KefuUtil {

    private static final String SERVICE_TITLE = "在线客服";

    /** The options Unicorn.init takes; the app sets none of its own. */
    public static YSFOptions buildOptions() {
        return new YSFOptions();
    }

    /** The title of the service screen. */
    public static String getServiceTitle() {
        return SERVICE_TITLE;
    }

    /**
     * Where the user asks from: the screen (its class name and title), and who the user is, so the
     * service sees the account without asking.
     */
    public static ConsultSource getConsultSource(Context context) {
        String title = null;
        // A screen title is taken only from an Activity. Any other context, or an empty title,
        // falls back to the app's label.
        if (context instanceof Activity && ((Activity) context).getTitle() != null) {
            title = ((Activity) context).getTitle().toString();
        }
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        // getUserInfo must return a user here, because its fields are read without a null check.
        UserEntity user = OwnApplicationLike.getUserInfo();
        String custom = "用户ID:" + OwnApplicationLike.getUserId()
                + " 姓名:" + DensityUtil.getDisplayName(user)
                + " 手机:" + (user.phone == null ? "" : user.phone);
        // The context's class name is what identifies the screen the user asks from.
        return new ConsultSource(context.getClass().getName(), title, custom);
    }
}
