/*
 * Shows the user's messages as three ViewPager pages, one for each message type, under a row of
 * three tab labels. Tapping a tab moves the pager, and the pager's page change then recolours the
 * tabs, so both ways of switching pages pass through selectTab. The tabs array is built in
 * initComponentValue and must exist before selectTab runs. openMessage sends a tapped message
 * either to MsgDetailActivity or to JumpOpHelper.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.fep.aphone.fragment.me.MessagePKFragment;
import com.pelbelor.fep.aphone.util.JumpOpHelper;
import com.pelbelor.qlyy.aphone.R;

/**
 * 我的消息: one MessagePKFragment page for each message type (5 = PK消息, 6 = 评论, 12 = 赞), picked by
 * the tab row above them. The pages call openMessage when a row is tapped.
 */
public class MessageMainActivity extends TrackedActivity {

    /**
     * The message type of each page, in tab order.
     */
    private static final int[] MESSAGE_TYPES = {5, 6, 12};

    @ViewInject(R.id.tv_back)
    private TextView backButton;
    @ViewInject(R.id.tv_tab_pk)
    private TextView pkTab;
    @ViewInject(R.id.tv_tab_comment)
    private TextView commentTab;
    @ViewInject(R.id.tv_tab_praise)
    private TextView praiseTab;
    @ViewInject(R.id.vp_message)
    private ViewPager viewPager;

    /**
     * Indexed the same way as MESSAGE_TYPES and the pager pages: 0 PK, 1 comment, 2 praise.
     */
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_message_main_activity);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        pkTab.setOnClickListener(this);
        commentTab.setOnClickListener(this);
        praiseTab.setOnClickListener(this);
        // Swipes and setCurrentItem calls both arrive here, so the highlighted tab always follows
        // the page actually shown.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    @Override
    public void initComponentValue() {
        tabs = new TextView[]{pkTab, commentTab, praiseTab};
        // With a limit of 2 and three pages, every page stays alive once created, so switching
        // tabs does not rebuild a page's list.
        viewPager.setOffscreenPageLimit(MESSAGE_TYPES.length - 1);
        // FragmentPagerAdapter calls getItem only for a position the fragment manager does not
        // already hold, so each message type gets one MessagePKFragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MessagePKFragment.newInstance(MESSAGE_TYPES[position]);
            }

            @Override
            public int getCount() {
                return MESSAGE_TYPES.length;
            }
        });
        // No page-selected callback fires for the first page, so the first tab is coloured here by
        // hand.
        selectTab(0);
    }

    /**
     * Paints the tab at position orange and every other tab in the plain text colour; e.g.
     * position 1 gives grey, orange, grey.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.theme_orange : R.color.black_text_color3));
        }
    }

    /**
     * Opens a tapped message: a message without a jump shows its whole text in MsgDetailActivity;
     * one with a jump goes where its jump_op points (op_type 13 is the detail page as well).
     */
    public void openMessage(Activity activity, MessageEn message) {
        // An empty or null jump_op counts as "no jump", so the message opens in MsgDetailActivity
        // with its full text.
        if (TextUtils.isEmpty(message.jump_op)) {
            MsgDetailActivity.start(activity, message);
        } else {
            JumpOpHelper.handleMessageJump(activity, message, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            // Tab ids map to page indexes 0, 1 and 2; the page listener then does the recolouring.
            case R.id.tv_tab_pk:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_tab_comment:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_tab_praise:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }
}
