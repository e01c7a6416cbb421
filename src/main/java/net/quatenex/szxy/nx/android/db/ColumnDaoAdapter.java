/*
 * Stores and reads rows of the su_column table through the BasicDao2 helpers insert, insertBatch,
 * delete and query. Each row belongs to one logined_user_id and one column_type. The writers
 * either append rows, or replace every row of one user and type by deleting them and then
 * batch-inserting the new set. The readers run one parameterised select ordered by order_num and
 * turn each cursor row into a Column through the inner mapper. Column.toContentValues decides what
 * is written and the mapper names what is read back, so the two must agree on the table's column
 * names.
 */
package net.quatenex.szxy.nx.android.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.base.wpcf.util.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.Column;

public class ColumnDaoAdapter extends BasicDao2 {
    
    /**
     * The placeholders are bound in order, column_type first and logined_user_id second, both as
     * strings.
     */
    private final static String SQL_FIND_COLUMN_BY_TYPE = "select * from su_column where column_type = ? and logined_user_id = ? order by order_num asc";

    /**
     * 添加栏目内容.
     *
     * @param column the column
     * @return true, if successful
     */
    public boolean addColumn(Column column) {
        if (column == null) {
            return false;
        }
        // Unlike the clear-and-replace methods, this does not set loginedUserId, so the row keeps
        // whatever user id the column already holds. The insert result is not checked, so true
        // only means the argument was non-null.
        insert("su_column", null, column.toContentValues());
        return true;
    }    
    
    /**
     * 批量添加栏目内容.
     *
     * @param columnList the column list
     */
    public void addBatchColumn(List<Column> columnList) {
        if (columnList == null || columnList.size() == 0) {
            return;
        }

        // Each element gets its own insert call rather than one insertBatch, and the user id is
        // not overwritten here either.
        for (Column column : columnList) {
            insert("su_column", null, column.toContentValues());
        }
    }
    
    /**
     * 批量添加栏目内容，并清理.
     *
     * @param type2ColumnMap the type2 column map
     * @param loginedUserId the logined user id
     */
    public void addBatchColumnAndClear(Map<Integer, List<Column>> type2ColumnMap, String loginedUserId) {
        if (type2ColumnMap == null || type2ColumnMap.size() == 0) {
            return;
        }
        // For each type, that user's old rows are deleted before the new ones go in, so calling
        // twice with the same map leaves one copy of each row, not two. Types missing from the map
        // keep their rows. A key such as 3 is bound as the string "3".
        for (Integer type : type2ColumnMap.keySet()) {
            delete("su_column", "logined_user_id=? and column_type=?", new String[]{loginedUserId, type + ""});
            
            List<ContentValues> valueList = new ArrayList<ContentValues>();
            for (Column column : type2ColumnMap.get(type)) {
                // This overwrites the user id on the caller's Column objects, so every inserted
                // row belongs to loginedUserId.
                column.setLoginedUserId(loginedUserId);
                valueList.add(column.toContentValues());
            }
            insertBatch("su_column", null, valueList);
        }
    }  
    
    /**
     * Adds the batch column list and clear.
     *
     * @param type the type
     * @param columns the columns
     * @param loginedUserId the logined user id
     */
    public void addBatchColumnListAndClear(Integer type, List<Column> columns, String loginedUserId) {
        // The delete runs before the empty check, so a null or empty list clears this user's rows
        // of the type and inserts nothing.
        delete("su_column", "logined_user_id=? and column_type=?", new String[]{loginedUserId, type + ""});
        
        if (Validators.isEmpty(columns)) {
            return;
        }
        List<ContentValues> valueList = new ArrayList<ContentValues>();
        for (Column column : columns) {
            column.setLoginedUserId(loginedUserId);
            valueList.add(column.toContentValues());
        }
        insertBatch("su_column", null, valueList);
    }   
    
    /**
     * 根据类型列表查询栏目内容.
     *
     * @param types the types
     * @param loginedUserId the logined user id
     * @return the type2 column map
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, List<Column>> getType2ColumnMap(Integer[] types, String loginedUserId) {
        Map<Integer, List<Column>> type2ColumnMap = new HashMap<Integer, List<Column>>();
        // Each type runs its own query. A type that appears twice in the array is queried twice
        // and lands on the same key, so the map holds one entry per distinct type.
        for (Integer type : types) {
            List<Column> columns = new ArrayList<Column>();
            columns = query(SQL_FIND_COLUMN_BY_TYPE, 
                    new String[] { type + "", loginedUserId }, new MultiRowColumnMapper());
            type2ColumnMap.put(type, columns);
        }

        return type2ColumnMap;
    }
    
    /**
     * Gets the column list.
     *
     * @param type the type
     * @param loginedUserId the logined user id
     * @return the column list
     */
    public List<Column> getColumnList(Integer type, String loginedUserId) {
        List<Column> columns = new ArrayList<Column>();
        columns = query(SQL_FIND_COLUMN_BY_TYPE, 
                new String[] { type + "", loginedUserId }, new MultiRowColumnMapper());
        return columns;
    }
    
    /**
     * Called by query once per cursor row. Every field is looked up by column name, and some names
     * differ from the setter they feed, for example nick_name for setNickname and third_part_url
     * for setThirdPartUrl. Renaming a table column therefore means editing both this mapper and
     * Column.toContentValues.
     */
    class MultiRowColumnMapper implements MultiRowMapper<Column> {

        @Override
        public Column mapRow(Cursor cursor, int rowNum) throws SQLException {
            Column column = new Column();
            column.setId(cursor.getString(cursor.getColumnIndex("id")));
            column.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            column.setColumnType(cursor.getInt(cursor.getColumnIndex("column_type")));
            column.setSource(cursor.getString(cursor.getColumnIndex("source")));
            column.setContent(cursor.getString(cursor.getColumnIndex("content")));
            column.setPictureUrl(cursor.getString(cursor.getColumnIndex("picture_url")));
            column.setClickedCount(cursor.getInt(cursor.getColumnIndex("clicked_count")));
            // publish_time is stored as text and parsed back into a date with the wpcf
            // DateUtils.string2DateTime.
            column.setPublishTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("publish_time"))));
            column.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            column.setSourceAuthor(cursor.getString(cursor.getColumnIndex("source_author")));
            column.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
            column.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            column.setThirdPartUrl(cursor.getString(cursor.getColumnIndex("third_part_url")));
            column.setNickname(cursor.getString(cursor.getColumnIndex("nick_name")));
            column.setHashCode(cursor.getString(cursor.getColumnIndex("hash_code")));
            column.setDetailIntro(cursor.getString(cursor.getColumnIndex("detail_intro")));
            // channel_place and need_token are read as plain ints, with no mapping to other
            // values.
            column.setChannelPlace(cursor.getInt(cursor.getColumnIndex("channel_place")));
            column.setNeedToken(cursor.getInt(cursor.getColumnIndex("need_token")));
            return column;
        }
    }
    
}
