/*
 * Stand-in for Umeng share's ShareAction (share SDK, not served by a registry). With no WeChat or
 * QQ client to hand the content to, share() hands it to Android's own share sheet (ACTION_SEND)
 * and reports the result to the listener: success once the content was handed over, an error when
 * the platform has no key or nothing can take it.
 */
package com.umeng.socialize;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Context context;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Context context) {
        this.context = context;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        if (listener != null) {
            listener.onStart(target);
        }
        Throwable error = null;
        if (target == null || !PlatformConfig.isConfigured(target)) {
            error = new IllegalStateException("分享平台未配置");
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, web.toText());
            Intent chooser = Intent.createChooser(send, target.getShowWord());
            if (!(context instanceof android.app.Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                error = e;
            }
        }
        // Results arrive on the main thread; onCancel is never called, even if the user closes the
        // share sheet, where Umeng reports a cancelled share.
        final Throwable failure = error;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (failure == null) {
                        listener.onResult(target);
                    } else {
                        listener.onError(target, failure);
                    }
                }
            });
        }
    }
}
