package com.branovia.mobile.service;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Fills a local attribute of a record being downloaded, from the server record.
 */
public interface AttributeValueProvider {

	/**
	 * Sets attributeName on mobileAppMbo from the server record mbo.
	 */
	public void setAttributeValue(String attributeName, MobileAppMbo mobileAppMbo, MboRemote mbo)
			throws MXException, RemoteException;
}
