/*
 * Shows a centered card, 288 by 418 dp, with the certificate name and description from a
 * CourseSignResultEntity passed through the arguments. onCreate must read the entity before
 * onCreateDialog runs initComponentValue, which dereferences it. The get button opens
 * LevelCertificationActivity with the same entity and closes the dialog; the close icon only
 * closes it.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.course.LevelCertificationActivity;
import com.pelbelor.fep.aphone.entity.course.CourseSignResultEntity;
import zhl.common.utils.DensityHelper;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

/**
 * @desc 等级证书对话框
 */
public class LevelCertificationDialog extends BaseDialogFragment {
    public static final String ENTITY_KEY = "ENTITY";
    @ViewInject(R.id.iv_close)
    ImageView ivClose;
    @ViewInject(R.id.tv_name)
    TextView tvName;
    @ViewInject(R.id.tv_des)
    TextView tvDes;
    @ViewInject(R.id.btn_get)
    Button btnGet;

    /**
     * Public fields, set by this class during onCreate and onCreateDialog.
     */
    public Dialog dialog;
    public CourseSignResultEntity entity;

    public static LevelCertificationDialog newInstance(CourseSignResultEntity entity) {
        LevelCertificationDialog fragment = new LevelCertificationDialog();
        Bundle args = new Bundle();
        args.putSerializable(ENTITY_KEY, entity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set as newInstance does; getArguments is dereferenced without a null
        // check.
        entity = (CourseSignResultEntity) (getArguments().getSerializable(ENTITY_KEY));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once; later calls return the same dialog.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.dialog_level_certification);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                // Both sizes are given in dp and converted to pixels for the current display.
                window.setLayout(DensityHelper.dpToPx(getContext(), 288.0F), DensityHelper.dpToPx(getContext(), 418.0F));
                // Views are bound only when the window exists, and the init calls follow so they
                // see bound views.
                ViewUtils.inject(this, window.getDecorView());
                initComponentValue();
                initComponentEvent();
            }

        }
        return dialog;
    }

    @Override
    public void initComponentEvent() {
        ivClose.setOnClickListener(this);
        btnGet.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        tvName.setText(entity.certificate_name);
        tvDes.setText(entity.certificate_des);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_get:
                // The entity is passed unchanged to the activity, then the dialog closes.
                LevelCertificationActivity.start(getActivity(), entity);
                dismiss();
                break;
        }
    }
}
