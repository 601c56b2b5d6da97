/*
 * Shows a one-field input dialog that runs in two modes chosen by the type argument: confirming a
 * class join by entering the teacher's name, or searching for a class by number or phone number.
 * newInstance packs the class entity and the type into the arguments, and onCreate unpacks them.
 * onCreateDialog builds a full-width dialog, binds the views and sets the title, button text, hint
 * and input type for the mode. On submit the trimmed input is checked; if it passes, an
 * EnterInfoEvent is posted on the default EventBus and the dialog dismisses, and otherwise a toast
 * appears and the dialog stays open.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.event.EnterInfoEvent;
import com.pelbelor.fep.aphone.entity.ClassInfoEntity;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.fep.aphone.ui.normal.EditText;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

/**
 * 输入老师姓名或班号/手机号
 */
public class EnterInfoDialog extends BaseDialogFragment {

    public static final String ARG_CLASS = "CLASS";
    /**
     * The two constants are tested with different conditions below, so a value other than 0 or 1
     * gets the search check and hint but the non-search title and plain text input.
     */
    public static final String ARG_TYPE  = "TYPE"; // 类型--0-确认加入；1-搜索班级

    public static final int TYPE_CONFIRM_JOIN = 0;
    public static final int TYPE_SEARCH_CLASS = 1;

    @ViewInject(R.id.tv_title) private TextView     titleView;
    @ViewInject(R.id.et_teacher) private EditText      teacherInput;
    @ViewInject(R.id.btn_join) private Button        joinButton;
    @ViewInject(R.id.iv_close) private ImageView     closeButton;

    private Dialog          dialog;
    /**
     * Only used in confirm mode, where its teacher name is compared and its class id is posted.
     */
    private ClassInfoEntity classInfo;
    private int             type;

    public static EnterInfoDialog newInstance(ClassInfoEntity classInfo, int type) {
        EnterInfoDialog dialog = new EnterInfoDialog();
        Bundle b = new Bundle();
        b.putSerializable(ARG_CLASS, classInfo);
        b.putInt(ARG_TYPE, type);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            classInfo = (ClassInfoEntity) bundle.getSerializable(ARG_CLASS);
            // If the type is missing, or there are no arguments at all, type stays 0, which is
            // TYPE_CONFIRM_JOIN.
            type = bundle.getInt(ARG_TYPE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.dialog_enter_info);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            // Views are injected and filled only when a window exists; otherwise the dialog is
            // returned with unbound fields.
            if (window != null) {
                // Full width, with the height fitted to the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ViewUtils.inject(this, window.getDecorView());
                initComponentValue();
                initComponentEvent();
            }
        }
        return dialog;
    }

    @Override
    public void initComponentValue() {
        titleView.setText(type == TYPE_SEARCH_CLASS ? "搜索班级" : "填写信息");
        joinButton.setText(type == TYPE_CONFIRM_JOIN ? "确认加入" : "下一步");
        teacherInput.setHint(type == TYPE_CONFIRM_JOIN ? "请输入老师姓名" : "请输入老师提供的班号或者手机号");
        // Search mode gets a numeric input type, which matches the length check on digits in
        // onClick.
        teacherInput.setInputType(type == TYPE_SEARCH_CLASS ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void initComponentEvent() {
        closeButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_join:
                // Trimming makes input that contains only spaces count as empty.
                String contentTxt = teacherInput.getText().toString().trim();
                if (TextUtils.isEmpty(contentTxt)) {
                    toast("请输入内容");
                    // Clears leftover whitespace so the field shows its hint again.
                    teacherInput.setText("");
                    return;
                }
                if (type == TYPE_CONFIRM_JOIN) {
                    // An exact, case-sensitive match against the teacher name stored in the class
                    // entity; on success the event carries 1 and the class id.
                    if (contentTxt.equals(classInfo.teacher_name)) {
                        de.greenrobot.event.EventBus.getDefault().post(new EnterInfoEvent(1, classInfo.class_id));
                        dismiss();
                    } else {
                        toast("您输入的结果有误");
                    }
                } else {
                    // Only the length is checked, and 8 or 11 characters pass; for example, 10
                    // digits shows the error toast. On success the event carries 0 and the entered
                    // text.
                    if (contentTxt.length() == 8 || contentTxt.length() == 11) {
                        de.greenrobot.event.EventBus.getDefault().post(new EnterInfoEvent(0, contentTxt));
                        dismiss();
                    } else {
                        toast("您输入的班号或老师的手机号有误");
                    }
                }
                break;
        }
    }
}
