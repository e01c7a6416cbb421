// Replacement for the bigapple framework's DBHelper, written from this app's callers.
package com.winupon.andframe.bigapple.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The app's one SQLite database. Its schema is the asset file "<name>.sql": run when the database is
 * created and again on upgrade (its statements are written to be re-runnable). Statements end with ';'
 * at the end of a line; lines starting with "--" are comments.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static DBHelper instance;

	private final Context context;
	private final String name;
	private int openCount;

	private DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
		this.name = name;
	}

	/** Sets up (or replaces) the database helper; called once when the application starts. */
	public static synchronized void init(int version, String name, Context context) {
		if (instance != null) {
			instance.close();
		}
		instance = new DBHelper(context.getApplicationContext() == null ? context : context.getApplicationContext(),
				name, version);
	}

	static synchronized DBHelper getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DBHelper.init has not been called");
		}
		return instance;
	}

	/** Opens (or reuses) the database; every call is paired with release(). */
	synchronized SQLiteDatabase acquire() {
		SQLiteDatabase db = getWritableDatabase();
		openCount++;
		return db;
	}

	/** Closes the database when the last user releases it. */
	synchronized void release() {
		if (openCount > 0 && --openCount == 0) {
			close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		runSchema(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		runSchema(db);
	}

	private void runSchema(SQLiteDatabase db) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name + ".sql");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder statement = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.length() == 0 || trimmed.startsWith("--")) {
					continue;
				}
				statement.append(line).append('\n');
				if (trimmed.endsWith(";")) {
					db.execSQL(statement.toString());
					statement.setLength(0);
				}
			}
			if (statement.toString().trim().length() > 0) {
				db.execSQL(statement.toString());
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read schema asset " + name + ".sql", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
