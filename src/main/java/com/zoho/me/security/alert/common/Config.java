/*
 * Holds settings read from ../conf/secalt.properties, a path relative to the working directory, in
 * one lazily created instance. The constructor loads the file once, and setUp copies
 * installation_id, data_handler and update_required into fields and decrypts contact_info into the
 * JSON object that the contact getters read. The Properties object is shared: getConfig and
 * getConfigProp return it, other classes change it in place, and storeProperties then rewrites the
 * file and reruns setUp so the cached fields catch up. If the file is absent, secProp stays null
 * and the fields keep their defaults.
 */
package com.zoho.me.security.alert.common;

import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

public class Config{
	
	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(Config.class.getName());
    private String installationID = null;
    private String dataHandler = null;
    private boolean updateRequired = false;
    private Properties secProp = null;
	private static Config config = null;
	private JSONObject contact = null;
	
	public static Config getInstance(){
		if (config == null){
			config = new Config();
		}
		return config;
	}
	
	private Config(){
		loadPropertiesFile();
	}
	
	/**
	 * Writes prop to the same file with an empty header comment, then refreshes the cached fields
	 * from it. If opening or writing fails, the error is printed, setUp is skipped, and the fields
	 * keep their old values.
	 */
	protected void storeProperties(Properties prop){
		FileOutputStream fos =null;
		try {
			fos = new FileOutputStream(new File("../conf/secalt.properties"));
			prop.store(fos, "");		
			setUp(prop);
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(fos!=null){
					fos.close();
				}
			}catch(Exception e1){
				logger.log(Level.INFO,"Exception while storeProperties: "+e1.toString());
			}
		}
	}
	
	private void setUp(Properties secProp) {
		this.installationID = secProp.getProperty("installation_id",null);
		this.dataHandler = secProp.getProperty("data_handler",null);
		// Boolean.valueOf gives false for a missing key or for any text other than true, in any
		// letter case.
		updateRequired = Boolean.valueOf(secProp.getProperty("update_required"));
		if(secProp.getProperty("contact_info",null) != null){
			try{
				// Decrypts with the same CryptoUtil argument that SecurityAlertContact uses to
				// encrypt. If decryption or parsing fails, contact keeps its previous value.
				contact = new JSONObject(CryptoUtil.decrypt( secProp.getProperty("contact_info"),2));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	  private void loadPropertiesFile(){
		  FileInputStream fis =null;
		  try{
		 	  File f=new File("../conf/secalt.properties");
		      if(f.exists()) {
		    	  fis = new FileInputStream(f);
			      secProp=new Properties();
			      secProp.load(fis);
			      setUp(secProp);
		      }
		  }catch(Exception e){
	          logger.log(Level.INFO,"Exception while loadPropertiesFile : "+e.toString()+" , ./conf/secalt.properties");
	      }finally{
				  try{
						if(fis !=null){
							fis.close();
						}
				    }catch(Exception e1){
				      logger.log(Level.INFO,"Exception while loadPropertiesFile finally : "+ e1.toString());    
		          }     
	      }
	  }
	
	  protected void setModifiedTime(String modifiedTime){
		  secProp.setProperty("modified_time", modifiedTime);
	  }
	  
	  protected void setAddedTime(String addedTime){
		  secProp.setProperty("added_time", addedTime);
	  }
	  
	  protected void setEmailVerificationStatus(String verificationStatus){
		  secProp.setProperty("email_verification", verificationStatus);
	  }
	  
	  protected String getInstallationID(){
		  return this.installationID;
	  }
	  
	  protected String getDataHandler(){
		  return this.dataHandler;
	  }
	  
	  public boolean isUpdateRequired(){
		  return this.updateRequired;
	  }
	  
	  protected Properties getConfig(){
		  return this.secProp;
	  }
	  
	  public String getPrimaryContact(){
		  if((contact != null)&&(contact.has("Primary_contact_email"))){
			  return contact.getString("Primary_contact_email").trim();
		  }
		  return "";
	  }
	  public String getSecondaryContact(){
		  if((contact != null)&&(contact.has("Secondary_contact_emails"))){
			  return contact.getString("Secondary_contact_emails").trim();
		  }
		  return "";
	  }
	  
	  public String getTelephone(){
		  if((contact != null)&&(contact.has("Telephone_number"))){
			  return contact.getString("Telephone_number").trim();
		  }
		  return "";
	  }
	  
	  public String getDomainIp(){
		  if((contact != null)&&(contact.has("domainip"))){
			  return contact.getString("domainip").trim();
		  }
		  return "";
	  }
	  
	  /**
	   * With no contact info, or a contact without auto_upgrade, this returns an empty string, so
	   * isAutoPatchNo then reports "checked".
	   */
	  public String isAutoPatchYes(){
		  if((contact != null)&&(!contact.has("auto_upgrade"))){
			  return "";
		  }
		  return (contact != null) && contact.getString("auto_upgrade").equalsIgnoreCase("Yes")?"checked":"";
	  }
	  
	  public String isAutoPatchNo(){
		  return isAutoPatchYes().equals("checked")?"":"checked";
	  }
	  
	  /**
	   * Both hosting getters return an empty string when public_cloud is absent, so neither option
	   * is marked, unlike the auto-patch pair.
	   */
	  public String isPublicHostingYes(){
		  if((contact != null)&&(contact.has("public_cloud"))){
			  return contact.getString("public_cloud").equalsIgnoreCase("Yes")?"checked":"";
		  }
		  return "";
	  }
	  
	  public String isPublicHostingNo(){
		  if((contact != null)&&(contact.has("public_cloud"))){
			  return contact.getString("public_cloud").equalsIgnoreCase("No")?"checked":"";
		  }
		  return "";
	  }
	  public boolean isEmailVerificationRequired(){
		  // The default for a missing key is Pending and the comparison ignores case, so the
		  // lowercase "pending" written by SecurityAlertContact also counts as required.
		  if("Pending".equalsIgnoreCase(secProp.getProperty("email_verification", "Pending"))){
			  return true;
		  }
		  return false;
	  }
	  
	  /**
	   * Reads contact without a null check, so contact_info must have been loaded, and getString
	   * throws if Country is absent.
	   */
	  public String getCountry(){
		  return contact.getString("Country");
	  }
	  
	  /**
	   * The digest sits in the contact JSON under a key equal to the primary contact email, which
	   * is where SecurityAlertContact stores the server's digest.
	   */
	  public String getDigest(){
		  return contact.getString(getPrimaryContact());
	  }

	public Properties getConfigProp() {
		return this.secProp;
	}
	
	/**
	 * There is no default here, so a missing added_time makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public long addedTime(){
		return Long.parseLong(secProp.getProperty("added_time")); 
	}
	
	public long modifiedTime(){
		return Long.parseLong(secProp.getProperty("modified_time")); 
	}
	
	/**
	 * This is the maximum verification period in days, 7 when unset. EmailVerficationSchedule
	 * compares the whole days since modified_time against it.
	 */
	public long getMaxInterval(){
		return Long.parseLong(secProp.getProperty("email_verification_max_period","7")); 
	}
	
	public String getEmailVerificationStatus(){
		return secProp.getProperty("email_verification", "Pending");
	}
}
