/* Stand-in for the modified JieCao video player (JCVideoPlayerStandard, the player view used in
 * the app's layouts by this full class name): written from the app's callers. It adds to the
 * player core a thumbnail image (a Fresco SimpleDraweeView, set by url string) and a title,
 * both shown while the video is not playing. */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    /** The picture shown before the video starts and after it ends. */
    public SimpleDraweeView thumbImageView;

    private TextView titleView;

    public JCVideoPlayerStandard(Context context) {
        super(context);
        initCover(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCover(context);
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        String title = objects.length > 0 && objects[0] instanceof String ? (String) objects[0] : "";
        titleView.setText(title);
        titleView.setVisibility(title.isEmpty() ? GONE : VISIBLE);
    }

    private void initCover(Context context) {
        thumbImageView = new SimpleDraweeView(context);
        coverLayout.addView(thumbImageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setBackgroundColor(0x66000000);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setVisibility(GONE);
        coverLayout.addView(titleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }
}
