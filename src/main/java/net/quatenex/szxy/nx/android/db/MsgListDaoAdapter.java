/*
 * Keeps each account's conversation list in the msg_list table, where a row is identified by the
 * triple of to_id, account_id and to_type. The two add methods look for that triple before
 * inserting, so repeating a call leaves a single row. The update and delete methods match the same
 * triple through inherited helpers. getMsgLists builds the displayed list by joining msg_list with
 * msg_detail for unread counts and previews, and with etoh_user or msg_group for names. Methods
 * that open the database themselves do so between lock.lock() and lock.unlock(), and close it in
 * finally.
 */
package net.quatenex.szxy.nx.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.entity.EtohUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.entity.MsgGroup;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

public class MsgListDaoAdapter extends BasicDao2
{
    
    /**
     * Inserts each entry whose triple is not stored yet and skips the rest, all in one
     * transaction. If any query or insert throws, setTransactionSuccessful is never reached, so
     * endTransaction rolls back the whole batch and the error is only logged. A null or empty list
     * returns before the lock is taken.
     */
    public void addMsgListIfNotExistsBatch(List<MsgList> msgLists)
    {
        if(Validators.isEmpty(msgLists))
        {
            return;
        }
        
        SQLiteDatabase sd = null;
        try
        {
            lock.lock();
            
            sd = openSQLiteDatabase();
            
            sd.beginTransaction();
            for(MsgList msgList : msgLists)
            {
                // The query runs inside the same transaction, so it sees rows inserted earlier in
                // this loop; two entries with the same triple in one batch give a single row.
                Cursor cursor = sd.query("msg_list", MsgList.getAllColumns(), "to_id=? AND account_id=? AND to_type=?", new String[] {
                        msgList.getToId(), msgList.getAccountId(), String.valueOf(msgList.getToType()) }, null, null, null);
                if(cursor.moveToNext())
                {
                    cursor.close();
                    continue;
                    
                }
                else
                {
                    cursor.close();
                    sd.insert("msg_list", null, msgList.toContentValues());
                }
            }
            
            sd.setTransactionSuccessful();
            
        }
        catch(Exception e)
        {
            LogUtils.error(e);
        }
        finally
        {
            sd.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }
    }
    
    /**
     * Single-entry form of the batch method. added becomes true only after the insert call, so the
     * result is false for null input, for an existing row, and when an exception is thrown before
     * the insert, which also rolls the transaction back.
     */
    public boolean addMsgListIfNotExists(MsgList msgList)
    {
        if(msgList == null)
        {
            return false;
        }
        
        SQLiteDatabase sd = null;
        boolean added = false;
        try
        {
            lock.lock();
            
            sd = openSQLiteDatabase();
            
            sd.beginTransaction();
            Cursor cursor = sd.query("msg_list", MsgList.getAllColumns(), "to_id=? AND account_id=? AND to_type=?", new String[] {
                    msgList.getToId(), msgList.getAccountId(), String.valueOf(msgList.getToType()) }, null, null, null);
            if(cursor.moveToNext())
            {
                cursor.close();
            }
            else
            {
                cursor.close();
                sd.insert("msg_list", null, msgList.toContentValues());
                added = true;
            }
            
            sd.setTransactionSuccessful();
            
        }
        catch(Exception e)
        {
            LogUtils.error(e);
        }
        finally
        {
            sd.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }
        return added;
    }
    
