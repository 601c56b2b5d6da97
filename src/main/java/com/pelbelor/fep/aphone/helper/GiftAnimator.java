/*
 * Loads the profile-completion status once, from the constructor, and turns it into a progress
 * value of 0, 25, 50 or 75, or hides the area at 100. The view changes are made in show, which
 * runs only when the reply succeeds while the activity is still open. The listener is read when
 * the reply arrives, so it must be set before then to hear the result.
 */
package com.pelbelor.fep.aphone.helper;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelbelor.fep.aphone.entity.me.StudentInfoProcessEntity;
import com.pelbelor.fep.aphone.helper.callback.StudentInfoView;
import com.pelbelor.fep.aphone.request.userinfo.StudentInfoProcessRequest;
import com.pelbelor.fep.aphone.ui.UserInfoSeekBar;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;

/**
 * Shows how far the student's profile is filled in, out of 100: birthday, sex, Chinese name and
 * English name count 25 each. While parts are missing the progress area and the gift (the reward
 * for finishing) show and the listener is told which parts; once all are filled in both hide and
 * the listener clears its hints. The status is loaded when the animator is made.
 */
public class GiftAnimator {

    /**
     * Length of the run from 0 to the progress, in milliseconds.
     */
    private static final int ANIMATION_MS = 800;

    private final Activity activity;
    private final SimpleDraweeView giftView;
    private final UserInfoSeekBar progressBar;
    private final LinearLayout progressLayout;
    private final ImageView progressHintIcon;
    /** Whether the progress runs up from 0 or is set at once. */
    private final boolean animate;
    /**
     * May be null; show then only updates the views.
     */
    private StudentInfoView listener;

    public GiftAnimator(Activity activity, SimpleDraweeView giftView, UserInfoSeekBar progressBar,
                        LinearLayout progressLayout, ImageView progressHintIcon, boolean animate) {
        this.activity = activity;
        this.giftView = giftView;
        this.progressBar = progressBar;
        this.progressLayout = progressLayout;
        this.progressHintIcon = progressHintIcon;
        this.animate = animate;
        // The request starts at once, so the views passed in must already be laid out when the
        // animator is made.
        load();
    }

    public void setListener(StudentInfoView listener) {
        this.listener = listener;
    }

    private void load() {
        RequestSender.send(StudentInfoProcessRequest.getStudentInfoProcess(), new RequestCallback() {
            @Override
            public void onSuccess(Request request, Response response) {
                // A reply for a finishing activity is ignored, so its views are not touched.
                if (response.isSuccess() && response.getData() != null && !activity.isFinishing()) {
                    show((StudentInfoProcessEntity) response.getData());
                }
            }

            @Override
            public void onFailure(Request request, String message) {
                // The area stays as it is; the next screen visit loads again.
            }
        });
    }

    private void show(StudentInfoProcessEntity entity) {
        // One step for each part marked 1; any other value counts as missing.
        int done = 0;
        done += entity.birthday_completed == 1 ? 1 : 0;
        done += entity.sex_completed == 1 ? 1 : 0;
        done += entity.chinese_name_completed == 1 ? 1 : 0;
        done += entity.english_name_completed == 1 ? 1 : 0;
        // For example, birthday, sex and Chinese name filled in give done = 3, so progress = 75.
        int progress = done * 25;
        // Only four parts at 25 each reach 100, so this branch means every part is complete.
        if (progress >= 100) {
            progressLayout.setVisibility(View.GONE);
            giftView.setVisibility(View.GONE);
            if (listener != null) {
                listener.showAllCompleted();
            }
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        progressHintIcon.setVisibility(View.VISIBLE);
        giftView.setVisibility(View.VISIBLE);
        if (animate) {
            // For progress 75 the bar climbs 0, 1, … 75 over 800 ms; each animated value is set on
            // the bar as it comes.
            ValueAnimator animator = ValueAnimator.ofInt(0, progress);
            animator.setDuration(ANIMATION_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressBar.setProgress((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            progressBar.setProgress(progress);
        }
        if (listener != null) {
            // The listener gets the whole entity and reads from it which parts are still missing.
            listener.showCompletionStatus(entity);
        }
    }
}
