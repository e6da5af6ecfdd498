package com.branovia.mobile.appservice.mobilewo;

import com.branovia.mobile.service.AbstractDataTransactionHandler;
import com.branovia.mobile.service.MobileAppMasterMboAttributeInfo;
import com.branovia.mobile.service.MobileAppMasterMboInfo;
import com.branovia.mobile.service.MobileAppMbo;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Tickets and their activities made on the device: the server gives them its own number (the key,
 * from the autokey) and unique id, and an activity the site of its ticket. The device's number is
 * mapped to the server's in the session's headers, as WODataHandler does for WONUM.
 */
public class TicketDataHandler extends AbstractDataTransactionHandler {

	private String key;
	private String keyname;

	public TicketDataHandler(String key, String keyname) {
		this.key = key;
		this.keyname = keyname;
	}

	@Override
	public boolean canIgnoreMboAttribute(MobileAppMasterMboInfo mboinfo, MobileAppMasterMboAttributeInfo attribinfo, MobileAppMbo mobilembo, MboRemote remotembo) throws MXException, RemoteException {
		return attribinfo.getName().equals(key) || attribinfo.getName().equals("TICKETUID");
	}

	@Override
	public void applyMboChanges(MobileAppMbo mobilembo, MobileAppMasterMboInfo mboinfo, MboRemote remotembo) throws MXException, RemoteException {
		if (!remotembo.toBeAdded())
			return;
		Mbo ticket = ((Mbo) remotembo).getOwner();
		if (ticket != null)
			remotembo.setValue("SITEID", ticket.getString("SITEID"), 2);
		WODataHandler.autoKey(remotembo, key, keyname);
		getMobileUserInfo().setHeader(mobilembo.getStringValue(key), remotembo.getString(key));
	}
}
