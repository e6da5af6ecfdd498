/*
 * Holds one app's definition as a loader fills it in: plain properties, the data groups keyed by
 * name, the screen components and the messages. Data groups go in through
 * addMobileAppMasterMboInfo and come out by name, through an iterator or as an array, always in
 * the order they were first added. Only getDescription goes to the server; every other member just
 * reads or writes a field.
 */
package com.branovia.mobile.service;

import com.branovia.mobile.util.logging.MobileLoggers;

import java.util.Iterator;
import java.util.LinkedHashMap;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

/**
 * One mobile app as its definition XML gives it: data groups (all, dependents included, by
 * name), screens and messages.
 */
public class MobileAppInfo implements MobileLoggers {

	private String platform;
	private String appName;
	private String appDescription;
	private String version;
	private String appServiceBeanClassName;
	private String mobileWebServiceInterface;
	/**
	 * Keyed by the name given to addMobileAppMasterMboInfo, in insertion order; adding under a
	 * name already present replaces the entry but keeps its first position.
	 */
	private LinkedHashMap masterMboInfos = new LinkedHashMap();
	/**
	 * Starts empty, and its setter turns null into an empty array, so its getter never returns
	 * null.
	 */
	private MobileAppUIComponentInfo[] uiComponentInfos = new MobileAppUIComponentInfo[0];
	/**
	 * Has no default, so getAllMobileAppMessageInfo returns null until a non-null array is set.
	 */
	private MobileAppMessageInfo[] messageInfos;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDescription() {
		return appDescription;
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

	public String getAppServiceBeanClassName() {
		return appServiceBeanClassName;
	}

	public void setAppServiceBeanClassName(String appServiceBeanClassName) {
		this.appServiceBeanClassName = appServiceBeanClassName;
	}

	public String getMobileWebServiceInterface() {
		return mobileWebServiceInterface;
	}

	public void setMobileWebServiceInterface(String mobileWebServiceInterface) {
		this.mobileWebServiceInterface = mobileWebServiceInterface;
	}

	/**
	 * The system apps hold what every app shares; they are not apps of their own.
	 */
	public boolean isInternalApp() {
		// The constants are the receivers of equals, so a null appName gives false instead of
		// throwing.
		return MobileAppServiceBean.MOBILE_SYSTEMAPP_CDC.equals(appName)
				|| MobileAppServiceBean.MOBILE_SYSTEMAPP_CLDC.equals(appName);
	}

	public void addMobileAppMasterMboInfo(String name, MobileAppMasterMboInfo info) {
		masterMboInfos.put(name, info);
	}

	public MobileAppMasterMboInfo getMobileAppMasterMboInfo(String name) {
		// A null name returns null without a lookup; an unknown name also gives null.
		return name == null ? null : (MobileAppMasterMboInfo) masterMboInfos.get(name);
	}

	public Iterator getAllMobileAppMasterMboInfo() {
		// Iterates the map's live values view, so the order matches that of the first additions.
		return masterMboInfos.values().iterator();
	}

	/**
	 * Every data group the device keeps, dependents included.
	 */
	public MobileAppMasterMboInfo[] getAllMobileAppMboInfo(MobileUserInfo mobileUserInfo) {
		// Builds a new array on each call, in the same order as the iterator.
		return (MobileAppMasterMboInfo[]) masterMboInfos.values().toArray(new MobileAppMasterMboInfo[0]);
	}

	/**
	 * The data group's label: the app's MAXLABELS value for it, else the description of its
	 * definition, else its name.
	 */
	public String getDescription(MobileUserInfo mobileUserInfo, MobileAppMasterMboInfo info) {
		try {
			MboSetRemote labels = MXServer.getMXServer().getMboSet("MAXLABELS", mobileUserInfo.getUserInfo());
			// With exact matching, APP and ID must equal the whole values rather than match them
			// as patterns.
			labels.setQbeExactMatch(true);
			labels.setQbe("APP", appName);
			labels.setQbe("ID", info.getName());
			MboRemote label = labels.getMbo(0);
			// A label row whose VALUE is null falls through to the definition's own text.
			if (label != null && !label.isNull("VALUE")) {
				return label.getString("VALUE");
			}
		} catch (Exception e) {
			MOBILEAPPSERVICELOGGER.error("Failed to read the label of " + info.getName(), e);
		}
		// For example, with no label row and no description, a data group named WORKORDER is
		// labelled WORKORDER.
		return info.getDescription() != null ? info.getDescription() : info.getName();
	}

	public MobileAppUIComponentInfo[] getAllMobileAppUIComponentInfo() {
		return uiComponentInfos;
	}

	public void setAllMobileAppUIComponentInfo(MobileAppUIComponentInfo[] uiComponentInfos) {
		this.uiComponentInfos = uiComponentInfos == null ? new MobileAppUIComponentInfo[0] : uiComponentInfos;
	}

	public MobileAppMessageInfo[] getAllMobileAppMessageInfo() {
		return messageInfos;
	}

	public void setAllMobileAppMessageInfo(MobileAppMessageInfo[] messageInfos) {
		this.messageInfos = messageInfos;
	}
}
