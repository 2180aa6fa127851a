// Stand-in for the host product's framework: sets columns on the rows of one table that match a Criteria.
package com.adventnet.ds.query;

import java.util.Map;

public interface UpdateQuery {
	void setCriteria(Criteria criteria);

	void setUpdateColumn(String columnName, Object value);

	String getTableName();

	Criteria getCriteria();

	Map<String, Object> getUpdateColumns();
}
