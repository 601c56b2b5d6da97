/*
 * Wraps Fresco. init must run once with the application before display is used. getUri and
 * getResUri turn strings and resource ids into Uris, and display builds a controller for a view
 * from such a Uri.
 */
package com.pelbelor.image.loader;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * The app's images, on Fresco: set up once with init, then shown through SimpleDraweeViews from
 * the Uris made here.
 */
public class ImageLoader {

    public static void init(Application application) {
        Fresco.initialize(application);
    }

    /**
     * The Uri of an image address: a web address as it is, a local path as a file Uri. Null for
     * an empty address, which leaves a view showing its placeholder.
     */
    public static Uri getUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A leading slash marks an absolute file path, so "/sdcard/a.jpg" becomes a file Uri.
        // Anything else, such as an http address, is parsed as it stands.
        if (url.startsWith("/")) {
            return UriUtil.getUriForFile(new File(url));
        }
        return Uri.parse(url);
    }

    /** The Uri of an image in the app's resources (res://). */
    public static Uri getResUri(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }

    /** Shows the image in the view; animated images (GIF, WebP) play on their own. */
    public static void display(SimpleDraweeView view, Uri uri) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }
}
