package com.branovia.mobile.service;

import psdi.security.UserInfo;

/**
 * Who is calling: the signed-in user, the app and the device (its id is a number).
 */
public class MobileUserInfo {

	private UserInfo userInfo;
	private String applicationName;
	private String mobileId;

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
}
