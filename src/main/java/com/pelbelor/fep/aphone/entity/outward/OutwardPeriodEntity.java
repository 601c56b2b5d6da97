package com.pelbelor.fep.aphone.entity.outward;

import java.io.Serializable;

/**
 * One period of an extension lesson. No field is read in the code yet.
 */
public class OutwardPeriodEntity implements Serializable {
}
