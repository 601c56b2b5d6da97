package com.pelbelor.fep.aphone.entity.me;

import java.io.Serializable;

/**
 * Membership info of the partner membership. No field is read in the code yet.
 */
public class MiGuMemberInfo implements Serializable {
}
