package com.zoho.me.security.alert.common;

public class Constants {
	
	/**
	 * The service's base address, from the app_url entry of secalt.properties.
	 */
	public static String getAppUrl(){
		return Config.getInstance().getConfigProp().getProperty("app_url");
	}
}