    /**
     * Returns the entries of accountId with the newest modify_time first, each with its unread
     * count, a display name and a last-message preview. An exception is logged and the list built
     * so far is returned, so callers may get entries lacking names or previews, or an empty list.
     */
    public List<MsgList> getMsgLists(String accountId)
    {
        List<MsgList> msgLists = new ArrayList<MsgList>();
        
        SQLiteDatabase sd = null;
        try
        {
            lock.lock();
            
            sd = openSQLiteDatabase();
            
            // The correlated subquery counts msg_detail rows of the same account, type and target
            // with is_readed=0, so a conversation with 3 unread messages gets unreaded_num 3 and
            // one with none gets 0.
            String sql = "SELECT to_id, to_type, account_id, modify_time, contact_modify_time,  "
                    + "(SELECT count(1) FROM msg_detail d WHERE d.account_id=m.account_id AND d.to_type=m.to_type AND d.to_id=m.to_id AND d.is_readed=0) unreaded_num "
                    + "FROM msg_list m WHERE account_id=? ORDER BY modify_time desc";
            
            Cursor cursor = sd.rawQuery(sql, new String[] { accountId });
            
            while(cursor.moveToNext())
            {
                MsgList msgList = new MsgList();
                
                msgList.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                msgList.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                msgList.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                msgList.setModifyTime(DateUtils.string2DateTime((cursor.getString(cursor.getColumnIndex("modify_time")))));
                msgList.setContactModifyTime(DateUtils.string2DateTime((cursor.getString(cursor.getColumnIndex("contact_modify_time")))));
                
                msgList.setUnreadedNum(cursor.getInt(cursor.getColumnIndex("unreaded_num")));
                
                msgLists.add(msgList);
            }
            
            cursor.close();
            
            // Names and previews are filled in a second pass after the first cursor is closed. A
            // USER entry reads etoh_user by account_id and a GROUP entry reads msg_group by id;
            // other types, or a missing row, leave the name unset.
            for(MsgList msgList : msgLists)
            {
                
                if(ToType.USER == ToType.valueOf(msgList.getToType()))
                {
                    cursor = sd.query("etoh_user", EtohUser.getAllColumns(), "account_id=?", new String[] { msgList.getToId() }, null, null, null);
                    
                    if(cursor.moveToNext())
                    {
                        msgList.setName(cursor.getString(cursor.getColumnIndex("name")));
                    }
                    
                    cursor.close();
                    
                }
                else if(ToType.GROUP == ToType.valueOf(msgList.getToType()))
                {
                    cursor = sd.query("msg_group", MsgGroup.getAllColumns(), "id=?", new String[] { msgList.getToId() }, null, null, null);
                    
                    if(cursor.moveToNext())
                    {
                        msgList.setName(cursor.getString(cursor.getColumnIndex("name")));
                    }
                    
                    cursor.close();
                }
                
                // 设置最后一条信息
                Cursor atCursor = sd.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? AND to_type=? AND to_id=? AND msg_type=" + MsgType.TEXT.getValue()
                        + " AND is_atmsg=1 AND is_readed=0", new String[] { accountId, String.valueOf(msgList.getToType()), msgList.getToId() }, null, null,
                        "receive_time desc", "0,1");
                
                // An unread TEXT message flagged is_atmsg takes priority: the newest by
                // receive_time (limit "0,1" means offset 0, one row) becomes the preview and the
                // entry is marked as an at-message.
                if(atCursor.moveToNext())
                {
                    
                    msgList.setLastMsg(atCursor.getString(atCursor.getColumnIndex("content")));
                    msgList.setAtmsg(true);
                    
                }
                else
                {
                    
                    // Without such a message, the newest message of the conversation is used
                    // whether read or not.
                    Cursor lastCursor = sd.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? AND to_type=? AND to_id=?", new String[] { accountId,
                            String.valueOf(msgList.getToType()), msgList.getToId() }, null, null, "receive_time desc", "0,1");
                    
                    if(lastCursor.moveToNext())
                    {
                        
                        // Voice, image, video, homework and shared-homework messages show a fixed
                        // bracketed label instead of their content. TEXT, OPENMUZZLE and
                        // CLOSEMUZZLE show the stored content. Any other type, or a conversation
                        // with no messages, leaves lastMsg unset.
                        MsgType type = MsgType.valueOf(lastCursor.getInt(lastCursor.getColumnIndex("msg_type")));
                        if(MsgType.VOICE == type)
                        {
                            msgList.setLastMsg("[语音]");
                        }
                        else if(MsgType.IMAGE == type)
                        {
                            msgList.setLastMsg("[图片]");
                        }
                        else if(MsgType.VIDEO == type)
                        {
                            msgList.setLastMsg("[视频]");
                        }
                        else if(MsgType.HOMEWORK == type)
                        {
                            msgList.setLastMsg("[家庭作业]");
                        }
                        else if(MsgType.SHAREDHOMEWORK == type)
                        {
                            msgList.setLastMsg("[分享的作业]");
                        }
                        
                        if(MsgType.TEXT == type 
                                || MsgType.OPENMUZZLE == type
                                || MsgType.CLOSEMUZZLE == type)
                        {
                            
                            msgList.setLastMsg(lastCursor.getString(lastCursor.getColumnIndex("content")));
                        }
                    }
                    lastCursor.close();
                }
                
                atCursor.close();
                cursor.close();
            }
            
        }
        catch(Exception e)
        {
            LogUtils.error(e);
            
        }
        finally
        {
            closeSQLiteDatabase();
            lock.unlock();
        }
        
        return msgLists;
    }
    
    /**
     * modify_time sets the entry's position in getMsgLists; the Date is stored as the string
     * DateUtils produces and is parsed back there with string2DateTime. If no row matches, nothing
     * changes.
     */
    public void modifyModifyTime(String toId, int toType, String accountId, Date modifyTime)
    {
        ContentValues values = new ContentValues();
        values.put("modify_time", DateUtils.date2StringBySecond(modifyTime));
        update("msg_list", values, "to_id=? AND to_type=? AND account_id=?", new String[] { toId, String.valueOf(toType), accountId });
        
    }
    
    /**
     * Removes only the msg_list row of this triple; the conversation's msg_detail messages stay,
     * and a missing row is ignored.
     */
    public void removeMsgListIfExists(String toId, int toType, String accountId)
    {
        delete("msg_list", "to_id=? AND to_type=? AND account_id=?", new String[] { toId, String.valueOf(toType), accountId });
    }
    
    /**
     * Removes every entry of the account, whatever its type or target.
     */
    public void removeAllMsgListByAcccountId(String accountId)
    {
        delete("msg_list", "account_id=? ", new String[] { accountId });
    }
}
