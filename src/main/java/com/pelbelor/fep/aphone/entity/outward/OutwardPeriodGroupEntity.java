/*
 * period_id lets a reply be matched to the period it was requested for when several are loading.
 */
package com.pelbelor.fep.aphone.entity.outward;

import java.io.Serializable;

/**
 * One question group of a period; the reply is tagged with the period it was asked for.
 */
public class OutwardPeriodGroupEntity implements Serializable {

    public int                period_id;
}
