package com.branovia.mobile.service;

import java.util.Enumeration;
import java.util.Hashtable;

import psdi.security.UserInfo;

/**
 * Who is calling: the signed-in user, the app and the device (its id is a number); headers are
 * values the session's handlers keep between transactions (e.g. a device WONUM to the server's).
 */
public class MobileUserInfo {

	private UserInfo userInfo;
	private String applicationName;
	private String mobileId;
	/**
	 * Starts empty, so getHeaderValue gives null for every name until setHeaders supplies a table.
	 */
	private Hashtable headers = new Hashtable();

	public MobileUserInfo(UserInfo userInfo, String applicationName, String mobileId) {
		this.userInfo = userInfo;
		this.applicationName = applicationName;
		this.mobileId = mobileId;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getMobileId() {
		return mobileId;
	}

	public Enumeration getHeaderNames() {
		return headers.keys();
	}

	/**
	 * The header's value, null when there is none.
	 */
	public String getHeaderValue(String name) {
		// Values are cast to String, so a table holding other kinds of values fails here.
		return (String) headers.get(name);
	}

	public void setHeaders(Hashtable headers) {
		// The table is kept as given, not copied, so later changes to it show here.
		this.headers = headers;
	}
}
