// Stand-in for the host product's framework: the database, as tables of rows kept in memory.
// A row maps each column name to its value, in column order.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Persistence {
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

	/** The rows of table that match criteria, or all of them when criteria is null. */
	public synchronized DataObject get(String table, Criteria criteria) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> row : rows(table)) {
			if (criteria == null || criteria.matches(row)) {
				found.add(row);
			}
		}
		return new DataObject(table, found);
	}

	/** The table itself, created empty on first use. */
	public synchronized List<Map<String, Object>> rows(String table) {
		return tables.computeIfAbsent(table, name -> new ArrayList<>());
	}
}
