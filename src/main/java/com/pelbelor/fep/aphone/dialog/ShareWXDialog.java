/*
 * A bottom sheet with two share targets and a cancel link. showShare stores the title, share
 * entity and callback, then shows the fragment. onCreateDialog builds the full-width,
 * slide-animated Dialog once and reads title, while onClick hands shareEntity and shareListener to
 * ShareHelper with the WEIXIN or WEIXIN_CIRCLE media type. So showShare must set the fields before
 * the dialog is created, and a title passed in a later showShare call does not reach the cached
 * Dialog.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMShareListener;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;
import zhl.common.share.ShareHelper;
import zhl.common.share.SocializeShareEntity;
import zhl.common.utils.DensityHelper;

public class ShareWXDialog extends BaseDialogFragment {
    @ViewInject(R.id.tv_cancel)
    TextView cancelView;
    @ViewInject(R.id.iv_wx)
    ImageView wxView;
    @ViewInject(R.id.iv_circle)
    ImageView circleView;
    
    private SocializeShareEntity shareEntity;
    private UMShareListener shareListener;
    private Dialog dialog;
    private String title;
    
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.dialog_share_wx);
            // A null title leaves the title text that the layout already has.
            if (title != null) {
                ((TextView) dialog.findViewById(com.daasuu.ei.R.id.title)).setText(title);
            }
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Full screen width makes the sheet span the bottom edge.
            dialog.getWindow().getAttributes().width = DensityHelper.getScreenWidth(getActivity());
            dialog.getWindow().setWindowAnimations(R.style.anim_slide_bottomin_bottomout);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            ViewUtils.inject(this, dialog.getWindow().getDecorView());
            initComponentEvent();
            initComponentValue();
            
        }
        return dialog;
    }
    
    @Override
    public void initComponentEvent() {
        circleView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
    
    @Override
    public void initComponentValue() {
        
    }
    
    @Override
    public void onClick(View v) {
        // Base handling runs first; only cancel, an outside touch or back closes the sheet.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_wx:
                // The sheet stays open after a share; the outcome arrives through the
                // shareListener given to showShare.
                ShareHelper.share(shareEntity, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, getContext(), shareListener);
                break;
            case R.id.iv_circle:
                ShareHelper.share(shareEntity, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE, getContext(), shareListener);
                break;
            default:
                break;
        }
    }
    
    /**
     * Fields are assigned before show so onCreateDialog and onClick see them; a null activity
     * falls back to showWithoutActivity.
     */
    public void showShare(FragmentActivity fragmentActivity, String title, SocializeShareEntity shareEntity, UMShareListener listener) {
        this.title = title;
        this.shareEntity = shareEntity;
        this.shareListener = listener;
        if (fragmentActivity != null) {
            show(fragmentActivity);
        } else {
            showWithoutActivity();
        }
    }
}
