/*
 * Static helpers for the security alert code: they build "yyyy-MM-dd HH:mm:ss" timestamps offset
 * from now, push a task's next run time forward, check input, decide on email verification, and
 * load the configured data handler by reflection to answer contact-update and proxy questions.
 * Time offsets flow from currentDate through date_Increment_Decrement_Milliseconds and
 * increment_Decrement_Milliseconds into putScheduleInRetry. Parse and reflection failures are
 * printed and yield null or false instead of being thrown.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.taskengine.internal.SchedulerBean;
import com.zoho.me.security.alert.bean.SecurityAlertDataHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class Util {
	/**
	 * Parses the current time back from its formatted string, which drops milliseconds, then adds
	 * the offset; a negative offset moves back. For example, 12:00:00.750 plus 3600000 gives
	 * 13:00:00.000.
	 */
	protected static Date date_Increment_Decrement_Milliseconds(long milliSecond){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = formatter.parse(Util.currentDate());
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		long timeInMills=date.getTime();
		timeInMills=timeInMills+milliSecond;
		return new Date(timeInMills);
	}
	
	protected static String increment_Decrement_Milliseconds(long milliSecond){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(Util.date_Increment_Decrement_Milliseconds(milliSecond));
	}
	
	protected static String currentDate() {
		
		String dateFormat=null;
		try{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date createdDate = new Date(System.currentTimeMillis());
    	dateFormat = formatter.format(createdDate);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return dateFormat;
	}
	
	protected static void putScheduleInRetry(Long taskId, int hours) {
		try{
			UpdateQuery updateQuery = new UpdateQueryImpl("Task_Input");
			// task id column of Task_Input, referenced by its index
			Criteria crit = new Criteria(new Column("Task_Input", 5), taskId, QueryConstants.EQUAL);
			updateQuery.setCriteria(crit);
			// The offset is computed in int before widening to long. For example, hours = 2 gives
			// 7,200,000 ms, so the next run is two hours after now at whole-second precision.
			updateQuery.setUpdateColumn("SCHEDULE_TIME", Util.increment_Decrement_Milliseconds(hours * 60 * 60 * 1000));
			SchedulerBean scheduler = new SchedulerBean();
			scheduler.updateNextScheduleTime(updateQuery);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static boolean allowContactUpdate(HttpServletRequest request){
		SecurityAlertDataHandler dataHandler = null;
		try {
			// A new handler is created on each call from the class name in Config, so that class
			// needs a public no-arg constructor. Only reflection failures are caught; exceptions
			// from allowUserToUpdate propagate.
			dataHandler = (SecurityAlertDataHandler)Class.forName(Config.getInstance().getDataHandler()).newInstance();
			return dataHandler.allowUserToUpdate(request);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	protected static boolean isValidInput(String input){
		// Whitespace-only strings count as invalid.
		if(input != null && !input.trim().equals("")){
			return true;
		}
		return false;
	}
	
	protected static boolean isEmailVerificationRequired(boolean isAdd, String oldEmail, String newEmail){
		// Verification is skipped only when config does not require it, this is an edit, and the
		// email is unchanged ignoring case. oldEmail is dereferenced only after the first two
		// conditions hold.
		if(!Config.getInstance().isEmailVerificationRequired() && !isAdd && oldEmail.equalsIgnoreCase(newEmail)){
			return false;
		}
		return true;
	}
	
	protected static Properties getProxy(){
		SecurityAlertDataHandler dataHandler = null;
		try {
			dataHandler = (SecurityAlertDataHandler)Class.forName(Config.getInstance().getDataHandler()).newInstance();
			return dataHandler.getProxy();
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Null tells callers the handler could not be loaded.
		return null;
	}
}
