/*
 * Shows a full-screen dialog whose root layout reports taps to a CourseBottomListener as integer
 * action codes. newInstance puts a title into the arguments and onCreate reads it back.
 * onCreateDialog then inflates the layout once, sizes the window to the whole display and binds
 * the annotated views. A tap on the root view sends ACTION_ROOT_CLICK and dismisses the dialog,
 * and onDismiss sends ACTION_DISMISS whenever the dialog goes away with a listener set.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

public class CourseBottomDialog extends BaseDialogFragment {
    /**
     * Codes passed to CourseBottomListener.onAction; a root tap produces 0 and then 1, because the
     * dismiss it triggers also reaches onDismiss.
     */
    public static final int ACTION_ROOT_CLICK = 0;
    public static final int ACTION_DISMISS = 1;

    @ViewInject(R.id.tv_title) TextView titleView;
    @ViewInject(R.id.tv_content) TextView contentView;
    @ViewInject(R.id.iv_head_dialog) SimpleDraweeView headImage;
    @ViewInject(R.id.rl_rootview_dialog) RelativeLayout rootView;

    private View contentLayout;
    private Dialog dialog;
    private String title;
    private CourseBottomListener listener;

    public interface CourseBottomListener {
        void onAction(int action);
    }

    public static CourseBottomDialog newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);

        CourseBottomDialog dialog = new CourseBottomDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns this so it can be chained after newInstance; the listener is a plain field and is
     * not restored if the system recreates the fragment.
     */
    public CourseBottomDialog setListener(CourseBottomListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This expects getArguments() to be non-null, which holds when the dialog is made through
        // newInstance.
        title = getArguments().getString("title");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            contentLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_course_bottom, null);
            dialog.setContentView(contentLayout);

            // 处理宽度
            Window window = dialog.getWindow();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            WindowManager.LayoutParams params = window.getAttributes();
            // Multiplying by 1 keeps the full display size, so the window covers the whole screen;
            // for example, 1080 by 1920 pixels stays 1080 by 1920.
            params.width = width * 1;
            params.height = height * 1;
            window.setAttributes(params);
            // Lets the back key cancel the dialog; a cancel still ends in onDismiss and so sends
            // ACTION_DISMISS.
            setCancelable(true);

            ViewUtils.inject(this, window.getDecorView());

            initComponentEvent();
            initComponentValue();
        }
        return dialog;
    }

    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        rootView.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        super.initComponentValue();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Without a listener a click does nothing, not even dismiss; with one, any click routed
        // here dismisses after the optional root-click callback.
        if(listener != null) {
            if(v.getId() == R.id.rl_rootview_dialog) {
                listener.onAction(ACTION_ROOT_CLICK);
            }

            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismissal handling finishes before the listener
        // is told.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onAction(ACTION_DISMISS);
        }
    }
}
