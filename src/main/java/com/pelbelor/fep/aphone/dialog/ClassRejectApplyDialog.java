/*
 * Shows a dialog where the user types or picks a reason for turning down a request to join a
 * class, and hands that text to a RejectApplyListener. newInstance stores the listener on the
 * instance. onCreateDialog builds the window once and binds the annotated views, after which
 * onClick handles the three buttons. Either preset button marks itself selected and fills the
 * input with a fixed reason, and the go button submits whatever text the input holds.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import zhl.common.utils.DensityHelper;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

/**
 * Description:申请加入班内拒绝
 */
public class ClassRejectApplyDialog extends BaseDialogFragment {
    /**
     * Receives the reason text once it is non-empty, just before the dialog dismisses itself.
     */
    public interface RejectApplyListener {
        void onSubmit(String content);
    }
    @ViewInject(R.id.et_msg)
    private     EditText       messageInput;
    @ViewInject(R.id.btn_reject1)
    Button       rejectButton1;
    @ViewInject(R.id.btn_reject2)
    Button       rejectButton2;
    @ViewInject(R.id.btn_go)
    Button       goButton;
    /**
     * Cached so a repeated onCreateDialog call returns the same Dialog instead of building it and
     * injecting views again.
     */
    private     Dialog         dialog;
    private RejectApplyListener listener;
    public  static ClassRejectApplyDialog newInstance(RejectApplyListener listener) {
        ClassRejectApplyDialog dialog = new ClassRejectApplyDialog();
        // The listener lives in a plain field, not in the arguments Bundle, so it is not restored
        // if the system recreates the fragment; onClick tolerates a null listener.
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.me_class_reject_apply_dialog);
            // The window is fixed at 315 by 300 dp, converted to pixels for the current screen
            // density.
            dialog.getWindow().getAttributes().width = DensityHelper.dpToPx(getActivity(), 315.0F);
            dialog.getWindow().getAttributes().height = DensityHelper.dpToPx(getActivity(), 300.0F);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Injection has to come before initComponentEvent, because the @ViewInject fields stay
            // null until ViewUtils binds them from the decor view.
            ViewUtils.inject(this, dialog.getWindow().getDecorView());
            initComponentEvent();
            initComponentValue();
        }
        return dialog;
    }

    @Override
    public void initComponentEvent() {
        goButton.setOnClickListener(this);
        rejectButton1.setOnClickListener(this);
        rejectButton2.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go:
                // An empty reason shows a toast and leaves the dialog open, and nothing reaches
                // the listener.
                if (DensityHelper.isEmpty(messageInput.getText().toString())) {
                    toast("请填写拒绝的理由");
                } else {
                    if (listener != null)
                        listener.onSubmit(messageInput.getText().toString());
                    dismiss();
                }
                break;
            case R.id.btn_reject1:
                // Selecting one preset deselects the other, so at most one reason button appears
                // selected.
                rejectButton1.setSelected(true);
                rejectButton2.setSelected(false);
                // Clearing before appending replaces anything already typed with the preset
                // reason, which the user can still edit before submitting.
                messageInput.setText("");
                messageInput.append("你不是我们班上的，请加入你自己的班级！");
                break;
            case R.id.btn_reject2:
                rejectButton1.setSelected(false);
                rejectButton2.setSelected(true);
                messageInput.setText("");
                messageInput.append("无法确认你的身份，请在申请的时候填写你的真实名字！");
                break;
        }
    }
}
