// Stand-in for the host product's framework: which schedule and task a run belongs to.
package com.adventnet.taskengine;

public class TaskContext {
	private final Long scheduleID;
	private final Long taskID;

	public TaskContext(Long scheduleID, Long taskID) {
		this.scheduleID = scheduleID;
		this.taskID = taskID;
	}

	public Long getScheduleID() {
		return scheduleID;
	}

	public Long getTaskID() {
		return taskID;
	}
}
