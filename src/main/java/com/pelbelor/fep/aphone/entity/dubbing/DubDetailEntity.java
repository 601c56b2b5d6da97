package com.pelbelor.fep.aphone.entity.dubbing;

import java.io.Serializable;

/**
 * The dubbing ranking of a material. No field is read in the code yet.
 */
public class DubDetailEntity implements Serializable {
}
