// Stand-in for the host product's framework: the rows that a Persistence query found.
package com.adventnet.persistence;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataObject {
	private final String table;
	private final List<Map<String, Object>> rows;

	DataObject(String table, List<Map<String, Object>> rows) {
		this.table = table;
		this.rows = rows;
	}

	public List<Map<String, Object>> getRows(String tableName) {
		return table.equals(tableName) ? rows : Collections.<Map<String, Object>>emptyList();
	}

	public int size(String tableName) {
		return getRows(tableName).size();
	}
}
