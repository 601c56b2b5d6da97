/*
 * Gives the error and cancel callbacks of the share listener logging bodies. Subclasses still
 * implement the start and result callbacks.
 */
package com.pelbelor.fep.aphone.util;

import android.util.Log;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share listener for callers that only need to hear of the start and the result; errors and
 * cancels are logged.
 */
public abstract class ShareCallback implements UMShareListener {
    @Override
    public void onError(SHARE_MEDIA platform, Throwable throwable) {
        // The throwable is passed as the log's third argument, so its stack trace is printed too.
        Log.w("ShareCallback", "share to " + platform + " failed", throwable);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Log.i("ShareCallback", "share to " + platform + " cancelled");
    }
}
