/*
 * Wraps a single integer count used as a statistic.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

public class CountEntity implements Serializable {

    public int                count;                  // 统计

}
