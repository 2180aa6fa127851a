// Stand-in for the host product's framework: the task engine. It keeps each schedule as a row of the
// "Schedule" table and its task as a row of "Task_Input" (TASK_ID is column 5) in the Persistence,
// and keeps no clock: a task runs when executeNow asks for it.
package com.adventnet.taskengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Scheduler {
	private long nextId = 1;

	/** Adds a schedule that runs className every interval timeUnits ("Hours", "Days"). */
	public synchronized Long createSchedule(String scheduleName, String className, String timeUnit, int interval) {
		Map<String, Object> schedule = new LinkedHashMap<>();
		schedule.put("SCHEDULE_ID", nextId++);
		schedule.put("SCHEDULE_NAME", scheduleName);
		schedule.put("CLASS_NAME", className);
		schedule.put("TIME_UNIT", timeUnit);
		schedule.put("REPEAT_INTERVAL", interval);
		persistence().rows("Schedule").add(schedule);
		return (Long) schedule.get("SCHEDULE_ID");
	}

	/** Sets the first run of the named schedule's task, adding the task when it has none yet. */
	public synchronized Long scheduleTask(String scheduleName, Long time) {
		Map<String, Object> task = find("Task_Input", scheduleName);
		if (task == null) {
			Map<String, Object> schedule = find("Schedule", scheduleName);
			if (schedule == null) {
				throw new IllegalArgumentException("No schedule named " + scheduleName);
			}
			task = new LinkedHashMap<>();
			task.put("SCHEDULE_ID", schedule.get("SCHEDULE_ID"));
			task.put("SCHEDULE_NAME", scheduleName);
			task.put("CLASS_NAME", schedule.get("CLASS_NAME"));
			task.put("SCHEDULE_TIME", null);
			task.put("TASK_ID", nextId++);
			persistence().rows("Task_Input").add(task);
		}
		task.put("SCHEDULE_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
		return (Long) task.get("TASK_ID");
	}

	public synchronized void unscheduleTask(Long scheduleID, Long taskID) {
		persistence().rows("Task_Input").removeIf(task -> taskID.equals(task.get("TASK_ID")));
		persistence().rows("Schedule").removeIf(schedule -> scheduleID.equals(schedule.get("SCHEDULE_ID")));
	}

	/** Runs the named schedule's task now, as the engine would at its time. */
	public void executeNow(String scheduleName) throws Exception {
		Map<String, Object> task = find("Task_Input", scheduleName);
		if (task == null) {
			throw new IllegalArgumentException("No task scheduled for " + scheduleName);
		}
		Task job = (Task) Class.forName((String) task.get("CLASS_NAME")).newInstance();
		job.executeTask(new TaskContext((Long) task.get("SCHEDULE_ID"), (Long) task.get("TASK_ID")));
	}

	private Map<String, Object> find(String table, String scheduleName) {
		Criteria byName = new Criteria(new Column(table, "SCHEDULE_NAME"), scheduleName, QueryConstants.EQUAL);
		List<Map<String, Object>> rows = persistence().get(table, byName).getRows(table);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static Persistence persistence() {
		return (Persistence) BeanUtil.lookup("Persistence");
	}
}
