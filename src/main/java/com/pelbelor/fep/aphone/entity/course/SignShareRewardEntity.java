/*
 * Wraps the gold amount rewarded for a sign-in share.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

public class SignShareRewardEntity implements Serializable {

    public int                gold;
}
