/*
 * Declares the RMI entry point of the mobile service: app checks by name, the per-user bean that
 * serves each device through MobileAppServiceBeanRemote, and administration of app definitions and
 * record analysis. Device-facing calls take a MobileUserInfo, cloning, import and export take a
 * platform UserInfo, and the two analysis calls a plain user name.
 */
package com.branovia.mobile.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.app.mobiledata.virtual.MobCountAnalysisSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The mobile service: app checks, a bean per user, and the administration of app definitions.
 */
public interface MobileAppServiceRemote extends Remote {

	public boolean isValidMobileApp(String appName) throws MXException, RemoteException;

	public boolean isValidLicensedMobileApp(String appName) throws MXException, RemoteException;

	public String getMobileAppVersion(String appName) throws MXException, RemoteException;

	public MobileAppServiceBeanRemote getMobileAppServiceBean(MobileUserInfo mobileUserInfo)
			throws MXException, RemoteException;

	public String getMobileWebServiceInterface(MobileUserInfo mobileUserInfo) throws MXException, RemoteException;

	/**
	 * These checks take the user info directly, so a caller can ask them without first getting a
	 * bean.
	 */
	public boolean hasPendingTransactions(MobileUserInfo mobileUserInfo) throws MXException, RemoteException;

	public boolean hasPendingErrorTransactions(MobileUserInfo mobileUserInfo) throws MXException, RemoteException;

	public void cloneApp(UserInfo userInfo, String originalAppName, String newAppName)
			throws MXException, RemoteException;

	/**
	 * Import takes the definition XML as bytes, and export returns one app's definition as bytes.
	 */
	public void importMetaData(UserInfo userInfo, byte[] metaDataXml) throws MXException, RemoteException;

	public byte[] exportMetaData(UserInfo userInfo, String appName) throws MXException, RemoteException;

	/**
	 * Both analysis calls return void and take the set they work on as their first argument.
	 */
	public void analyzeData(MboSetRemote mboSet, String userName, String applicationName,
			boolean performExpensiveAnalysis) throws MXException, RemoteException;

	public void countMobileRecords(MobCountAnalysisSetRemote mobCountAnalysisSetRemote, String userName,
			String applicationName) throws MXException, RemoteException;
}
