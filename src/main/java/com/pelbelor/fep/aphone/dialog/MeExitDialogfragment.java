/*
 * Centered confirmation dialog with cancel and confirm buttons for signing out. Cancel closes it.
 * Confirm posts a LOGIN_OUT AccountEvent on the default EventBus and does not dismiss the dialog
 * itself.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.event.AccountEvent;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

/**
 * 描述:退出对话框
 */
public class MeExitDialogfragment extends BaseDialogFragment {
    @ViewInject(R.id.btn_cancel)
    Button btnCancel;
    @ViewInject(R.id.btn_sure)
    Button btnSure;
    private Dialog dialog;

    public static MeExitDialogfragment newInstance() {
        return new MeExitDialogfragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once per fragment instance; later calls return the cached dialog.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.me_exit_dialogfragment);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Width comes from a dimension resource and is written into the window's attribute
            // object.
            dialog.getWindow().getAttributes().width = getResources().getDimensionPixelOffset(R.dimen.dialog_width);
            dialog.setCanceledOnTouchOutside(true);
            // Views are injected before the init calls, because initComponentEvent dereferences
            // the buttons.
            ViewUtils.inject(this, dialog.getWindow().getDecorView());
            initComponentValue();
            initComponentEvent();
        }
        return dialog;
    }

    @Override
    public void initComponentEvent() {
        btnCancel.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_sure:
                // The event carries LOGIN_OUT and a null second argument.
                de.greenrobot.event.EventBus.getDefault().post(new AccountEvent(AccountEvent.UserEventType.LOGIN_OUT, null));
                break;
        }
    }

}
