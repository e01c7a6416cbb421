/*
 * Serves two uses. The (id, columnId) constructor makes one visit record, and toContentValues
 * turns it into an id and column_id row. The (columnId, count) constructor makes a tally instead,
 * and its count is never written by toContentValues nor readable through any getter here.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

import android.content.ContentValues;

/**
 * One visit of a column, kept in su_column_mining; or a column's visit count.
 */
public class ColumnMining implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String columnId;
	private int count;

	public ColumnMining() {
	}

	public ColumnMining(String id, String columnId) {
		this.id = id;
		this.columnId = columnId;
	}

	public ColumnMining(String columnId, int count) {
		this.columnId = columnId;
		this.count = count;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// The id is put even when it is null, so an object from the count constructor yields a row
		// with a null id.
		values.put("id", id);
		values.put("column_id", columnId);
		return values;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
}
