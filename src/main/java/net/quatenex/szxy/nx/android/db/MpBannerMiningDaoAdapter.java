/*
 * Stores banner taps in the local table mp_banner_mining until they are read back in creation
 * order and deleted by id. All reads go through BasicDao2's query with a row mapper, and count
 * wraps the "count(*) num" queries so callers get a plain int.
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

import net.quatenex.szxy.nx.android.entity.MpBannerMining;
import net.quatenex.szxy.nx.android.util.DateUtils;

/**
 * DAO over mp_banner_mining: banner taps waiting to be uploaded.
 */
public class MpBannerMiningDaoAdapter extends BasicDao2 {
	/**
	 * Counts rows with this id; the alias num is the column count reads.
	 */
	private final static String SQL_FIND_BY_ID = "select count(*) num from mp_banner_mining where id=?";
	private final static String SQL_QUERY_COUNT = "select count(*) num from mp_banner_mining";
	private final static String SQL_FIND_ALL = "select * from mp_banner_mining order by creation_time";

	/**
	 * A record whose id is already stored is not added again.
	 */
	public void addMpModuleMiningIfNotExists(MpBannerMining mpBannerMining) {
		// A null record is ignored, and the id check keeps a tap from being stored twice.
		if (mpBannerMining == null || count(SQL_FIND_BY_ID, new String[] { mpBannerMining.getId() }) > 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("id", mpBannerMining.getId());
		values.put("user_id", mpBannerMining.getUserId());
		values.put("platform_type", mpBannerMining.getPlatformType());
		values.put("module_name", mpBannerMining.getModuleName());
		// Stored as text by date2StringBySecond and parsed back by string2DateTime, so the two
		// formats must match.
		values.put("creation_time", DateUtils.date2StringBySecond(mpBannerMining.getCreationTime()));
		insert("mp_banner_mining", null, values);
	}

	public int queryDataCount() {
		return count(SQL_QUERY_COUNT, null);
	}

	public List<MpBannerMining> getMpBannerMinings() {
		// Each row becomes a new MpBannerMining; columns are found by name, so the select * column
		// order does not matter.
		return query(SQL_FIND_ALL, null, new MultiRowMapper<MpBannerMining>() {
			@Override
			public MpBannerMining mapRow(Cursor cursor, int rowNum) throws SQLException {
				MpBannerMining mm = new MpBannerMining();
				mm.setId(cursor.getString(cursor.getColumnIndex("id")));
				mm.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
				mm.setPlatformType(cursor.getInt(cursor.getColumnIndex("platform_type")));
				mm.setModuleName(cursor.getString(cursor.getColumnIndex("module_name")));
				mm.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
				return mm;
			}
		});
	}

	public void deleteMpModuleMiningsById(List<String> ids) {
		if (Validators.isEmpty(ids)) {
			return;
		}
		// A null or empty list has already returned; getInSQL is given the list size so its clause
		// has one place for each id passed as arguments.
		delete("mp_banner_mining", "id in " + SqlUtils.getInSQL(ids.size()), ids.toArray(new String[ids.size()]));
	}

	private int count(String sql, String[] args) {
		return query(sql, args, new SingleRowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor) throws SQLException {
				return cursor.getInt(cursor.getColumnIndex("num"));
			}
		});
	}
}
