/*
 * Turns a bare screen number from a web page into a JumpOpEntity that has only op_type set, and
 * hands it to JumpOpHelper to perform the jump from the given activity.
 */
package com.pelbelor.fep.aphone.dao;

import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.entity.JumpOpEntity;
import com.pelbelor.fep.aphone.util.JumpOpHelper;

/**
 * Opens a native screen a web page asks for by its number alone. The numbers are the jump
 * operations of JumpOpHelper (e.g. 5 the course tab); an operation that needs an address or an id
 * is sent from the page with them (openActivity(type, json)) instead.
 */
public class ActivityOpener {

    public static void open(int activityType, TrackedActivity activity) {
        JumpOpEntity op = new JumpOpEntity();
        op.op_type = activityType;
        // false keeps the calling activity open.
        JumpOpHelper.handleJump(activity, op, false);
    }
}
