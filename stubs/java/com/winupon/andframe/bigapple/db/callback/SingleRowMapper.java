// Replacement for the bigapple framework's row mapper, written from this app's callers.
package com.winupon.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/** Maps the first row of a query. */
public interface SingleRowMapper<T> {
	T mapRow(Cursor cursor) throws SQLException;
}
