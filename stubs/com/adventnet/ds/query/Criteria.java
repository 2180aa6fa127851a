// Stand-in for the host product's framework: a condition on one column; only QueryConstants.EQUAL is known.
package com.adventnet.ds.query;

import java.util.Map;
import java.util.Objects;

public class Criteria {
	private final Column column;
	private final Object value;
	private final int comparator;

	public Criteria(Column column, Object value, int comparator) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
	}

	public boolean matches(Map<String, Object> row) {
		return comparator == QueryConstants.EQUAL && Objects.equals(column.valueIn(row), value);
	}
}
