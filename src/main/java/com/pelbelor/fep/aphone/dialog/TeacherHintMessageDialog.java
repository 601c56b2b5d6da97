/*
 * A full-width, centered dialog that shows a list of HomeworkTeacherCommentEntity items and a
 * separate text message, each with its own heading hidden when empty. newInstance stores both in
 * the fragment arguments, onCreate reads them back, and onCreateDialog builds the Dialog once and
 * fills the views. The lifecycle overrides wind down the shared AudioPlayer singleton: pause in
 * onPause, stop in onStop, and release on both dismiss and destroy.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.adapter.HomeworkCommentAdapter;
import com.pelbelor.fep.aphone.entity.HomeworkTeacherCommentEntity;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;

import zhl.common.base.BaseDialogFragment;
import zhl.common.utils.DensityHelper;

public class TeacherHintMessageDialog extends BaseDialogFragment {
    @ViewInject(R.id.iv_close)
    ImageView closeView;
    
    @ViewInject(R.id.tv_message_title)
    TextView titleView;
    
    @ViewInject(R.id.tv_message)
    TextView messageView;
    
    @ViewInject(R.id.rv_leave_msg)
    RecyclerView leaveMsgList;
    
    @ViewInject(R.id.tv_leave_msg)
    TextView leaveMsgTitle;
    
    private Dialog dialog;
    private ArrayList<HomeworkTeacherCommentEntity> leaveMessages;
    private String message;
    
    /**
     * Bundle key for the comment list, read into leaveMessages, while leaveMsgKey holds the plain
     * message string; each key must stay paired with its own value.
     */
    private static String teacherMsgKey = "key_teacher_msg";
    private static String leaveMsgKey = "key_teacher_leave_msg";
    private HomeworkCommentAdapter adapter;
    
    public static TeacherHintMessageDialog newInstance(ArrayList<HomeworkTeacherCommentEntity> teacherMessages, String leaveMessage) {
        Bundle args = new Bundle();
        args.putSerializable(teacherMsgKey, teacherMessages);
        args.putString(leaveMsgKey, leaveMessage);
        TeacherHintMessageDialog fragment = new TeacherHintMessageDialog();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast: the Serializable must be the ArrayList put in by newInstance.
            leaveMessages = (ArrayList<HomeworkTeacherCommentEntity>) getArguments().getSerializable(teacherMsgKey);
            message = getArguments().getString(leaveMsgKey);
        }
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.dialog_teacher_message);
            // Only the close icon shuts it; outside taps are ignored.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().width = DensityHelper.getScreenWidth(getActivity());
            ViewUtils.inject(this, dialog.getWindow().getDecorView());
            initComponentEvent();
            initComponentValue();
        }
        return dialog;
    }
    
    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        closeView.setOnClickListener(this);
    }
    
    @Override
    public void initComponentValue() {
        super.initComponentValue();
        // A null or empty list hides the list heading, and the RecyclerView gets no adapter.
        if (leaveMessages != null && leaveMessages.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            leaveMsgList.setLayoutManager(layoutManager);
            adapter = new HomeworkCommentAdapter(getActivity(), leaveMessages);
            leaveMsgList.setAdapter(adapter);
            leaveMsgTitle.setVisibility(View.VISIBLE);
        } else {
            leaveMsgTitle.setVisibility(View.GONE);
        }
        
        // TextUtils.isEmpty treats null and "" alike, and either one hides both the message
        // heading and its text.
        if (!TextUtils.isEmpty(message)) {
            titleView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback while the dialog is not in the foreground; stop follows in onStop.
        AudioPlayer.getInstance().pause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        AudioPlayer.getInstance().stop();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        // Release runs on dismiss and again in onDestroy, so the player is freed whichever path
        // ends the dialog.
        AudioPlayer.getInstance().release();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance().release();
    }
    
    
}
