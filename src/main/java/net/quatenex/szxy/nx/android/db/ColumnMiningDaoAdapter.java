/*
 * Keeps records in su_column_mining, each carrying a column_id, and answers count queries over
 * them. Rows are added one at a time. Totals and per-column counts come from count(*) queries
 * whose result the single-row mappers read through the alias num. The full list comes back through
 * a mapper that fills only id and column_id, and rows are deleted in bulk by a set of column ids.
 */
package net.quatenex.szxy.nx.android.db;

import android.database.Cursor;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;
import com.winupon.andframe.bigapple.db.callback.SingleRowMapper;
import com.winupon.andframe.bigapple.db.helper.SqlUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.nx.android.entity.ColumnMining;

public class ColumnMiningDaoAdapter extends BasicDao2 {
    /**
     * The num alias is the name both count mappers read, so it must match in the two count
     * queries.
     */
    private final static String SQL_QUERY_COUNT = "select count(*) num from su_column_mining";
    private final static String SQL_FIND_COLUMN_COUNT = "select * from su_column_mining";
    private final static String SQL_FIND_COLUMN_COUNT_BY_ID = "select count(*) num  from su_column_mining where column_id=?";


    /**
     * 添加数据量.
     * @param columnMining the columnMining
     */
    public void addColumnCount(ColumnMining columnMining) {
        if (columnMining == null) {
            return;
        }
        insert("su_column_mining", null, columnMining.toContentValues());
    }

    public int queryDataCountByColumnId(String columnId) {
        // A null or empty id returns 0 without opening the database.
        if (Validators.isEmpty(columnId)) {
            return 0;
        }
        // count(*) without GROUP BY always yields exactly one row, so the mapper gets a number
        // even when nothing matches. For example, an unknown id gives 0.
        return query(SQL_FIND_COLUMN_COUNT_BY_ID, new String[]{columnId}, new SingleRowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("num"));
            }
        });
    }

    /**
     * 查询数据总量.
     * @return int
     */
    public int queryDataCount() {
        return query(SQL_QUERY_COUNT, null, new SingleRowMapper<Integer>() {
            @Override
            public Integer mapRow(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("num"));
            }
        });
    }

    /**
     * Returns every row of the table, but only id and column_id are filled in on each object.
     */
    public List<ColumnMining> getColumnCounts(){
       return query(SQL_FIND_COLUMN_COUNT, null,
                new ColumnCountMultiRowMapper());
    }

    public void deleteColumnCountsById(Set<String> ids) {
        if(Validators.isEmpty(ids)){
            return;
        }
        // getInSQL is given the set size so its clause lines up with the ids array passed as bind
        // arguments. Because IN only tests membership, the set's iteration order does not matter.
        delete("su_column_mining", "column_id in " + SqlUtils.getInSQL(ids.size()), ids.toArray(new String[ids.size()]));
    }

    /**
     * 栏目数据量的multirow.
     *  @see MultiRowMapper
     */
    class ColumnCountMultiRowMapper implements MultiRowMapper<ColumnMining> {

        @Override
        public ColumnMining mapRow(Cursor cursor, int rowNum) throws SQLException {
            ColumnMining columnMining = new ColumnMining();
            columnMining.setId(cursor.getString(cursor.getColumnIndex("id")));
            columnMining.setColumnId(cursor.getString(cursor.getColumnIndex("column_id")));
            return columnMining;
        }
    }
}
