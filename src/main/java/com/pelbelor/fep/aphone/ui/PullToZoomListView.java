/*
 * Turns a downward drag at the very top of the list into growth of the header's layout height
 * instead of a list scroll, then animates the height back to rest on release. onTouchEvent decides
 * for each gesture whether it is a pull (zooming) or an ordinary list touch; while zooming, every
 * move goes to setHeaderHeight and none reaches the ListView. setHeaderHeight, the spring-back
 * animator and the internal scroll listener all report through report. The scroll listener stays
 * silent while a pull or a spring-back sets the header position. mHeaderHeight must be set before
 * initHeader adds the container as a list header.
 */
package com.pelbelor.fep.aphone.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A ListView under a picture header: pulling down at the top stretches the header, which zooms
 * its picture (it fills the header, cropped), and letting go springs it back. The header is a
 * container holding the picture (getHeaderView) under whatever the caller adds to it
 * (getHeaderContainer); set its height, fill it, then call initHeader.
 *
 * The header scroll listener hears how far the header is scrolled up: offset in px and the same
 * as a share of the header height (0 at rest, 1 once it is scrolled away, below 0 while it is
 * pulled and stretched).
 */
public class PullToZoomListView extends ListView {

    /**
     * Receives the offset in px and offset divided by the resting height; a 300 px header pulled
     * to 360 reports -60 and -0.2.
     */
    public interface OnHeaderScrollListener {
        void onHeaderScroll(int offset, float fraction);
    }

    /** A pull moves the header by this share of the finger's way. */
    private static final float PULL_RESISTANCE = 0.5f;
    /**
     * Length of the spring back, in milliseconds.
     */
    private static final long SPRING_BACK_DURATION = 250;

    private final FrameLayout headerContainer;
    private final SimpleDraweeView headerView;
    /**
     * The resting height; while it is 0 no pull starts and reportScroll stays silent.
     */
    private int mHeaderHeight;
    private OnHeaderScrollListener headerScrollListener;
    private final int touchSlop;
    /**
     * -1 means no gesture start has been recorded; it is set back to -1 on up and cancel.
     */
    private float downY = -1;
    /**
     * Y of the previous move, used to turn each move into a change of height.
     */
    private float lastY;
    /**
     * True from the moment a pull is recognised until the finger lifts or the gesture is
     * cancelled.
     */
    private boolean zooming;
    /**
     * Non-null while the header animates back; the scroll listener checks it so it does not report
     * meanwhile.
     */
    private ValueAnimator springBack;

    public PullToZoomListView(Context context) {
        this(context, null);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToZoomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The least drag distance before a pull counts, so taps and small jitters still reach the
        // list.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerContainer = new FrameLayout(context);
        headerView = new SimpleDraweeView(context);
        // Center crop makes the picture fill the taller header, which shows as a zoom while the
        // header stretches.
        headerView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set through super, and it reports the header position during normal scrolling only,
        // since pulls and the spring back report their own offsets.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped while the header is stretched or springing back, because those paths
                // already report each height.
                if (!zooming && springBack == null) {
                    reportScroll();
                }
            }
        });
    }

    public void setHeaderScrollListener(OnHeaderScrollListener listener) {
        headerScrollListener = listener;
    }

    /** The header's height at rest, in px. */
    public void setmHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    /** The header; views added here lie over the picture. */
    public ViewGroup getHeaderContainer() {
        return headerContainer;
    }

    /** The picture of the header. */
    public SimpleDraweeView getHeaderView() {
        return headerView;
    }

    /** Puts the header at the top of the list, at the height set. */
    public void initHeader() {
        // AbsListView.LayoutParams is required because the container becomes a list child;
        // setHeaderHeight later changes this height in place.
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        addHeaderView(headerContainer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any spring back, so the header stays at its current height and
                // a new pull continues from there.
                downY = ev.getY();
                lastY = ev.getY();
                cancelSpringBack();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (downY < 0) {
                    // The list took the gesture over from a child: it starts here.
                    downY = ev.getY();
                    lastY = ev.getY();
                }
                if (!zooming) {
                    // The header must be attached to this list and fully shown: position 0 is
                    // first and the header's top is not above the list's top.
                    boolean atTop = getFirstVisiblePosition() == 0 && headerContainer.getParent() == this
                            && headerContainer.getTop() >= 0;
                    // Only a downward drag past the slop from the gesture start begins a pull;
                    // with a slop of 16 px, a finger moved 20 px down starts one and 10 px does
                    // not.
                    if (mHeaderHeight > 0 && atTop && ev.getY() - downY > touchSlop) {
                        // A pull: the list lets go of this gesture (no scroll, no click).
                        zooming = true;
                        lastY = ev.getY();
                        // A copy is changed rather than ev itself, and it is recycled once the
                        // list has seen it.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                    break;
                }
                // Half the finger's way since the last move, so dragging 40 px stretches the
                // header by 20 px.
                float dy = (ev.getY() - lastY) * PULL_RESISTANCE;
                lastY = ev.getY();
                // Never below the resting height, so pushing back up while zooming holds the
                // header at rest rather than shrinking it.
                setHeaderHeight(Math.max(mHeaderHeight, (int) (headerContainer.getLayoutParams().height + dy)));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (zooming) {
                    zooming = false;
                    startSpringBack();
                    // Consumed, so the list never sees the end of a gesture it was already told
                    // was cancelled.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
        // Positive when scrolled up and negative while stretched; the fraction falls back to 0 to
        // avoid dividing by zero.
        int offset = mHeaderHeight - height;
        report(offset, mHeaderHeight > 0 ? offset / (float) mHeaderHeight : 0f);
    }

    private void startSpringBack() {
        int height = headerContainer.getLayoutParams().height;
        // Nothing to animate when the header is already at rest, so the current position is
        // reported once instead.
        if (height <= mHeaderHeight) {
            reportScroll();
            return;
        }
        // Animates from the stretched height to rest, and each frame sets the layout height and
        // reports it.
        springBack = ValueAnimator.ofInt(height, mHeaderHeight);
        springBack.setDuration(SPRING_BACK_DURATION);
        springBack.setInterpolator(new DecelerateInterpolator());
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
                // Cleared on the last frame so the scroll listener starts reporting again;
                // cancelSpringBack clears it when the animation is cut short.
                if (animation.getAnimatedFraction() >= 1f) {
                    springBack = null;
                }
            }
        });
        springBack.start();
    }

    private void cancelSpringBack() {
        if (springBack != null) {
            springBack.cancel();
            springBack = null;
        }
    }

    /** Reports the header's place while the list scrolls normally. */
    private void reportScroll() {
        if (mHeaderHeight <= 0 || headerContainer.getParent() != this) {
            return;
        }
        // While the header is the first visible item, its top is negative by the amount scrolled,
        // capped at the full height; once it is off screen the offset is the whole height. A top
        // of -120 on a 300 px header gives 120 and 0.4.
        int offset = getFirstVisiblePosition() == 0
                ? Math.min(mHeaderHeight, -headerContainer.getTop())
                : mHeaderHeight;
        report(offset, offset / (float) mHeaderHeight);
    }

    private void report(int offset, float fraction) {
        if (headerScrollListener != null) {
            headerScrollListener.onHeaderScroll(offset, fraction);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer changes the layout of a detached view.
        cancelSpringBack();
    }
}
