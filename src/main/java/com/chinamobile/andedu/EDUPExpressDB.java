/*
 * Keeps a local queue of text rows in one SQLite table, each stored in the form
 * EDUPExpressAESUtils.encrypt produces and turned back with decrypt on read.
 * insertEDUPExpressTable appends a batch in one transaction, getEDUPExpressTable reads rows back
 * in RECNO order, and deleteEDUPExpressTable empties the table. The public data methods are
 * synchronized on the helper instance. The insert and delete methods close the database before
 * returning.
 */
package com.chinamobile.andedu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class EDUPExpressDB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "edupexpress.db";
    public static final int DATABASE_VERSION = 1;

    public static final String CREATE_TABLE = "CREATE table IF NOT EXISTS ";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    public interface Table {
        String TABLE_NAME = "edupexpresstable";
        String RECNO = "RECNO";
        String CONTENT = "CONTENT";
        /**
         * RECNO autoincrements, so it grows in insertion order, and reads sort on it to return the
         * oldest rows first.
         */
        String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS " + TABLE_NAME
                + "(" + RECNO + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + CONTENT + " TEXT" +");";
        String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public EDUPExpressDB(Context context) {
        super(context, DATABASE_NAME,null,DATABASE_VERSION);
    }
    public EDUPExpressDB(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    public EDUPExpressDB(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version,
                        DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this when the database file is first created; IF NOT EXISTS keeps
        // a repeat call from failing.
        db.execSQL(Table.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating discards every queued row whenever DATABASE_VERSION rises above
        // the version stored in the file.
        db.execSQL(Table.DROP_TABLE_SQL);
        onCreate(db);
    }


    /**
     * A null where clause deletes every row, and delete then returns how many went, e.g. 3 for a
     * queue of three rows.
     */
    public synchronized int deleteEDUPExpressTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = 0;
        result = db.delete(Table.TABLE_NAME, null, null);
        db.close();
        return result;
    }

    /**
     * All rows go in one transaction and are committed together or not at all. Returns 1 once
     * committed and 0 if an exception was thrown. An empty list commits nothing and still returns
     * 1. Each row is stored encoded by EDUPExpressAESUtils, as getEDUPExpressTable decodes it.
     */
    public synchronized int insertEDUPExpressTable(ArrayList<String> operArray) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = 0;

        try {
            db.beginTransaction();
            // If any step in the loop throws, the loop stops, endTransaction rolls back every row
            // added so far, and result stays 0.
            for (int i = 0; i < operArray.size(); i++) {
                ContentValues values = new ContentValues();
                String content = EDUPExpressAESUtils.encrypt(operArray.get(i));
                values.put(Table.CONTENT, content);
                db.insert(Table.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;
    }

    /**
     * Rows come back in ascending RECNO order. The query is DISTINCT on CONTENT, so two rows with
     * identical stored text yield a single entry.
     */
    public synchronized ArrayList<String> getEDUPExpressTable() {
        ArrayList<String> operArray = new ArrayList<String>();
        Cursor cur = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{Table.CONTENT};
        cur = db.query(true
                , Table.TABLE_NAME, columns
                , null
                , null
                , null
                , null, Table.RECNO, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                try {
                    String content = cur.getString(cur.getColumnIndex(Table.CONTENT));
                    // A row that fails to decode is logged and skipped, so the list can be shorter
                    // than the table.
                    operArray.add(EDUPExpressAESUtils.decrypt(content));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (cur != null)
            cur.close();
        return operArray;
    }
}
