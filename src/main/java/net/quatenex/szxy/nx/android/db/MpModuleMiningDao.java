/*
 * Stores module uses in the local table mp_module_mining until they are read back in creation
 * order and deleted by id. It follows one pattern throughout: an id check before each insert,
 * reads through row mappers, and count turning a "count(*) num" query into an int.
 */
package net.quatenex.szxy.nx.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;
import com.winupon.andframe.bigapple.db.callback.SingleRowMapper;
import com.winupon.andframe.bigapple.db.helper.SqlUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.List;

import net.quatenex.szxy.nx.android.entity.MpModuleMining;
import net.quatenex.szxy.nx.android.util.DateUtils;

/**
 * DAO over mp_module_mining: module uses waiting to be uploaded.
 */
public class MpModuleMiningDao extends BasicDao2 {
	/**
	 * count reads the alias num, so every count query here must name its column that way.
	 */
	private final static String SQL_FIND_BY_ID = "select count(*) num from mp_module_mining where id=?";
	private final static String SQL_QUERY_COUNT = "select count(*) num from mp_module_mining";
	private final static String SQL_FIND_ALL = "select * from mp_module_mining order by creation_time";

	/**
	 * A record whose id is already stored is not added again.
	 */
	public void addMpModuleMiningIfNotExists(MpModuleMining mpModuleMining) {
		// A null record is ignored; if the id is already stored, the new values are dropped even
		// when they differ.
		if (mpModuleMining == null || count(SQL_FIND_BY_ID, new String[] { mpModuleMining.getId() }) > 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("id", mpModuleMining.getId());
		values.put("user_id", mpModuleMining.getUserId());
		values.put("username", mpModuleMining.getUsername());
		values.put("school_id", mpModuleMining.getSchoolId());
		values.put("phone", mpModuleMining.getPhone());
		values.put("owner_type", mpModuleMining.getOwnerType());
		values.put("platform_type", mpModuleMining.getPlatformType());
		values.put("name", mpModuleMining.getName());
		values.put("module_id", mpModuleMining.getModuleId());
		// Saved as text by date2StringBySecond and parsed back by string2DateTime in
		// getMpModuleMinings, so the two formats must agree.
		values.put("creation_time", DateUtils.date2StringBySecond(mpModuleMining.getCreationTime()));
		insert("mp_module_mining", null, values);
	}

	public int queryDataCount() {
		return count(SQL_QUERY_COUNT, null);
	}

	public List<MpModuleMining> getMpModuleMinings() {
		return query(SQL_FIND_ALL, null, new MultiRowMapper<MpModuleMining>() {
			@Override
			public MpModuleMining mapRow(Cursor cursor, int rowNum) throws SQLException {
				// Columns are looked up by name, so the select * order does not matter; owner_type
				// and platform_type come back as ints.
				MpModuleMining mm = new MpModuleMining();
				mm.setId(cursor.getString(cursor.getColumnIndex("id")));
				mm.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
				mm.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				mm.setSchoolId(cursor.getString(cursor.getColumnIndex("school_id")));
				mm.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				mm.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
				mm.setPlatformType(cursor.getInt(cursor.getColumnIndex("platform_type")));
				mm.setName(cursor.getString(cursor.getColumnIndex("name")));
				mm.setModuleId(cursor.getString(cursor.getColumnIndex("module_id")));
				mm.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
				return mm;
			}
		});
	}

	public void deleteMpModuleMiningsById(List<String> ids) {
		// A null or empty list does nothing.
		if (Validators.isEmpty(ids)) {
			return;
		}
		// getInSQL is given the list size so its clause has one place for each id passed as
		// arguments, in list order.
		delete("mp_module_mining", "id in " + SqlUtils.getInSQL(ids.size()), ids.toArray(new String[ids.size()]));
	}

	/**
	 * Serves both the id check before insert and queryDataCount.
	 */
	private int count(String sql, String[] args) {
		return query(sql, args, new SingleRowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor) throws SQLException {
				return cursor.getInt(cursor.getColumnIndex("num"));
			}
		});
	}
}
