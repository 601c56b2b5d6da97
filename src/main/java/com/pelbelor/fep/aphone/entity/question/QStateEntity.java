/*
 * parentId is a String sentinel, so compare it with equals against "-1", never with ==.
 */
package com.pelbelor.fep.aphone.entity.question;

import java.io.Serializable;

/**
 * The state a question view is shown in. parentId is "-1" for a question that is not a
 * sub-question.
 */
public class QStateEntity implements Serializable {

    public String             parentId = "-1";
    public QSchema            questionSchema;
    public boolean            isLast;
}
