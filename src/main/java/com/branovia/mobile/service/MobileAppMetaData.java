/*
 * Bundles an app's whole download into one serializable value: the data group definitions, the
 * screens and the messages, each array stored by reference with no copy.
 */
package com.branovia.mobile.service;

import java.io.Serializable;

/**
 * What the device downloads about its app: data groups, screens (with the shared system
 * screens) and messages.
 */
public class MobileAppMetaData implements Serializable {

	/**
	 * Name and description are only written here; no getter in this class reads them back.
	 */
	private String appName;
	private String appDescription;
	private String version;
	/**
	 * All three arrays start null, unlike a page's record array, so a caller must check before
	 * walking one that was never set.
	 */
	private MobileAppMasterMboInfo[] allMobileAppMboInfo;
	private MobileAppUIComponentInfo[] allMobileAppUIComponentInfo;
	private MobileAppMessageInfo[] allMobileAppMessageInfo;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public MobileAppMasterMboInfo[] getAllMobileAppMboInfo() {
		return allMobileAppMboInfo;
	}

	public void setAllMobileAppMboInfo(MobileAppMasterMboInfo[] allMobileAppMboInfo) {
		this.allMobileAppMboInfo = allMobileAppMboInfo;
	}

	public MobileAppUIComponentInfo[] getAllMobileAppUIComponentInfo() {
		return allMobileAppUIComponentInfo;
	}

	public void setAllMobileAppUIComponentInfo(MobileAppUIComponentInfo[] allMobileAppUIComponentInfo) {
		this.allMobileAppUIComponentInfo = allMobileAppUIComponentInfo;
	}

	public MobileAppMessageInfo[] getAllMobileAppMessageInfo() {
		return allMobileAppMessageInfo;
	}

	public void setAllMobileAppMessageInfo(MobileAppMessageInfo[] allMobileAppMessageInfo) {
		this.allMobileAppMessageInfo = allMobileAppMessageInfo;
	}
}
