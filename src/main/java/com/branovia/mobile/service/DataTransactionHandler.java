package com.branovia.mobile.service;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A data group's own handling of the device's transactions: it may take them over, skip
 * records or attributes, and add its changes before and after the save.
 */
public interface DataTransactionHandler {

	public void setMobileUserInfo(MobileUserInfo mobileUserInfo);

	/**
	 * True when the handler applies every change of the data group itself.
	 */
	public boolean canIgnoreChanges() throws MXException, RemoteException;

	/**
	 * Per record: true when the handler applies this record's changes itself.
	 */
	public boolean canIgnoreChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info)
			throws MXException, RemoteException;

	public void applyChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info, MboRemote mbo)
			throws MXException, RemoteException;

	/**
	 * The set the data group's records are saved in, or null for the set of its object.
	 */
	public MboSetRemote getMboSet(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info)
			throws MXException, RemoteException;

	/**
	 * True when the device's value for attrInfo is not applied to mbo.
	 */
	public boolean canIgnoreMboAttribute(MobileAppMasterMboInfo info, MobileAppMasterMboAttributeInfo attrInfo,
			MobileAppMbo mobileAppMbo, MboRemote mbo) throws MXException, RemoteException;

	/**
	 * Adds the handler's own changes to mbo.
	 */
	public void applyMboChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info, MboRemote mbo)
			throws MXException, RemoteException;

	public void applyChangesBeforeSave(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info, MboRemote mbo)
			throws MXException, RemoteException;

	public void applyChangesAfterSave(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info, MboRemote mbo)
			throws MXException, RemoteException;
}
