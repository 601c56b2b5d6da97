/*
 * Shows a centred promotional dialog with a close icon and a link to details. onCreateDialog
 * builds it once, sets its height to 65% of the screen and binds the two views. onClick opens a
 * web page through CommonWebViewActivity for the details link, and every click routed to it
 * dismisses the dialog.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

/**
 * 获取vip的dialog
 */
public class GetVIPDialog extends BaseDialogFragment {
    @ViewInject(R.id.iv_close) ImageView closeButton;
    @ViewInject(R.id.tv_jump_detail) TextView jumpDetailView;

    private Dialog dialog;

    public static GetVIPDialog newInstance() {
        return new GetVIPDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.get_vip_dialog);

            dialog.getWindow().setGravity(Gravity.CENTER);
            // The height is 65% of the display height; for example, 2000 pixels gives (int) 1300.0
            // = 1300.
            dialog.getWindow().getAttributes().height = (int) (getResources().getDisplayMetrics().heightPixels * 0.65);
            // Injection has to come before initComponentEvent, which sets listeners on the
            // injected views.
            ViewUtils.inject(this, dialog.getWindow().getDecorView());

            initComponentEvent();
            initComponentValue();
        }
        return dialog;
    }

    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        closeButton.setOnClickListener(this);
        jumpDetailView.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        super.initComponentValue();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_jump_detail:
                CommonWebViewActivity.start(getContext(), "https://student.shop.example/app/views/buy-course/buy-course.html", true);
                break;
        }

        // Dismiss runs after the switch, so both the close icon and the details link close the
        // dialog, the link only after it has started the web page.
        dismiss();
    }
}
