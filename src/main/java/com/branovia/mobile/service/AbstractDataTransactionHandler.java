/*
 * Base for data group handlers: each check returns false, each hook does nothing, and getMboSet
 * returns null. A subclass overrides only the steps it takes part in and can read the user given
 * through setMobileUserInfo.
 */
package com.branovia.mobile.service;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A handler that changes nothing: the bean applies every change itself. Handlers override what
 * they need.
 */
public abstract class AbstractDataTransactionHandler implements DataTransactionHandler {

	/**
	 * Null until setMobileUserInfo is called.
	 */
	private MobileUserInfo mobileUserInfo;

	public void setMobileUserInfo(MobileUserInfo mobileUserInfo) {
		this.mobileUserInfo = mobileUserInfo;
	}

	public MobileUserInfo getMobileUserInfo() {
		return mobileUserInfo;
	}

	/**
	 * False means the handler does not take over the data group's changes.
	 */
	public boolean canIgnoreChanges() throws MXException, RemoteException {
		return false;
	}

	public boolean canIgnoreChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info)
			throws MXException, RemoteException {
		return false;
	}

	public void applyChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info, MboRemote mbo)
			throws MXException, RemoteException {
	}

	public MboSetRemote getMboSet(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info)
			throws MXException, RemoteException {
		// Null tells the caller to save in the set of the data group's object.
		return null;
	}

	public boolean canIgnoreMboAttribute(MobileAppMasterMboInfo info, MobileAppMasterMboAttributeInfo attrInfo,
			MobileAppMbo mobileAppMbo, MboRemote mbo) throws MXException, RemoteException {
		// False keeps every attribute in the save.
		return false;
	}

	public void applyMboChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info, MboRemote mbo)
			throws MXException, RemoteException {
	}

	/**
	 * Runs before the save; the default adds no changes.
	 */
	public void applyChangesBeforeSave(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info, MboRemote mbo)
			throws MXException, RemoteException {
	}

	public void applyChangesAfterSave(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info, MboRemote mbo)
			throws MXException, RemoteException {
	}
}
