/* Stand-in for the Qiyu customer service SDK (UnicornImageLoader, the image loader the app hands
 * to Unicorn.init): written for the app's own loader, which implements it. */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    /** The image at {@code uri} scaled to about width x height if it is at hand now, else null. */
    Bitmap loadImageSync(String uri, int width, int height);

    /** Loads the image at {@code uri} and reports it to the listener. */
    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
