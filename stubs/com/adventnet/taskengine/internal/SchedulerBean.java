// Stand-in for the host product's framework: changes the stored run times of the task engine's tasks.
package com.adventnet.taskengine.internal;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;

import java.util.Map;

public class SchedulerBean {
	/** Sets the query's columns, such as SCHEDULE_TIME, on the matching rows of its table. */
	public void updateNextScheduleTime(UpdateQuery query) {
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
		String table = query.getTableName();
		for (Map<String, Object> row : persistence.get(table, query.getCriteria()).getRows(table)) {
			row.putAll(query.getUpdateColumns());
		}
	}
}
