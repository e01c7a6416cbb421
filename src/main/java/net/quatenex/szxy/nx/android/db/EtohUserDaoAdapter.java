/*
 * Keeps user records in the etoh_user table, keyed by account_id. Each method builds a quoted IN
 * list from the given ids with DatabaseUtils.sqlEscapeString. It then takes the inherited lock,
 * opens the database with openSQLiteDatabase, and in finally calls closeSQLiteDatabase and
 * unlocks. The writer inserts or updates a batch inside one transaction. The readers return the
 * matching rows as a map, a list or a set of ids; on any failure they log it and return whatever
 * was collected so far.
 */
package net.quatenex.szxy.nx.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.winupon.andframe.bigapple.db.BasicDao2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

public class EtohUserDaoAdapter extends BasicDao2 {
    /**
     * Rows that already exist get only ext_info, name, head_icon_url and a fresh update_time, so
     * stored fields such as username or is_friend are kept. Ids with no row are inserted in full
     * from toContentValues.
     */
    public void addOrModifyEtohUsers(EtohUser... etohUsers) {
        if (etohUsers == null || etohUsers.length == 0) {
            return;
        }
    
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = openSQLiteDatabase();
            db.beginTransaction();
    
            // If two users share an account id, the later one in the array wins, because put
            // replaces the earlier entry. For example, two users with id "7" leave only the
            // second, and only one row is written.
            Map<String, EtohUser> map = new HashMap<String, EtohUser>();
            StringBuilder sb = new StringBuilder("(");
            for (EtohUser etohUser : etohUsers) {
                map.put(etohUser.getAccountId(), etohUser);
                // sqlEscapeString wraps the value in single quotes and doubles any quote inside
                // it, so O'Neil becomes 'O''Neil'. String.valueOf turns a null id into the text
                // "null".
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(etohUser.getAccountId()))).append(",");
            }
            // The array is known to be non-empty here, so there is always a trailing comma to
            // drop. For example, ids a and b give ('a','b').
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
    
            Cursor cursor = db.query("etoh_user", EtohUser.getAllColumns(), "account_id IN" + sb.toString(), null, null, null,
                    null);
            while (cursor.moveToNext()) {
                String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
                // Removing each matched id leaves in the map only the accounts that have no row
                // yet, and the loop below inserts those.
                EtohUser temp = map.remove(accountId);
    
                ContentValues contentValues = new ContentValues();
                contentValues.put("ext_info", temp.getExtInfo());
                contentValues.put("name", temp.getName());
                // The update time is written as text at second precision, in the format that
                // string2DateTime parses back in the readers.
                contentValues.put("update_time", DateUtils.date2StringBySecond(new Date()));
                contentValues.put("head_icon_url", temp.getHeadIconUrl());
                db.update("etoh_user", contentValues, "account_id=?", new String[] { accountId });
            }
    
            for (EtohUser temp : map.values()) {
                db.insert("etoh_user", null, temp.toContentValues());
            }
            cursor.close();
    
            // Without this call, endTransaction rolls back every update and insert. There is no
            // catch, so an exception undoes the whole batch and reaches the caller after the
            // cleanup in finally.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * A null or empty argument returns a new empty map without taking the lock. Ids with no row
     * are simply absent from the result.
     */
    public Map<String, EtohUser> getEtohUsers(String... accountIds) {
        if (accountIds == null || accountIds.length == 0) {
            return new HashMap<String, EtohUser>();
        }

        StringBuilder sb = new StringBuilder("(");
        for (String accountId : accountIds) {
            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(accountId))).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");

        Map<String, EtohUser> etohUserMap = new HashMap<String, EtohUser>();

        try {
            lock.lock();

            SQLiteDatabase db = openSQLiteDatabase();
            Cursor cursor = db.query("etoh_user", EtohUser.getAllColumns(), "account_id IN" + sb.toString(), null, null, null,
                    null);
            while (cursor.moveToNext()) {
                EtohUser etohUser = new EtohUser();
                etohUser.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                etohUser.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                etohUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                // is_friend is stored as an integer, and only the value 1 reads as true.
                etohUser.setFriend(cursor.getInt(cursor.getColumnIndex("is_friend")) == 1);
                etohUser.setName(cursor.getString(cursor.getColumnIndex("name")));
                etohUser.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
                etohUser.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                // update_time is parsed with the app's own DateUtils, not the wpcf one that
                // ColumnDaoAdapter uses.
                etohUser.setUpdateTime(net.quatenex.szxy.nx.android.util.DateUtils.string2DateTime(cursor.getString(cursor
                        .getColumnIndex("update_time"))));
                etohUser.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));
                etohUserMap.put(etohUser.getAccountId(), etohUser);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return etohUserMap;
    }

    /**
     * Uses the same query and row mapping as getEtohUsers but collects rows into a list. The query
     * has no ORDER BY, so the list order need not follow the argument order.
     */
    public List<EtohUser> getEtohUserList(String... accountIds) {
        if (accountIds == null || accountIds.length == 0) {
            return new ArrayList<EtohUser>();
        }

        StringBuilder sb = new StringBuilder("(");
        for (String accountId : accountIds) {
            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(accountId))).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");

        List<EtohUser> etohUserList = new ArrayList<EtohUser>();

        try {
            lock.lock();

            SQLiteDatabase db = openSQLiteDatabase();
            Cursor cursor = db.query("etoh_user", EtohUser.getAllColumns(), "account_id IN" + sb.toString(), null, null, null,
                    null);
            while (cursor.moveToNext()) {
                EtohUser etohUser = new EtohUser();
                etohUser.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                etohUser.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                etohUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                etohUser.setFriend(cursor.getInt(cursor.getColumnIndex("is_friend")) == 1);
                etohUser.setName(cursor.getString(cursor.getColumnIndex("name")));
                etohUser.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
                etohUser.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                etohUser.setUpdateTime(net.quatenex.szxy.nx.android.util.DateUtils.string2DateTime(cursor.getString(cursor
                        .getColumnIndex("update_time"))));
                etohUser.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));
                etohUserList.add(etohUser);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return etohUserList;
    }

    /**
     * This method has no empty-argument check. An empty array leaves a clause that is not a valid
     * IN list; the query fails inside the try, and the error is logged with an empty set returned.
     */
    public Set<String> getExistAccountIds(String... accountIds) {
        StringBuilder sb = new StringBuilder("(");
        for (String accountId : accountIds) {
            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(accountId))).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");

        Set<String> existAccountIds = new HashSet<String>();

        try {
            lock.lock();

            SQLiteDatabase db = openSQLiteDatabase();
            // Only account_id is selected, because only the ids are needed.
            Cursor cursor = db.query("etoh_user", new String[] { "account_id" }, "account_id IN" + sb.toString(), null, null,
                    null, null);
            while (cursor.moveToNext()) {
                existAccountIds.add(cursor.getString(cursor.getColumnIndex("account_id")));
            }
            cursor.close();

        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return existAccountIds;
    }
}
