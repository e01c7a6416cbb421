/*
 * Stores system_group rows of account id, group id and type through the inherited updateBatch and
 * query helpers. insertSystemGroupByDelAdd replaces groups by first deleting every row of each
 * account that appears in the list and then inserting the list. findGroupId2SystemGroupByAccountId
 * reads one account's rows back, keyed by group id.
 */
package net.quatenex.szxy.nx.android.db;

import android.database.Cursor;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MapRowMapper;
import com.winupon.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.SystemGroup;

public class SystemGroupDao extends BasicDao2 {
	private static final String INSERT_INTO_SYSTEMGROUP_BATCH = "INSERT INTO system_group(account_id,group_id,type) VALUES(?,?,?)";
	private static final String DELETE_ALL_SYSTEMGROUP_BATCH = "DELETE FROM system_group WHERE account_id=?";
	private static final String DELETE_SYSTEMGROUP_BATCH ="DELETE FROM system_group WHERE account_id=? AND group_id=?";	
	private static final String FIND_GROUPID_2_SYSTEMGROUP_MAP_BY_ACCOUNTID = "SELECT group_id,type FROM system_group WHERE account_id=?";

	public void insertSystemGroupByDelAdd(List<SystemGroup> systemGroups){
		// The delete has to come first; in the reverse order it would also remove the rows just
		// inserted.
		deleteSystemGroupBatch(systemGroups);
		insertSystemGroupBatch(systemGroups);
	}
	/**
	 * 按账号批量删除系统分组
	 * 
	 * @param systemGroups
	 */
	public void deleteSystemGroupBatch(List<SystemGroup> systemGroups) {
		if (Validators.isEmpty(systemGroups)) {
			return;
		}

		List<Object[]> args = new ArrayList<Object[]>();
		for (SystemGroup group : systemGroups) {
			// One delete is added per list entry, so an account with five groups is deleted five
			// times; the repeats match nothing.
			args.add(new Object[] { group.getAccountId() });
		}

		updateBatch(DELETE_ALL_SYSTEMGROUP_BATCH, args);
	}

	public void insertSystemGroupBatch(List<SystemGroup> systemGroups) {
		if (Validators.isEmpty(systemGroups)) {
			return;
		}

		List<Object[]> args = new ArrayList<Object[]>();
		for (SystemGroup group : systemGroups) {
			args.add(new Object[] { group.getAccountId(), group.getGroupId(),group.getType()});
		}

		updateBatch(INSERT_INTO_SYSTEMGROUP_BATCH, args);
	}
	
	public Map<String, SystemGroup> findGroupId2SystemGroupByAccountId(String accountId){
		if (Validators.isEmpty(accountId)) {
			// A null or empty id returns an immutable empty map without querying.
			return Collections.emptyMap();
		}
		return query(FIND_GROUPID_2_SYSTEMGROUP_MAP_BY_ACCOUNTID, new String[]{accountId}, new MapRowMapper<String, SystemGroup>() {
			
			@Override
			public String mapRowKey(Cursor cursor, int arg1) throws SQLException {
				return cursor.getString(cursor.getColumnIndex("group_id"));
			}
			
			@Override
			public SystemGroup mapRowValue(Cursor cursor, int arg1) throws SQLException {
				// Only group id and type are read, so the returned objects have no account id set.
				SystemGroup systemGroup = new SystemGroup();
    			systemGroup.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
    			systemGroup.setType(cursor.getInt(cursor.getColumnIndex("type")));
    			return systemGroup;
			}
		});
	}
}
