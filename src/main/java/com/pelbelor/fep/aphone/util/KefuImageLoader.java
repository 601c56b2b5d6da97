/*
 * Implements the customer service SDK's UnicornImageLoader on top of Fresco. loadImageSync answers
 * only from the memory bitmap cache. loadImage fetches and decodes asynchronously and delivers the
 * result on the UI thread. Both build their request the same way and hand out immutable copies of
 * the pipeline's bitmaps.
 */
package com.pelbelor.fep.aphone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * The image loader of the customer service screens, over the app's Fresco pipeline. The bitmaps
 * handed out are copies, because Fresco recycles its own when their reference closes.
 */
public class KefuImageLoader implements UnicornImageLoader {

    private final Context context;

    public KefuImageLoader(Context context) {
        // Keeps only the application context, so no activity is held.
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline()
                .fetchImageFromBitmapCache(request(uri, width, height), context);
        // The cache-only fetch gives a null result on a miss, so this method never loads from the
        // network or the disk.
        CloseableReference<CloseableImage> ref = source.getResult();
        try {
            if (ref != null && ref.get() instanceof CloseableBitmap) {
                Bitmap bitmap = ((CloseableBitmap) ref.get()).getUnderlyingBitmap();
                // Copied before the reference closes in finally. After that the pipeline may
                // recycle the original bitmap.
                return bitmap.copy(bitmap.getConfig(), false);
            }
            return null;
        } finally {
            CloseableReference.closeSafely(ref);
            source.close();
        }
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline()
                .fetchDecodedImage(request(uri, width, height), context);
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (listener != null) {
                    if (bitmap != null) {
                        listener.onLoadComplete(bitmap.copy(bitmap.getConfig(), false));
                    } else {
                        listener.onLoadFailed(null);
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (listener != null) {
                    listener.onLoadFailed(dataSource.getFailureCause());
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    private static ImageRequest request(String uri, int width, int height) {
        // A null or empty uri becomes Uri.parse(""), so the pipeline gets an empty source rather
        // than null.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(TextUtils.isEmpty(uri) ? "" : uri));
        // Resizes only when both sizes are positive; otherwise the image is decoded at its full
        // size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        return builder.build();
    }
}
