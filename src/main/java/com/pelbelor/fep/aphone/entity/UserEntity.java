/*
 * Holds one user's profile: identity and contact details, school, class and teacher placement, and
 * textbook settings. It also holds province, city and area codes with their names, application
 * names, birthday and age data, and a nested gold balance.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization read stored instances back after compatible
     * field changes.
     */
    private static final long serialVersionUID = 3259151408908544658L;

    public long               user_id;
    public long               avatar_id;
    public String             real_name;
    public String             nick_name;
    public String             class_name;
    public String             school_name;
    public String             exercise_name;
    public String             teacher_name;
    public String             avatar_url;
    public String             phone;
    public String             signature;
    /**
     * A new instance starts with grade_id 1, exercise_type 2 and book_type 3, while volume starts
     * at 0.
     */
    public int                grade_id        = 1;
    public int                volume;
    public int                exercise_type   = 2;
    public int                book_type       = 3;
    public String             password;
    public int                sex;
    public int                school_id;
    public int                class_id;
    public int                if_admin_user;
    public int message_id;
    public String admin_name;
    public String business_name;
    public String apply_school_name;
    public String apply_class_name;
    public String apply_teacher_name;
    public String birthday_str;
    public String code;
    public String area_code;
    public String area_name;
    public String city_code;
    public String city_name;
    public String province_code;
    public String province_name;

    public int birthday;
    public int class_no;
    public int age;
    public int requestType=0;
    public String constellation;
    /**
     * Starts as a new UserGoldEntity whose gold is 0, so userGold.gold can be read without a null
     * check unless it is reassigned to null.
     */
    public UserGoldEntity userGold=new UserGoldEntity();

}
