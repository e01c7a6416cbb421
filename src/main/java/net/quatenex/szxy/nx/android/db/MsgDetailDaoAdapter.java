/*
 * Keeps chat messages in msg_detail and reads them back as MsgDetail objects. Multi-row writes go
 * through one transaction under the DAO's lock, while single-row updates and deletes use
 * BasicDao2's helpers. Every read shares SELECT and MsgDetailRowMapper, which turns the 0/1
 * columns into booleans and fills contentObj by message type.
 */
package net.quatenex.szxy.nx.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.List;

import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.weixinserver.entity.MsgType;

/**
 * DAO for msg_detail, one row per message and owning account (key id, account_id). Rows read back get their
 * contentObj: the image file path for IMAGE, the voice id for VOICE, the thumbnail drawable for VIDEO.
 */
public class MsgDetailDaoAdapter extends BasicDao2 {
	/**
	 * The trailing space lets a WHERE clause be appended directly; the mapper reads exactly these
	 * columns by name.
	 */
	private static final String SELECT = "SELECT id, account_id, from_account_id, to_type, to_id, is_out, msg_type, content, "
			+ "receive_time, is_readed, is_sent, file_name, is_sending, is_atmsg FROM msg_detail ";

	/**
	 * Stores the messages in one transaction; a row with the same id and account is replaced.
	 */
	public void addDetails(MsgDetail... details) {
		// Null or empty input returns before the lock is taken.
		if (details == null || details.length == 0) {
			return;
		}
		SQLiteDatabase sd = null;
		try {
			// The lock is taken before the database opens, and the finally block ends the
			// transaction, closes the database and unlocks, in that order.
			lock.lock();
			sd = openSQLiteDatabase();
			sd.beginTransaction();
			for (MsgDetail detail : details) {
				// CONFLICT_REPLACE drops the old row and writes the new one, so a stored message
				// is overwritten wholly by the new values, read and sent flags included.
				sd.insertWithOnConflict(MsgDetail.TABLE_NAME, null, detail.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			}
			// If any insert throws, this is skipped and endTransaction rolls back every row; the
			// error is only logged, so callers are not told.
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (sd != null) {
				sd.endTransaction();
			}
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

	/** The message with this id, or null. */
	public MsgDetail getMsgDetail(String id) {
		// The query matches id alone, across accounts; if several accounts hold the id, the query
		// does not fix which row comes back.
		List<MsgDetail> list = query(SELECT + "WHERE id=?", new String[] { id }, new MsgDetailRowMapper());
		return list.isEmpty() ? null : list.get(0);
	}

	/** The account's conversation with toId, oldest first. */
	public List<MsgDetail> getMsgDetails(String accountId, int toType, String toId) {
		// toType is passed as text, and rows sort by receive_time.
		return query(SELECT + "WHERE account_id=? AND to_type=? AND to_id=? ORDER BY receive_time", new String[] {
				accountId, String.valueOf(toType), toId }, new MsgDetailRowMapper());
	}

	public List<MsgDetail> getMsgDetailsByAccountId(String accountId) {
		return query(SELECT + "WHERE account_id=? ORDER BY receive_time", new String[] { accountId }, new MsgDetailRowMapper());
	}

	/**
	 * Like the other id-only updates and removeMsg, this changes the row for every account that
	 * holds the id.
	 */
	public void modifyMsgReaded(String id) {
		ContentValues values = new ContentValues();
		values.put(MsgDetail.IS_READED, 1);
		update(MsgDetail.TABLE_NAME, values, "id=?", new String[] { id });
	}

	/**
	 * Marks the conversation read, except voice messages, which stay unread until played.
	 */
	public void modifyMsgReadedOfAllImageOrTextMsgs(String accountId, int toType, String toId) {
		ContentValues values = new ContentValues();
		values.put(MsgDetail.IS_READED, 1);
		// Voice messages are left out by comparing msg_type with VOICE's value.
		update(MsgDetail.TABLE_NAME, values, "account_id=? AND to_type=? AND to_id=? AND msg_type<>?", new String[] {
				accountId, String.valueOf(toType), toId, String.valueOf(MsgType.VOICE.getValue()) });
	}

	public void modifyMsgSending(String id, boolean isSending) {
		ContentValues values = new ContentValues();
		values.put(MsgDetail.IS_SENDING, isSending ? 1 : 0);
		update(MsgDetail.TABLE_NAME, values, "id=?", new String[] { id });
	}

	public void modifyMsgSent(String id) {
		ContentValues values = new ContentValues();
		values.put(MsgDetail.IS_SENT, 1);
		update(MsgDetail.TABLE_NAME, values, "id=?", new String[] { id });
	}

	public void removeMsg(String id) {
		delete(MsgDetail.TABLE_NAME, "id=?", new String[] { id });
	}

	/**
	 * Removes one conversation of one account; the same toId under another toType is kept.
	 */
	public void removeMsgsByToIdAndAccountId(String accountId, int toType, String toId) {
		delete(MsgDetail.TABLE_NAME, "account_id=? AND to_type=? AND to_id=?", new String[] { accountId,
				String.valueOf(toType), toId });
	}

	/**
	 * Deletes every message the account holds, in all its conversations.
	 */
	public void removeAllMsgDetailByAccountId(String accountId) {
		delete(MsgDetail.TABLE_NAME, "account_id=?", new String[] { accountId });
	}

	private static class MsgDetailRowMapper implements MultiRowMapper<MsgDetail> {
		@Override
		public MsgDetail mapRow(Cursor cursor, int rowNum) throws SQLException {
			MsgDetail detail = new MsgDetail();
			detail.setId(cursor.getString(cursor.getColumnIndex(MsgDetail.ID)));
			detail.setAccountId(cursor.getString(cursor.getColumnIndex(MsgDetail.ACCOUNT_ID)));
			detail.setFromAccountId(cursor.getString(cursor.getColumnIndex(MsgDetail.FROM_ACCOUNT_ID)));
			detail.setToType(cursor.getInt(cursor.getColumnIndex(MsgDetail.TO_TYPE)));
			detail.setToId(cursor.getString(cursor.getColumnIndex(MsgDetail.TO_ID)));
			// Only 1 reads as true; 0 or any other value is false.
			detail.setOut(cursor.getInt(cursor.getColumnIndex(MsgDetail.IS_OUT)) == 1);
			detail.setMsgType(cursor.getInt(cursor.getColumnIndex(MsgDetail.MSG_TYPE)));
			detail.setContent(cursor.getString(cursor.getColumnIndex(MsgDetail.CONTENT)));
			// Written by MsgDetail.toContentValues with DateUtils.date2String, to the millisecond.
			detail.setReceiveTime(DateUtils.string2Date(cursor.getString(cursor.getColumnIndex(MsgDetail.RECEIVE_TIME)),
					"yyyy-MM-dd HH:mm:ss.SSS"));
			detail.setReaded(cursor.getInt(cursor.getColumnIndex(MsgDetail.IS_READED)) == 1);
			detail.setSent(cursor.getInt(cursor.getColumnIndex(MsgDetail.IS_SENT)) == 1);
			detail.setFileName(cursor.getString(cursor.getColumnIndex(MsgDetail.FILE_NAME)));
			detail.setSending(cursor.getInt(cursor.getColumnIndex(MsgDetail.IS_SENDING)) == 1);
			detail.setAtmsg(cursor.getInt(cursor.getColumnIndex(MsgDetail.IS_ATMSG)) == 1);

			// Text and any other type leave contentObj null.
			if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
				detail.setContentObj(FileUtils.getDrawableFileName(detail.getContent()));
			} else if (detail.getMsgType() == MsgType.VOICE.getValue()) {
				detail.setContentObj(detail.getContent());
			} else if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
				detail.setContentObj(FileUtils.getDrawable(detail.getId()));
			}
			return detail;
		}
	}
}
