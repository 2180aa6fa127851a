package com.zoho.me.security.alert.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.taskengine.Scheduler;

/**
 * Creates the periodic schedules of the task engine that run this library's and the host's tasks.
 */
public class CreateSchedule {
	
	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(CreateSchedule.class.getName());
	
	/**
	 * Creates the schedule name, running className every interval units ("Hours", "Days"), unless
	 * one of that name exists. With scheduleNow its task is also set to run first at firstRun.
	 */
	public void createDailySchedule(String name, String className, String unit, int interval, Long firstRun, boolean scheduleNow){
		Persistence pers = (Persistence)BeanUtil.lookup("Persistence");
		Criteria cri = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), name, QueryConstants.EQUAL);
		if(pers.get("Schedule", cri).size("Schedule") <= 0){
			logger.info("Creating schedule "+name+" for "+className);
			((Scheduler)BeanUtil.lookup("Scheduler")).createSchedule(name, className, unit, interval);
		}
		if(scheduleNow){
			scheduleTask(name, firstRun);
		}
	}
	
	/**
	 * Sets the task of the schedule name to run first at time (milliseconds).
	 */
	public void scheduleTask(String name, Long time){
		((Scheduler)BeanUtil.lookup("Scheduler")).scheduleTask(name, time);
	}
}
