package com.zoho.me.security.alert.common;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the proxy's request for credentials with the configured user and password.
 */
public class ProxyAuthenticator extends Authenticator {
	
	private String user = null;
	
	private String password = null;
	
	public ProxyAuthenticator(String user, String password){
		this.user = user;
		this.password = password;
	}
	
	@Override
	protected PasswordAuthentication getPasswordAuthentication(){
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
