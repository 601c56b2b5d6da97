/*
 * arrows holds the QArrowEntity options whose ids an answer refers to, and trunk holds the
 * question text they belong to.
 */
package com.pelbelor.fep.aphone.entity.question;

import java.io.Serializable;
import java.util.List;

/**
 * The parsed content of a question: its trunk and its options.
 */
public class QDetailEntity implements Serializable {

    public QTrunkEntity       trunk;                // 题干
    public List<QArrowEntity> arrows;               // 选项
}
