package com.zoho.me.security.alert.common;

import org.json.JSONObject;

/**
 * The host product's own form records, sent beside the contact form.
 */
public interface ProductSpecificFormData {
	
	public JSONObject getAllRecords();
}
