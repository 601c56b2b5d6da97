package com.pelbelor.fep.aphone.entity.dubbing;

import java.io.Serializable;

/**
 * One comment on a dubbing. No field is read in the code yet.
 */
public class DubCommentEntity implements Serializable {
}
