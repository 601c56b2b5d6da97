/*
 * Holds only the line's score, as a float, so fractional scores keep their precision.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * One evaluated line of a PCResult.
 */
public class PCLine implements Serializable {

    public float              score;                // 得分
}
