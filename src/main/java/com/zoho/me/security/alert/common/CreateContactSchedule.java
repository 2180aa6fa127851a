package com.zoho.me.security.alert.common;

/**
 * The schedule that runs the host's data handler to collect the contact.
 */
public class CreateContactSchedule {
	
	public static void addScheduler(int intervalDays, int initHours){
		Long firstRun = System.currentTimeMillis() + initHours * 60L * 60 * 1000;
		new CreateSchedule().createDailySchedule("SecurityAlertContactCollection", Config.getInstance().getDataHandler(), "Days", intervalDays, firstRun, true);
	}
}
