/*
 * LessonSentenceEntity.last_yun_json carries this structure as JSON text.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Speech evaluation result: one entry per evaluated line.
 */
public class PCResult implements Serializable {

    public List<PCLine>       lines;
}
