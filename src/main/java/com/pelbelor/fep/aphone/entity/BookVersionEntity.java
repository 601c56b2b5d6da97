/*
 * Describes a textbook choice: exercise type, book type, publisher, grade and volume. It has an
 * xUtils id key, and business_id defaults to 10 on construction.
 */
package com.pelbelor.fep.aphone.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class BookVersionEntity implements Serializable{
	@Id
    private int id;
	public int                      exercise_type;
	public int                      book_type;
	public int                       publish_version; // 出版社
	public int                         grade_id;
	public int                         volume; // 上下册
	public int                         business_id;
	public BookVersionEntity(){
		business_id=10;
	}
}
