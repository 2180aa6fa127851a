package com.zoho.me.security.alert.common;

/**
 * The daily schedule that runs the host's notification handler.
 */
public class CreateNotificationSchedule {
	
	public static void addScheduler(){
		Long firstRun = System.currentTimeMillis() + 24 * 60L * 60 * 1000;
		String handler = Config.getInstance().getConfigProp().getProperty("notification_handler");
		new CreateSchedule().createDailySchedule("Security Notification Scheduler", handler, "Days", 1, firstRun, true);
	}
}
