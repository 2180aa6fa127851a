// Stand-in for the host product's framework: a table's column, by name or by index (from 1, as in SQL).
// The table is the one that the query names, so the column does not keep it.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.Map;

public class Column {
	private final String columnName;
	private final int index;

	public Column(String tableName, String columnName) {
		this.columnName = columnName;
		this.index = 0;
	}

	public Column(String tableName, int index) {
		this.columnName = null;
		this.index = index;
	}

	/** The value of this column in a row whose entries stand in column order. */
	public Object valueIn(Map<String, Object> row) {
		return (columnName != null) ? row.get(columnName) : new ArrayList<>(row.values()).get(index - 1);
	}
}
