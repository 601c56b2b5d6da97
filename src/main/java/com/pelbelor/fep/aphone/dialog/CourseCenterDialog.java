/*
 * Shows a centred, non-cancelable confirmation dialog with a message, a confirm button and a back
 * image, and reports the choice to a CourseCenterListener as ACTION_CONFIRM or ACTION_CANCEL.
 * newInstance puts the message into the arguments, and onCreate reads it back. onCreateDialog
 * writes it into the content view once the views are injected. Each click routed to onClick
 * dismisses the dialog, whether or not a listener is set.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

public class CourseCenterDialog extends BaseDialogFragment {
    /**
     * Codes for CourseCenterListener.onAction: 0 for the back image and 1 for the confirm button.
     */
    public static final int ACTION_CANCEL  = 0;
    public static final int ACTION_CONFIRM = 1;

    @ViewInject(R.id.tv_Continue) Button    confirmButton;
    @ViewInject(R.id.tv_back) ImageView backButton;
    @ViewInject(R.id.tv_content) TextView  contentView;

    private Dialog                dialog;
    private String                content;
    private View                  rootView;
    /**
     * Plain field, set through setListener and not restored if the system recreates the fragment.
     */
    private CourseCenterListener listener;

    public interface CourseCenterListener {
        void onAction(int action);
    }

    public static CourseCenterDialog newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("content", content);

        CourseCenterDialog dialog = new CourseCenterDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public CourseCenterDialog setListener(CourseCenterListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This expects arguments to exist, which newInstance guarantees.
        content = getArguments().getString("content");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_course_center, null);
            dialog.setContentView(rootView);

            // 处理宽度
            Window window = dialog.getWindow();
            int width = getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams params = window.getAttributes();
            // 80% of the screen width; for example, 720 pixels gives (int) 576.0 = 576.
            params.width = (int) (width * 0.8);
            window.setAttributes(params);

            ViewUtils.inject(this, window.getDecorView());

            initComponentEvent();
            initComponentValue();
            // With cancel disabled, neither the back key nor an outside tap closes the dialog, so
            // it closes through the dismiss call in onClick.
            setCancelable(false);
        }
        return dialog;
    }

    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        super.initComponentValue();
        contentView.setText(content);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The dismiss below runs whether or not a listener is set, so both buttons close the
        // dialog even when no action is reported.
        if (v.getId() == R.id.tv_back) {
            if (listener != null) {
                listener.onAction(ACTION_CANCEL);
            }
        } else if (v.getId() == R.id.tv_Continue) {
            if (listener != null) {
                listener.onAction(ACTION_CONFIRM);
            }
        }
        dismiss();
    }
}
