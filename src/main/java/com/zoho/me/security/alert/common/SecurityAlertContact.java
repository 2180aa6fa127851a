/*
 * Registers an installation's contact details with a remote service and keeps the results in
 * Config's properties. It works on the same Properties object that Config holds, so its
 * setProperty calls change Config's state directly. Config's cached fields catch up only when
 * storeProperties runs at the end of uploadContactInfo. init creates the data-collection and
 * notification schedules while no installation id exists, and uploadContactInfo posts the contact
 * form, records the id, the times and the encrypted contact with its digest, and starts a daily
 * email-verification task when a check is needed.
 */
package com.zoho.me.security.alert.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.util.Properties;

import org.json.JSONObject;

public class SecurityAlertContact {
	
	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(SecurityAlertContact.class.getName());
	private Properties secProp = null;

	public SecurityAlertContact(){
		secProp = Config.getInstance().getConfig();
	}
	
	/**
	 * Each schedule is looked up by name in the Schedule table and created only when no row with
	 * that name exists, so repeated calls add nothing. The defaults are a 90-day collection
	 * interval and an init_time of 24.
	 */
	public void init(boolean enableNotificationSchedule){
		try{
			if((secProp == null )|| (secProp.getProperty("installation_id",null)==null)){
				Criteria cri;
		        Persistence pers = (Persistence)BeanUtil.lookup("Persistence");
	            cri = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "SecurityAlertContactCollection", QueryConstants.EQUAL);
		        DataObject dojb = pers.get("Schedule", cri);
		        if ((dojb == null) || (dojb.size("Schedule") <= 0)){
		        	logger.info("Going to create security alert contact schedule");
		        	CreateContactSchedule.addScheduler(Integer.parseInt(secProp.getProperty("data_collection_interval_days","90")),Integer.parseInt(secProp.getProperty("init_time","24")));
		        }
		        if (enableNotificationSchedule && secProp.getProperty("notification_handler",null) != null) {
					Criteria notCri = new Criteria(new Column("Schedule", "SCHEDULE_NAME"),
								"Security Notification Scheduler", QueryConstants.EQUAL);
					DataObject notjob = pers.get("Schedule", notCri);
					if ((notjob == null) || (notjob.size("Schedule") <= 0)) {
						logger.info("Going to create Security Notification Scheduler");
						CreateNotificationSchedule.addScheduler();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public JSONObject uploadContactInfo(AlertCommonData acd) {
		JSONObject reqJson = acd.getInsertReq();
		ProductSpecificFormData psf = acd.getProductSpecificFormData();
		
		JSONObject formObj = (psf != null)? psf.getAllRecords():null;
		if(formObj == null){
			formObj = new JSONObject();
		}
		formObj.put("contact", reqJson);
		boolean isAdd = true;
		JSONObject dataObj = new JSONObject();
		dataObj.put("forms", formObj);
		// An existing installation id makes the request an update and is sent with it. Without one
		// the request is an add, and the id comes from the response.
		if( secProp.getProperty("installation_id",null)!= null ){
			acd.setInstallationID(secProp.getProperty("installation_id"));
			dataObj.put("installationid", secProp.getProperty("installation_id"));
			isAdd = false;
		}
		Config config = Config.getInstance();
		JSONObject resp =  addOrUpdateInstallationData(dataObj,isAdd,acd,config);
		// setUp runs only in storeProperties below, so Config's cached contact still holds the
		// primary contact from before this upload and is compared with the new one.
		boolean verifyEmail =  Util.isEmailVerificationRequired(isAdd,config.getPrimaryContact(),acd.getPrimaryContact());
		if (verifyEmail) {
			secProp.setProperty("email_verification", "pending");
            CreateSchedule cs = new CreateSchedule();
			// The first run is one day later: 1440 minutes * 60 * 1000 = 86,400,000 ms.
			Long nextSchedule = System.currentTimeMillis() + 1440 * 60*1000;
            cs.createDailySchedule("Security Subscribe Email Verification","com.zoho.me.security.alert.common.EmailVerficationSchedule","Hours", 24, nextSchedule, false);
            cs.scheduleTask("Security Subscribe Email Verification", nextSchedule);
		}
		// Properties are saved whatever the outcome of the request, including a null response.
		config.storeProperties(secProp);
		return resp;
	}
	
	private JSONObject addOrUpdateInstallationData(JSONObject reqJson,boolean isAdd,AlertCommonData acd,Config config){
		String resp = null;
    	 try {
	    	  Connector connect = new Connector();
	          resp =  connect.secureConnect(Constants.getAppUrl()+"/secalt", null, "POST", reqJson, Util.getProxy());
	          JSONObject resJson = new JSONObject(resp);
	          // Any msg other than success marks the installation as needing a later update.
	          secProp.setProperty("update_required", Boolean.toString(!resJson.getString("msg").equals("success")));
	          // Data is saved on success, or on an add whose reply includes an installation id
	          // even without success.
	          if((resJson.getString("msg").equals("success")) || ((!resJson.isNull("installationid"))&&isAdd)){
	        	  String time = Long.toString(System.currentTimeMillis());
	        	  if(isAdd){
		        	  secProp.setProperty("installation_id", resJson.getString("installationid"));
		        	  // setAddedTime writes into the same Properties object, so the next line sets
		        	  // the same key again.
		        	  config.setAddedTime(time);
		        	  secProp.setProperty("added_time", time);
	        	  }else if(resJson.has("Status") && !resJson.getString("Status").equals("Patch")){
	        		  secProp.setProperty("email_verification", resJson.getString("Status"));
	        		  config.setEmailVerificationStatus(resJson.getString("Status"));
	        	  }
	        	  secProp.setProperty("modified_time", time);
	        	  config.setModifiedTime(time);
	        	  JSONObject contact = reqJson.getJSONObject("forms").getJSONObject("contact");
	        	  if(!resJson.optString("Status").equals("Patch")){
	        		  // The digest is keyed by the new primary contact email, the same key
	        		  // Config.getDigest looks up. This changes the contact object inside reqJson
	        		  // after the request was sent.
	        		  contact.put(acd.getPrimaryContact(),resJson.getString("digest"));
	        	  }
	        	  String enData = CryptoUtil.encrypt(contact.toString(), 2);
	        	  secProp.setProperty("contact_info",enData);
	          }
	          // Returns the parsed reply even when nothing was saved. Any exception, including a
	          // null or non-JSON response, gives null.
	          return resJson;
	     } catch (Exception e) {
		       e.printStackTrace();
		 }
	   return null;
	}
	
	protected Properties getConfig(){
		return this.secProp;
	}
}
