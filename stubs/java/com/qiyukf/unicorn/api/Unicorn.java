/* Stand-in for the Qiyu customer service SDK (Unicorn.init and Unicorn.openServiceActivity):
 * written from the app's callers. There is no service to reach: init keeps the settings, and
 * openServiceActivity shows a plain "客服" dialog (a Toast when the context is not an activity)
 * naming the service title and the page the user asks from. No activity, so no manifest entry. */
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Unicorn {

    private static Context appContext;

    private Unicorn() {
    }

    /**
     * Marks the service set up. The stand-in service reaches no server and shows no images, so
     * the key, the options and the image loader are taken but not used.
     */
    public static void init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        Unicorn.appContext = context.getApplicationContext();
    }

    /**
     * Opens the (stand-in) service screen.
     *
     * @param title the service title shown to the user
     * @param source the page the user asks from (may be null)
     */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        StringBuilder message = new StringBuilder();
        message.append(TextUtils.isEmpty(title) ? "客服" : title);
        if (appContext == null) {
            message.append("\n客服尚未初始化");
        }
        if (source != null && !TextUtils.isEmpty(source.title)) {
            message.append("\n咨询来源：").append(source.title);
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle("客服")
                    .setMessage(message)
                    .setPositiveButton("关闭", null)
                    .show();
        } else {
            Toast.makeText(context, "客服：" + message, Toast.LENGTH_LONG).show();
        }
    }
}
