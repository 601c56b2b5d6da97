/*
 * Base fragment that reports page start and end to an analytics tracker, turns pager visibility
 * hints into onVisible and onInvisible callbacks, and can overlay a one-time guide image.
 * onVisible calls loadData, so subclasses override loadData to fetch content when their page
 * becomes visible.
 */
package zhl.common.base;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.sdk.android.man.MANPageHitBuilder;

import zhl.common.basepoc.AbsPocBFragment;
import zhl.common.utils.GuideUtils;
import zhl.common.utils.analytics.ManTracker;
import zhl.common.utils.analytics.PageNameUtils;

public class BaseFragment extends AbsPocBFragment {
    private long pageEnterTime;
    private MANPageHitBuilder pageHitBuilder;
    private int contentViewId = 0;
    private ImageView guideImage = null;
    protected boolean userVisible;
    private boolean hasLoaded;


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Follows the same flow as the activity version, but looks the view up in the host activity's
     * window. It must therefore be called while the fragment is attached.
     */
    public void addGuideImage(int contentViewId,int guideRes) {
        this.contentViewId = contentViewId;
        View contentView = getActivity().getWindow().getDecorView().findViewById(contentViewId);
        if (contentView == null) {
            return;
        }
        if (GuideUtils.isGuideShown(getActivity(), getClass().getName())) {
            return;
        }
        ViewParent parent = contentView.getParent();
        if (parent instanceof FrameLayout) {
            final FrameLayout parentLayout = (FrameLayout) parent;
            if(guideRes==0){
                return;
            }
            guideImage = new ImageView(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            guideImage.setLayoutParams(params);
            guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
            guideImage.setImageResource(guideRes);
            guideImage.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    parentLayout.removeView(guideImage);
                    GuideUtils.setGuideShown(getActivity(), BaseFragment.this.getClass().getName());
                    return false;
                }
            });
            parentLayout.addView(guideImage);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // getActivity must still be non-null here. The overlay is detached without being marked as
        // shown.
        if (guideImage != null) {
            View contentView = getActivity().getWindow().getDecorView().findViewById(contentViewId);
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

    @Override
    public void onPause() {
        // Page properties are updated first; the page-end event then sends the simple names of
        // both the fragment and its host activity.
        trackPageName();

        super.onPause();

        ManTracker.getInstance().trackPageEnd(getClass().getSimpleName(),getActivity().getClass().getSimpleName());

    }

    @Override
    public void onResume() {
        super.onResume();
        ManTracker.getInstance().trackPageStart();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each call fires onVisible or onInvisible, so loadData can run more than once. It can
        // also run before the fragment's view exists if the hint is set early.
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    //只在使用ViewPagerFragment时有效
    protected void onVisible() {
        loadData();
    }

    protected void loadData() {

    }

    protected void onInvisible() {
        /**do nothing**/
    }



    public void trackPageName(){
         // Sent as a flat key-value array: the key "pageName" followed by the name looked up from
         // the fragment's simple class name.
         String pageName = PageNameUtils.getPageName(getClass().getSimpleName());
         ManTracker.getInstance().updatePageProperties(new String[]{"pageName",pageName});


    }


}
