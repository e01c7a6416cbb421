/*
 * Keeps group membership in msg_group_member. Every write funnels into write, which under the
 * DAO's lock and in one transaction first deletes the members of the groups to clear, then inserts
 * the given members, ignoring rows that already exist; the public methods differ only in which
 * groups they clear.
 */
package net.quatenex.szxy.nx.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.nx.android.entity.MsgGroupMember;
import net.quatenex.szxy.nx.android.util.LogUtils;

/**
 * DAO for msg_group_member, one row per group and account (key group_id, account_id).
 */
public class MsgGroupMemberDaoAdapter extends BasicDao2 {

	public List<String> getMemberAccountIds(String groupId) {
		return query("SELECT account_id FROM msg_group_member WHERE group_id=?", new String[] { groupId },
				new MultiRowMapper<String>() {
					@Override
					public String mapRow(Cursor cursor, int rowNum) throws SQLException {
						// account_id is the only selected column, so it sits at index 0.
						return cursor.getString(0);
					}
				});
	}

	/**
	 * Each group named in the list ends up with exactly the list's members of it: its rows are deleted, then the
	 * list is inserted, in one transaction.
	 */
	public void insertGroupMembersByDelAdd(List<MsgGroupMember> members) {
		if (members == null || members.isEmpty()) {
			return;
		}
		// The set drops repeated group ids so each is cleared once; for members (g1,a), (g1,b),
		// (g2,c), groups g1 and g2 are cleared, then all three rows are inserted.
		Set<String> groupIds = new LinkedHashSet<String>();
		for (MsgGroupMember member : members) {
			groupIds.add(member.getGroupId());
		}
		write(groupIds, members);
	}

	/** Adds the accounts to the group, leaving its other members. */
	public void addGroupMembersIfNotExists(String groupId, Collection<String> accountIds) {
		// No group is cleared, so existing members stay and repeats are ignored on insert.
		write(new ArrayList<String>(), toMembers(groupId, accountIds));
	}

	/** The group's members become exactly these accounts. */
	public void removeAndAddGroupMembers(String groupId, Collection<String> accountIds) {
		List<String> groupIds = new ArrayList<String>();
		groupIds.add(groupId);
		// Clearing the group first makes the given accounts its whole membership; an empty
		// accountIds leaves it with no members.
		write(groupIds, toMembers(groupId, accountIds));
	}

	private static List<MsgGroupMember> toMembers(String groupId, Collection<String> accountIds) {
		List<MsgGroupMember> members = new ArrayList<MsgGroupMember>();
		// accountIds must not be null.
		for (String accountId : accountIds) {
			members.add(new MsgGroupMember(groupId, accountId));
		}
		return members;
	}

	/** Deletes the members of clearGroupIds, then inserts members; a row already there is kept. */
	private void write(Collection<String> clearGroupIds, List<MsgGroupMember> members) {
		SQLiteDatabase sd = null;
		try {
			lock.lock();
			sd = openSQLiteDatabase();
			sd.beginTransaction();
			for (String groupId : clearGroupIds) {
				sd.delete(MsgGroupMember.TABLE_NAME, "group_id=?", new String[] { groupId });
			}
			for (MsgGroupMember member : members) {
				// CONFLICT_IGNORE skips a row whose key already exists, including a duplicate
				// within the same list.
				sd.insertWithOnConflict(MsgGroupMember.TABLE_NAME, null, member.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
			}
			// If any step throws, the deletes roll back too, so a group is never left cleared
			// without its new members; the error is only logged.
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
}
