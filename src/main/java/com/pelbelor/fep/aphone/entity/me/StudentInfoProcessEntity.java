/*
 * Four independent int flags, one per profile field; each is compared with 1 on its own, and no
 * combined state is stored.
 */
package com.pelbelor.fep.aphone.entity.me;

import java.io.Serializable;

/**
 * Which parts of the student's profile are filled in: 1 complete, anything else not.
 */
public class StudentInfoProcessEntity implements Serializable {

    public int                birthday_completed;
    public int                sex_completed;
    public int                chinese_name_completed;
    public int                english_name_completed;
}
