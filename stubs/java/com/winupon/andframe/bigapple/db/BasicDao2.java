// Replacement for the bigapple framework's BasicDao2, written from this app's callers.
package com.winupon.andframe.bigapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.winupon.andframe.bigapple.db.callback.MapRowMapper;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;
import com.winupon.andframe.bigapple.db.callback.SingleRowMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base DAO over DBHelper's database. Each method opens the database, works and releases it; batches
 * run in one transaction. Subclasses may do the same by hand with openSQLiteDatabase() /
 * closeSQLiteDatabase() (always paired), under their own lock.
 */
public class BasicDao2 {

	protected Lock lock = new ReentrantLock();

	public BasicDao2() {
	}

	protected SQLiteDatabase openSQLiteDatabase() {
		return DBHelper.getInstance().acquire();
	}

	protected void closeSQLiteDatabase() {
		DBHelper.getInstance().release();
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		SQLiteDatabase db = openSQLiteDatabase();
		try {
			return db.insert(table, nullColumnHack, values);
		} finally {
			closeSQLiteDatabase();
		}
	}

	public void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
		SQLiteDatabase db = openSQLiteDatabase();
		try {
			db.beginTransaction();
			try {
				for (ContentValues values : valuesList) {
					db.insert(table, nullColumnHack, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			closeSQLiteDatabase();
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = openSQLiteDatabase();
		try {
			return db.delete(table, whereClause, whereArgs);
		} finally {
			closeSQLiteDatabase();
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = openSQLiteDatabase();
		try {
			return db.update(table, values, whereClause, whereArgs);
		} finally {
			closeSQLiteDatabase();
		}
	}

	/** Runs the statement once per argument array, in one transaction. */
	public void updateBatch(String sql, List<Object[]> argsList) {
		SQLiteDatabase db = openSQLiteDatabase();
		try {
			db.beginTransaction();
			try {
				for (Object[] args : argsList) {
					db.execSQL(sql, args == null ? new Object[0] : args);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			closeSQLiteDatabase();
		}
	}

	/** Updates with valuesList.get(i) where whereArgsList.get(i), in one transaction. */
	public void updateBatch(String table, List<ContentValues> valuesList, String whereClause, List<String[]> whereArgsList) {
		SQLiteDatabase db = openSQLiteDatabase();
		try {
			db.beginTransaction();
			try {
				for (int i = 0; i < valuesList.size(); i++) {
					db.update(table, valuesList.get(i), whereClause, whereArgsList == null ? null : whereArgsList.get(i));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			closeSQLiteDatabase();
		}
	}

	public <T> List<T> query(String sql, String[] args, MultiRowMapper<T> mapper) {
		SQLiteDatabase db = openSQLiteDatabase();
		try {
			return mapRows(db.rawQuery(sql, args), mapper);
		} finally {
			closeSQLiteDatabase();
		}
	}

	public <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, MultiRowMapper<T> mapper) {
		SQLiteDatabase db = openSQLiteDatabase();
		try {
			return mapRows(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy), mapper);
		} finally {
			closeSQLiteDatabase();
		}
	}

	/** The first row mapped, or null when there is none. */
	public <T> T query(String sql, String[] args, SingleRowMapper<T> mapper) {
		SQLiteDatabase db = openSQLiteDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
		} catch (java.sql.SQLException e) {
			throw new android.database.SQLException(e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeSQLiteDatabase();
		}
	}

	/** Rows mapped to keys and values, in row order. */
	public <K, V> Map<K, V> query(String sql, String[] args, MapRowMapper<K, V> mapper) {
		SQLiteDatabase db = openSQLiteDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			Map<K, V> map = new LinkedHashMap<K, V>();
			int rowNum = 0;
			while (cursor.moveToNext()) {
				map.put(mapper.mapRowKey(cursor, rowNum), mapper.mapRowValue(cursor, rowNum));
				rowNum++;
			}
			return map;
		} catch (java.sql.SQLException e) {
			throw new android.database.SQLException(e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeSQLiteDatabase();
		}
	}

	private static <T> List<T> mapRows(Cursor cursor, MultiRowMapper<T> mapper) {
		try {
			List<T> list = new ArrayList<T>();
			int rowNum = 0;
			while (cursor.moveToNext()) {
				list.add(mapper.mapRow(cursor, rowNum++));
			}
			return list;
		} catch (java.sql.SQLException e) {
			throw new android.database.SQLException(e.getMessage(), e);
		} finally {
			cursor.close();
		}
	}
}
