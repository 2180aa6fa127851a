/*
 * Sends one HTTP or HTTPS request and returns the response body as text, or null when the status
 * is 300 or more. Each instance keeps the status code and error body of its most recent request,
 * and callers read them through getResponseCode and getErrorMsg after the call. secureConnect
 * passes plain http: URLs to nonSecureConnect and may otherwise route through an authenticated
 * HTTP proxy. After that, both follow the same steps: set headers, write the payload's toString,
 * check the rate-limit headers, possibly pause, and read the body with readFromStream.
 */
package com.zoho.me.security.alert.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import java.util.Base64;

public class Connector {
	
	
	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(Connector.class.getName());
	
	/**
	 * Stays -1 until a request gets a response code, and each call overwrites it.
	 */
	private int status = -1;
	
	private String errorMsg = null;

	protected String getErrorMsg() {
		return this.errorMsg;
	}
	
	protected int getResponseCode() {
		return this.status;
	}	

	protected String nonSecureConnect(String reqUrl, Properties headers, String method, Object payLoad) throws IOException {

		URL url = new URL(reqUrl);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setRequestMethod(method);
		urlConn.setAllowUserInteraction(false);
		urlConn.setDoOutput(true);
		if (headers != null) {
			for (String headerName : headers.stringPropertyNames()) {
				urlConn.setRequestProperty(headerName, headers.getProperty(headerName));
			}
		}
		if(payLoad != null){
			OutputStreamWriter wr= new OutputStreamWriter(urlConn.getOutputStream());
			try{
				wr.write(payLoad.toString());
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				wr.flush();
			}
		}
		// Reading the header fields sends the request and waits for the response, so every request
		// setting must be applied before this line.
		Map<String, List<String>> resHeader = urlConn.getHeaderFields();
		// The default of 100 is above the threshold of 5, so without either header only a 429 or
		// 403 status causes a pause. Example: X-Rate-Limit-Remaining: 3 sets remainingCalls to 3,
		// and the thread sleeps 60 seconds before reading the body.
		int remainingCalls = 100;
		if (resHeader != null
				&& (resHeader.get("X-Rate-Limit-Remaining") != null || resHeader.get("X-RATELIMIT-REMAINING") != null)) {
			if (resHeader.get("X-Rate-Limit-Remaining") != null) {
				// A non-numeric header value throws NumberFormatException out of the method.
				remainingCalls = Integer.parseInt(resHeader.get("X-Rate-Limit-Remaining").get(0));
			} else if (resHeader.get("X-RATELIMIT-REMAINING") != null) {
				remainingCalls = Integer.parseInt(resHeader.get("X-RATELIMIT-REMAINING").get(0));
			}
		}
		if ((urlConn.getResponseCode() == 429) || (urlConn.getResponseCode() == 403) || (remainingCalls <= 5)) {
			try {
				// The response has already arrived, so the pause only delays this method's return
				// and any later request from the same caller. An interrupt ends it early.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		status = urlConn.getResponseCode();
		if (urlConn.getResponseCode() < 300 ){ 
			// readFromStream adds a newline after every line, so callers such as
			// EmailVerficationSchedule trim the result before comparing it.
			return  readFromStream(urlConn.getInputStream()).toString();
		} else {
			// Objects.toString keeps errorMsg null when the connection offers no error stream.
			errorMsg = Objects.toString(readFromStream(urlConn.getErrorStream()), null);
			logger.info(urlConn.getResponseCode()+" -- Error while making request -- "+ errorMsg);
			return null;
		}
	}
	
	
	protected String secureConnect(String reqUrl, Properties headers, String method, Object payLoad,Properties proxyDetails) throws IOException {
		// Plain http URLs skip the proxy completely, whatever proxyDetails holds.
		if(reqUrl.startsWith("http:")){
			return nonSecureConnect(reqUrl,headers,method,payLoad);
		}
		URL url = new URL(reqUrl);
		HttpsURLConnection urlConn = null;
		if(isValidProxy(proxyDetails)){
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyDetails.getProperty("host"), Integer.parseInt(proxyDetails.getProperty("port"))));
			Base64.Encoder encoder = Base64.getEncoder();
	        // Proxy credentials are sent both as a preset Basic Proxy-Authorization header and
	        // through a default Authenticator. For example, user:pw becomes "Basic dXNlcjpwdw==".
	        // getBytes uses the platform default charset.
	        String encodedUserPwd = encoder.encodeToString( (proxyDetails.getProperty("username") +":"+proxyDetails.getProperty("password")).getBytes());
	        urlConn = (HttpsURLConnection) url.openConnection(proxy);
	        urlConn.setRequestProperty("Proxy-Authorization", "Basic " + encodedUserPwd);
	        // Authenticator.setDefault is JVM-wide, so these credentials stay installed for every
	        // later connection in the process.
	        Authenticator.setDefault (new ProxyAuthenticator(proxyDetails.getProperty("username"),proxyDetails.getProperty("password")));
		}else{
			urlConn = (HttpsURLConnection) url.openConnection();
		}
		
		urlConn.setRequestMethod(method);
		urlConn.setAllowUserInteraction(false);
		urlConn.setDoOutput(true);
		if (headers != null) {
			for (String headerName : headers.stringPropertyNames()) {
				urlConn.setRequestProperty(headerName, headers.getProperty(headerName));
			}
		}
		if(payLoad != null){
			OutputStreamWriter wr= new OutputStreamWriter(urlConn.getOutputStream());
			try{
				wr.write(payLoad.toString());
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				wr.flush();
			}
		}
		Map<String, List<String>> resHeader = urlConn.getHeaderFields();
		int remainingCalls = 100;
		if (resHeader != null
				&& (resHeader.get("X-Rate-Limit-Remaining") != null || resHeader.get("X-RATELIMIT-REMAINING") != null)) {
			if (resHeader.get("X-Rate-Limit-Remaining") != null) {
				remainingCalls = Integer.parseInt(resHeader.get("X-Rate-Limit-Remaining").get(0));
			} else if (resHeader.get("X-RATELIMIT-REMAINING") != null) {
				remainingCalls = Integer.parseInt(resHeader.get("X-RATELIMIT-REMAINING").get(0));
			}
		}
		if ((urlConn.getResponseCode() == 429) || (urlConn.getResponseCode() == 403) || (remainingCalls <= 5)) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		status = urlConn.getResponseCode();
		if (urlConn.getResponseCode() < 300 ){ 
			return  readFromStream(urlConn.getInputStream()).toString();
		} else {
			errorMsg = Objects.toString(readFromStream(urlConn.getErrorStream()), null);
			logger.info(urlConn.getResponseCode()+" -- Error while making request -- "+ errorMsg);
			return null;
		}
	}

