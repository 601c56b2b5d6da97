/*
 * Holds one textbook unit, keyed for xUtils database storage, and fills its grade and volume from
 * the current user's info when constructed.
 */
package com.pelbelor.fep.aphone.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.pelbelor.fep.aphone.OwnApplicationLike;

import java.io.Serializable;

public class BookUnitEntity implements Serializable {
	/**
	 * The caller must set unit_id; NoAutoIncrement stops the database from generating it.
	 */
	@Id
	@NoAutoIncrement
	public int                  unit_id;
	public int                  book_grade;
	public String                unit_name;
	public int                   volume;
	public int                   business_id;

	/**
	 * Dereferences getUserInfo() twice, so a null result throws here; business_id is always preset
	 * to 10.
	 */
	public BookUnitEntity(){
		book_grade = OwnApplicationLike.getUserInfo().grade_id;
		volume = OwnApplicationLike.getUserInfo().volume;
		business_id = 10;

	}


}
