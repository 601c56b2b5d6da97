/*
 * Shows one message's time and full content. It is reached through start, which puts the MessageEn
 * into the Intent. initComponentValue reads the message back and fills the two text views, and the
 * back button closes the screen.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.qlyy.aphone.R;

/**
 * 消息详情: the whole text of one message and its time.
 */
public class MsgDetailActivity extends TrackedActivity {

    /**
     * Shared by start and initComponentValue. The message travels as a Serializable extra.
     */
    public static final String MESSAGE_KEY = "MESSAGE";

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_msg_time)
    private TextView timeView;
    @ViewInject(R.id.tv_msg_content)
    private TextView contentView;

    /**
     * Holds the copy deserialised from the Intent, not the caller's object.
     */
    private MessageEn message;

    /**
     * The message goes under MESSAGE_KEY; initComponentValue reads it back.
     */
    public static void start(Context context, MessageEn message) {
        Intent intent = new Intent(context, MsgDetailActivity.class);
        intent.putExtra(MESSAGE_KEY, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_msg_detail_activity);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        // Relies on start having put a MessageEn under MESSAGE_KEY.
        message = (MessageEn) getIntent().getSerializableExtra(MESSAGE_KEY);
        timeView.setText(message.add_time_str);
        contentView.setText(message.content);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired, so every other id falls through to default.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
