/*
 * Stores chat groups in msg_group and looks them up by id or member hash. Saves go through
 * addOrModifyGroupBatch, which under the DAO's lock tries an update per group and inserts only
 * when no row matched, all in one transaction; reads share SELECT and MsgGroupRowMapper.
 */
package net.quatenex.szxy.nx.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import net.quatenex.szxy.nx.android.entity.MsgGroup;
import net.quatenex.szxy.nx.android.util.LogUtils;

/**
 * DAO for msg_group, keyed by id. Saving a group over an existing row rewrites only the fields the group
 * carries (see MsgGroup.toContentValues).
 */
public class MsgGroupDaoAdapter extends BasicDao2 {
	private static final String SELECT = "SELECT id, name, member_hash, type, is_muzzled FROM msg_group ";

	public void addOrModifyGroup(MsgGroup group) {
		// A single group is wrapped so it takes the same locked, transactional path.
		addOrModifyGroupBatch(Collections.singletonList(group));
	}

	/** Inserts new groups and updates existing ones, in one transaction. */
	public void addOrModifyGroupBatch(List<MsgGroup> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		SQLiteDatabase sd = null;
		try {
			lock.lock();
			sd = openSQLiteDatabase();
			sd.beginTransaction();
			for (MsgGroup group : groups) {
				// update returns the number of rows changed; 0 means the id is new, so the same
				// values are inserted.
				if (sd.update(MsgGroup.TABLE_NAME, group.toContentValues(), "id=?", new String[] { group.getId() }) == 0) {
					sd.insert(MsgGroup.TABLE_NAME, null, group.toContentValues());
				}
			}
			// Any failure skips this, so endTransaction rolls back every group in the batch; the
			// exception is only logged.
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

	/** The group with this id, or null. */
	public MsgGroup getGroup(String id) {
		List<MsgGroup> list = query(SELECT + "WHERE id=?", new String[] { id }, new MsgGroupRowMapper());
		return list.isEmpty() ? null : list.get(0);
	}

	/** A group with these members (by hash), or null. */
	public MsgGroup getGroupByHash(String memberHash) {
		// Several groups can share a hash, and the query does not fix which one comes back.
		List<MsgGroup> list = query(SELECT + "WHERE member_hash=?", new String[] { memberHash }, new MsgGroupRowMapper());
		return list.isEmpty() ? null : list.get(0);
	}

	private static class MsgGroupRowMapper implements MultiRowMapper<MsgGroup> {
		@Override
		public MsgGroup mapRow(Cursor cursor, int rowNum) throws SQLException {
			MsgGroup group = new MsgGroup(cursor.getString(cursor.getColumnIndex(MsgGroup.ID)), cursor.getString(cursor
					.getColumnIndex(MsgGroup.NAME)), cursor.getString(cursor.getColumnIndex(MsgGroup.MEMBER_HASH)),
					cursor.getInt(cursor.getColumnIndex(MsgGroup.TYPE)));
			// is_muzzled is not a constructor argument, so it is set afterward.
			group.setIsMuzzled(cursor.getInt(cursor.getColumnIndex(MsgGroup.IS_MUZZLED)));
			return group;
		}
	}
}
