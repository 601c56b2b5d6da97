/*
 * Runs the launch flow end to end and dumps what it shows. The intent WelcomeActivity starts gets
 * the tab extra added and builds FrameActivity; the main looper is then pumped for three seconds
 * so answers from the stub server can arrive. Afterwards the shown texts are printed, and the
 * decor view is measured, laid out and drawn into an ARGB bitmap that is saved as a PNG. NATIVE
 * graphics mode makes that drawing produce real pixels.
 */
package com.pelbelor.fep.aphone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the stub API server on a free loopback port, the app pointed at it, and
 * the app run from its launcher (WelcomeActivity signs the local account in, FrameActivity shows
 * its tabs). Prints the shown tab's texts and writes target/start-tab&lt;N&gt;.png; -Dtab=0|1|2
 * picks the tab (study, course, me).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Rule
    public StubServer stub = new StubServer();

    @Test
    public void start() throws Exception {
        // The tab property defaults to "0"; a value that is not a number throws
        // NumberFormatException before any screen starts.
        int tab = Integer.parseInt(System.getProperty("tab", "0"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StubServer.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The extra goes onto WelcomeActivity's own intent, so the frame opens on the chosen tab
        // just as it would after signing in.
        next.putExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, tab);
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, next).setup().get();
        // A single looper idle would not wait for background threads, so the looper is idled every
        // 50 ms for three seconds to let delayed answers and images land.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            StubServer.waitUntil(() -> true);
            Thread.sleep(50);
        }
        System.out.println("SCREEN " + frame.getClass().getSimpleName() + " tab " + tab + ": " + StubServer.texts(frame));
        View root = frame.getWindow().getDecorView();
        // Measuring and laying out at exactly 480x854 matches the bitmap's size, so the picture
        // fills the PNG whatever display Robolectric emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 854);
        Bitmap bitmap = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes under user.dir's target directory; FileOutputStream throws if that
        // directory does not exist, and PNG ignores the quality value of 100.
        File png = new File(System.getProperty("user.dir"), "target/start-tab" + tab + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("PNG " + png);
    }
}
