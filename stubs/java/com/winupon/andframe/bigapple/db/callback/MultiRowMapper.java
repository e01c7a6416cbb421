// Replacement for the bigapple framework's row mapper, written from this app's callers.
package com.winupon.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/** Maps the cursor's current row; rowNum counts from 0. */
public interface MultiRowMapper<T> {
	T mapRow(Cursor cursor, int rowNum) throws SQLException;
}
