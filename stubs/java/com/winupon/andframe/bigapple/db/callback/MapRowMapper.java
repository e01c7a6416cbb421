// Replacement for the bigapple framework's row mapper, written from this app's callers.
package com.winupon.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/** Maps each row to a key and a value of a map; rowNum counts from 0. */
public interface MapRowMapper<K, V> {
	K mapRowKey(Cursor cursor, int rowNum) throws SQLException;

	V mapRowValue(Cursor cursor, int rowNum) throws SQLException;
}
