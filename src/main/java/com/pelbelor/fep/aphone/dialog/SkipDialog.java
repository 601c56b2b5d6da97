/*
 * A confirmation dialog with cancel and skip buttons: skip notifies an optional SkipListener, and
 * both buttons dismiss. The Dialog is built and wired once, and touching outside also closes it
 * without calling the listener.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

public class SkipDialog extends BaseDialogFragment {
    @ViewInject(R.id.btn_cancle)
    private Button cancelButton;
    
    @ViewInject(R.id.btn_go_skip)
    private Button skipButton;
    
    private Dialog dialog;
    
    /**
     * Optional; if it is unset when skip is tapped, the tap only dismisses.
     */
    private SkipListener listener;
    
    public void setListener(SkipListener listener) {
        this.listener = listener;
    }
    
    public static SkipDialog newInstance() {
        return new SkipDialog();
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.dialog_skip);
            dialog.setCanceledOnTouchOutside(true);
            ViewUtils.inject(this, dialog.getWindow().getDecorView());
            initComponentEvent();
        }
        return dialog;
    }
    
    @Override
    public void initComponentEvent() {
        cancelButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                dismiss();
                break;
            case R.id.btn_go_skip:
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if (listener != null) {
                    listener.onSkip();
                }
                dismiss();
                break;
            default:
                break;
        }
    }
    
    /**
     * Implemented by the caller to act on a confirmed skip; it is not called on cancel or an
     * outside touch.
     */
    public interface SkipListener {
        void onSkip();
    }
}