	/**
	 * Reads line by line, drops each original line ending and appends \n, so "a\r\nb" becomes
	 * "a\nb\n". Returns null for a null stream. On a read error it returns whatever was read so
	 * far, and the reader is closed whenever one was opened.
	 */
	public static StringBuffer readFromStream(InputStream ins) {
		BufferedReader in = null;
		StringBuffer sb = null;
		try {
			if (ins != null) {
				sb = new StringBuffer();
				in = new BufferedReader(new InputStreamReader(ins));
				String line = null;
				while ((line = in.readLine()) != null) {
					sb.append(line).append("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e1) {

			}
		}
		return sb;
	}
	
	/**
	 * Accepts a proxy only when host is present and is neither "" nor a single space, and port
	 * parses to a non-negative integer. A missing or non-numeric port throws inside the try and
	 * yields false.
	 */
	private static boolean isValidProxy(Properties proxyProp){
		try{
			if(proxyProp == null){
				return false;
			}
			if((proxyProp.getProperty("host") == null)||(proxyProp.get("host").equals(""))||(proxyProp.get("host").equals(" "))){
				return false;
			}else if( Integer.parseInt(proxyProp.getProperty("port")) < 0){
				return false;
			}else{
				return true;
			}
		}catch (Exception e){
			return false;
		}
	}
}
