/*
 * Base screen that nests each subclass layout inside a shared title frame. onCreate installs the
 * frame, and later setContentView calls place the subclass layout in its content container.
 * Screens whose simple class name is not listed are locked to portrait. When a display cutout
 * height was measured and the device qualifies, the window switches to layout-fullscreen with a
 * transparent status bar, and the content is padded by that height. A one-time guide image can be
 * laid over a view; it is removed on touch or when the screen stops.
 */
package zhl.common.base;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.R;

import zhl.common.basepoc.BasePocActivity;
import zhl.common.utils.GuideUtils;
import zhl.common.utils.analytics.PageHitUtils;
import zhl.common.utils.analytics.PageNameUtils;
import zhl.common.utils.display.CutoutUtils;
import zhl.common.utils.display.NotchUtils;
import zhl.common.utils.display.StatusBarUtils;

public class BaseActivity extends BasePocActivity {

    private int myContentViewId = 0;
    private ImageView guideImage = null;
    /**
     * Container that receives subclass layouts; it stays null until the base layout is set in
     * onCreate, so subclasses must call setContentView only after super.onCreate.
     */
    private ViewGroup mContentView = null;

    /**
     * Matched exactly and case-sensitively against the subclass's simple name by isSpecialClass.
     */
    private String[] mClassNameArr = {
            "ABCTimeBookInfoActivity",
            "AbcPracticeActivity","AbcPKSentencesActivity","AbcPKWordsActivity",
            "AbcWordsPreviewReportActivity","AbcPracticeResultActivity","ABCTimeQuizActivity",
            "AbcPkResultActivity","PkPrepareActivity",
            "ABCTimeQuizResultActivity",
            "ABCTimeReadActivity","ABCTimeReadResultActivity","AbcPracticeReportActivity",
            "AbcPkSentenceReportActivity",
            "ABCBookListActivity",

    };

    /**
     * Measured once in onCreate; setContentView uses it only when greater than zero.
     */
    private int displayCutoutHight;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before the first setContentView, since window features must be set before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 不在列表中的页面固定竖屏
        if (!isSpecialClass()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        displayCutoutHight = new CutoutUtils().getCutoutHeight(this);
        setContentView(R.layout.activity_base_title);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // 默认的基础资源
        if (mContentView == null && R.layout.activity_base_title == layoutResID) {
            // This branch runs on the first call with the base layout. A later call with the base
            // layout id matches neither branch and does nothing.
            super.setContentView(layoutResID);
            mContentView = (FrameLayout) findViewById(R.id.fl_content);
        } else if (layoutResID != R.layout.activity_base_title) {
            // Inflated with a null parent, so the XML root's layout params are dropped; the view
            // is given MATCH_PARENT on both axes below.
            View view = LayoutInflater.from(this).inflate(layoutResID, null);
            // Calling again replaces the previous subclass layout, so the container holds one
            // child at a time.
            mContentView.removeAllViews();
            mContentView.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // 添加适配
            if (displayCutoutHight > 0) {
                // Cutout handling runs when a subclass overrides isCutoutDevice to return true, or
                // for one manufacturer value. The nested manufacturer checks add extra window
                // setup before fullscreen mode and padding.
                if (isCutoutDevice() || "OPPO".equals(Build.MANUFACTURER)) {
                    if ("Google".equals(Build.MANUFACTURER)) {
                        NotchUtils.enableCutoutMode(this);
                    }
                    if ("".equals(Build.MANUFACTURER)) {
                        StatusBarUtils.setFullScreen(this);
                    }
                    openFullScreenModel();
                    // The padding lands on the layout just added, which is child 0 after
                    // removeAllViews.
                    applyCutoutPadding(displayCutoutHight);
                }
            }
        }
    }

    protected boolean isCutoutDevice() {
        return false;
    }

    /**
     * Wider than tall counts as landscape and pads the left edge; otherwise the top edge is
     * padded. For example, a cutout of 80 gives top padding 80 on a 480x800 display and left
     * padding 80 on 800x480. Any existing padding on that child is overwritten.
     */
    protected void applyCutoutPadding(int displayCutoutHight) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();//屏幕宽（像素，如:480px）
        int height = display.getHeight();//屏幕高（像素，如:800px）
        if (width > height) {
//            横屏
            mContentView.getChildAt(0).setPadding(displayCutoutHight, 0, 0, 0);
            Log.i("dev_user", "");
        } else {
//            竖屏
            mContentView.getChildAt(0).setPadding(0, displayCutoutHight, 0, 0);
            Log.i("dev_user", "");
        }

    }

    public void openFullScreenModel() {
        // Lets content draw behind the status bar; the padding from applyCutoutPadding keeps the
        // layout clear of the cutout.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //5.0全透明实现
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private boolean isSpecialClass() {
        boolean result = false;
        String className = getClass().getSimpleName();
        for (String s : mClassNameArr) {
            if (className.equals(s)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Shows the guide at most once per activity class. It returns early if the view is missing,
     * the guide is already recorded as shown, the parent is not a FrameLayout, or guideRes is 0.
     * The overlay is added last, so it covers the other children.
     */
    public void addGuideImage(int contentViewId, int guideRes) {
        this.myContentViewId = contentViewId;
        View contentView = getWindow().getDecorView().findViewById(contentViewId);
        if (contentView == null) {
            return;
        }
        if (GuideUtils.isGuideShown(this, getClass().getName())) {
            return;
        }
        ViewParent parent = contentView.getParent();
        if (parent instanceof FrameLayout) {
            final FrameLayout parentLayout = (FrameLayout) parent;
            if(guideRes==0){
                return;
            }
            guideImage = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            guideImage.setLayoutParams(params);
            guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
            guideImage.setImageResource(guideRes);
            // The first touch removes the overlay and records it as shown; returning false leaves
            // the touch unconsumed.
            guideImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    parentLayout.removeView(guideImage);
                    GuideUtils.setGuideShown(BaseActivity.this, BaseActivity.this.getClass().getName());

                    return false;
                }
            });
            parentLayout.addView(guideImage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the overlay here does not mark it as shown, so it appears again the next time
        // addGuideImage runs.
        if (guideImage != null) {
            View contentView = getWindow().getDecorView().findViewById(myContentViewId);
            if (contentView != null) {
                ViewParent parent = contentView.getParent();
                if (parent != null) {
                    if (parent instanceof FrameLayout) {
                        FrameLayout parentLayout = (FrameLayout) parent;
                        parentLayout.removeView(guideImage);
                    }
                }
            }
        }
    }

    //access SDK
    public void ALAnalytics() {
        String pageName = "";
        // The view with this id must be a TextView. Its trimmed text is used as the page name,
        // falling back to PageNameUtils when it is empty or the view is missing.
        View view = findViewById(R.id.tv_title);
        if (view != null) {
            pageName = ((TextView) view).getText().toString().trim();
            if (TextUtils.isEmpty(pageName)) {
                pageName = PageNameUtils.getPageName(getClass().getSimpleName());
            }
        } else {
            pageName = PageNameUtils.getPageName(getClass().getSimpleName());
        }

        PageHitUtils.sendPageHit(new String[]{
        });
    }
}
