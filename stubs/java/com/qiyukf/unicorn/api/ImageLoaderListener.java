/* Stand-in for the Qiyu customer service SDK (ImageLoaderListener, the callback of
 * UnicornImageLoader.loadImage): written for the app's image loader that implements it. */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable error);
}
