package com.zoho.me.security.alert.bean;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Implemented by the host product and named in the data_handler entry of secalt.properties.
 */
public interface SecurityAlertDataHandler {
	
	/**
	 * Whether the user of this request may change the security alert contact.
	 */
	public boolean allowUserToUpdate(HttpServletRequest request);
	
	/**
	 * The proxy to reach the service through, with the keys host, port, username and password, or
	 * null for none.
	 */
	public Properties getProxy();
}
