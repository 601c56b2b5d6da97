package com.pelbelor.fep.aphone.entity.dubbing;

import java.io.Serializable;

/**
 * A user's dubbing record. No field is read in the code yet.
 */
public class UserDubEntity implements Serializable {
}
