/*
 * Runs as a scheduled task that polls the server's statuscheck endpoint with the installation id,
 * the stored digest and the country until the email verification outcome is settled. If the reply
 * is Opt-in or Opt-out, or more whole days have passed since modified_time than the allowed
 * maximum, it stores the outcome, writes the properties file and unschedules itself. Otherwise the
 * schedule stays for its next run.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.net.URLEncoder;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class EmailVerficationSchedule implements Task {
	
	private static final Logger LOGGER = Logger.getLogger(EmailVerficationSchedule.class.getName());

	@Override
	public void executeTask(TaskContext context) throws TaskExecutionException {		
		try {
			LOGGER.info("Schedule started --- > "+context.getScheduleID());
			Config config = Config.getInstance();
			Connector connect = new Connector();
			StringBuilder urlBuff = new StringBuilder();
			urlBuff.append(Constants.getAppUrl())
					.append("/statuscheck?ins=")
					.append(URLEncoder.encode(config.getInstallationID(), "UTF-8"))
					.append("&digest=")
					.append(URLEncoder.encode(config.getDigest(), "UTF-8"))
					.append("&country=")
					.append(URLEncoder.encode(config.getCountry(), "UTF-8"));
			// A null response, meaning status 300 or more, fails at trim and is caught below, so
			// the task just runs again on its next turn.
			String resp = connect.secureConnect(urlBuff.toString(), null, "GET", null, Util.getProxy()).trim();
			if(resp.equals("Opt-in")||resp.equals("Opt-out")||(dateDiff(config) > config.getMaxInterval())){
				Properties secProp =config.getConfigProp();
                resp = getStatus(resp,config);
				secProp.setProperty("email_verification", resp); 
				// getConfigProp returns Config's own Properties object, so this line and the one
				// above set the same key.
				config.setEmailVerificationStatus(resp);
				config.storeProperties(secProp);
				Scheduler sch = (Scheduler) BeanUtil.lookup("Scheduler");
				sch.unscheduleTask(context.getScheduleID(), context.getTaskID());
				LOGGER.info("Schedule removed --- > "+context.getScheduleID());
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	private String getStatus(String status,Config config){
		if (status.equals("Opt-in")||status.equals("Opt-out")) {
			return status;
		} else {
			long diff = dateDiff(config);
			// Example: modified 8 days ago with the default maximum of 7 gives 8 > 7, so the
			// status becomes Expired.
			if (diff > config.getMaxInterval()) {
				return "Expired";
			} 
		}
		return status;
	}
	
	private long dateDiff(Config config){
		// Counts whole days, truncating, so 7 days and 23 hours gives 7.
		return TimeUnit.DAYS.convert(System.currentTimeMillis()-config.modifiedTime(), TimeUnit.MILLISECONDS);
	}
	@Override
	public void stopTask() throws TaskExecutionException {
		LOGGER.info("NotificationSchedule stopped");
	}
}
