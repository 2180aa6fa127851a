/*
 * Holds the contact form's values as strings and turns seven of them into the JSONObject sent to
 * the service, keyed by the names the service reads. The installation ID and the product's own
 * form data never enter that object. Each field starts as null and changes only through its
 * setter, so a value the host never sets reaches getInsertReq as null.
 */
package com.zoho.me.security.alert.common;

import org.json.JSONObject;

/**
 * The values of the contact form, filled by the host product when the form is saved.
 */
public class AlertCommonData {
	
	private String primaryContact = null;
	private String secondaryContacts = null;
	private String telephone = null;
	private String domainIp = null;
	private String autoUpgrade = null;
	private String publicCloud = null;
	private String country = null;
	private String installationID = null;
	private ProductSpecificFormData productSpecificFormData = null;
	
	/**
	 * The contact as the service takes it, under the keys Config reads back. Values that
	 * Util.isValidInput rejects are left out.
	 */
	public JSONObject getInsertReq(){
		// Each row pairs a service key with its field, so a new form value needs a row here as
		// well as a field and a setter, or it is never sent.
		String[][] fields = {{"Primary_contact_email", primaryContact}, {"Secondary_contact_emails", secondaryContacts},
				{"Telephone_number", telephone}, {"domainip", domainIp}, {"auto_upgrade", autoUpgrade},
				{"public_cloud", publicCloud}, {"Country", country}};
		JSONObject req = new JSONObject();
		for(String[] field : fields){
			// JSONObject.put with a null value stores no key, so an unset field is absent from the
			// request whichever way this check goes.
			if(Util.isValidInput(field[1])){
				req.put(field[0], field[1]);
			}
		}
		return req;
	}
	
	public String getPrimaryContact(){
		return this.primaryContact;
	}
	
	public void setPrimaryContact(String primaryContact){
		this.primaryContact = primaryContact;
	}
	
	public void setSecondaryContacts(String secondaryContacts){
		this.secondaryContacts = secondaryContacts;
	}
	
	public void setTelephone(String telephone){
		this.telephone = telephone;
	}
	
	public void setDomainIp(String domainIp){
		this.domainIp = domainIp;
	}
	
	public void setAutoUpgrade(String autoUpgrade){
		this.autoUpgrade = autoUpgrade;
	}
	
	public void setPublicCloud(String publicCloud){
		this.publicCloud = publicCloud;
	}
	
	public void setCountry(String country){
		this.country = country;
	}
	
	protected void setInstallationID(String installationID){
		this.installationID = installationID;
	}
	
	public ProductSpecificFormData getProductSpecificFormData(){
		return this.productSpecificFormData;
	}
	
	public void setProductSpecificFormData(ProductSpecificFormData productSpecificFormData){
		this.productSpecificFormData = productSpecificFormData;
	}
}
