/*
 * A popup with a share button and a close icon, created and wired once. Share posts a
 * JoinClassEvent on the default greenrobot EventBus for whatever subscriber is registered, then
 * dismisses. Close and outside touches just dismiss.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.event.JoinClassEvent;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

public class SucceedJoinClassDialog extends BaseDialogFragment {
    @ViewInject(R.id.btn_share)
    private Button shareButton;
    
    @ViewInject(R.id.iv_close)
    private ImageView closeView;
    
    private Dialog dialog;
    
    public static SucceedJoinClassDialog newInstance() {
        return new SucceedJoinClassDialog();
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.dialog_succeed_join_class);
            dialog.setCanceledOnTouchOutside(true);
            ViewUtils.inject(this, dialog.getWindow().getDecorView());
            initComponentEvent();
        }
        return dialog;
    }
    
    @Override
    public void initComponentEvent() {
        shareButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // The event carries no data; it is posted before dismiss, and subscribers decide
                // what follows.
                de.greenrobot.event.EventBus.getDefault().post(new JoinClassEvent());
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
