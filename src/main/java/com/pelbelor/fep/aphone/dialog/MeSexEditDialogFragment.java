/*
 * Centered dialog with two radio buttons for choosing sex, pre-checked from the string passed in.
 * That string is compared with the man label resource; any other value, including the empty
 * default, checks the woman button. Tapping either button closes the dialog and posts an
 * UpdateSexEvent carrying "1" for the man button or "2" for the woman button.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.event.UpdateSexEvent;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

public class MeSexEditDialogFragment extends BaseDialogFragment {

    @ViewInject(R.id.tv_top_title)
    private TextView tvTopTitle;
    @ViewInject(R.id.rg_sex)
    private RadioGroup rgSex;
    @ViewInject(R.id.rb_sex_man)
    private RadioButton rbSexMan;
    @ViewInject(R.id.rb_sex_women)
    private RadioButton rbSexWomen;

    private Dialog dialog;
    /**
     * Value passed in through newInstance and read back in onCreate.
     */
    private String sex;
    /**
     * Held from onCreate so that updateSexChecked can read string resources.
     */
    private Activity activity;

    public static MeSexEditDialogFragment newInstance(String sex) {
        MeSexEditDialogFragment fragment = new MeSexEditDialogFragment();
        Bundle args = new Bundle();
        args.putString("argument_0", sex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the empty string when the key is missing.
        sex = getArguments().getString("argument_0", "");
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.me_sex_edit_dialogfragment);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().width = getResources().getDimensionPixelOffset(R.dimen.dialog_width);
            dialog.setCanceledOnTouchOutside(true);
            ViewUtils.inject(this, dialog.getWindow().getDecorView());

            initComponentValue();
            initComponentEvent();
        }
        return dialog;
    }

    @Override
    public void initComponentEvent() {
        // These are click listeners, not a checked-change listener, so tapping the button that is
        // already checked still posts an event.
        rbSexMan.setOnClickListener(this);
        rbSexWomen.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        updateSexChecked();
    }

    private void updateSexChecked() {
        // An exact, case-sensitive match with the resource text checks the man button; anything
        // else checks the woman button.
        if (activity.getResources().getString(R.string.me_user_info_man).equals(sex)) {
            rbSexMan.setChecked(true);
            rbSexWomen.setChecked(false);
        } else {
            rbSexMan.setChecked(false);
            rbSexWomen.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, then posts the event chosen by the clicked view's id.
        dismiss();
        switch (v.getId()) {
            case R.id.rb_sex_man:
                de.greenrobot.event.EventBus.getDefault().post(new UpdateSexEvent(UpdateSexEvent.SexEventType.UPDATE_SEX, "1"));
                break;
            case R.id.rb_sex_women:
                de.greenrobot.event.EventBus.getDefault().post(new UpdateSexEvent(UpdateSexEvent.SexEventType.UPDATE_SEX, "2"));
                break;
        }
    }

}
