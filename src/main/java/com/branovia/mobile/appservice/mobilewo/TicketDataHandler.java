package com.branovia.mobile.appservice.mobilewo;

import com.branovia.mobile.service.AbstractDataTransactionHandler;
import com.branovia.mobile.service.MobileAppMasterMboAttributeInfo;
import com.branovia.mobile.service.MobileAppMasterMboInfo;
import com.branovia.mobile.service.MobileAppMbo;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Tickets and their activities made on the device keep the number (the key, from the host's autokey)
 * and unique id the server gives them, and an activity takes the site of its ticket. The device's
 * number is mapped to the server's in the session's headers, as WODataHandler does for WONUM.
 */
public class TicketDataHandler extends AbstractDataTransactionHandler {

	private String key;

	public TicketDataHandler(String key) {
		this.key = key;
	}

	@Override
	public boolean canIgnoreMboAttribute(MobileAppMasterMboInfo mboinfo, MobileAppMasterMboAttributeInfo attribinfo, MobileAppMbo mobilembo, MboRemote remotembo) throws MXException, RemoteException {
		// The device's number and TICKETUID are never copied, so the server's own stay on the
		// record.
		return attribinfo.getName().equals(key) || attribinfo.getName().equals("TICKETUID");
	}

	@Override
	public void applyMboChanges(MobileAppMbo mobilembo, MobileAppMasterMboInfo mboinfo, MboRemote remotembo) throws MXException, RemoteException {
		// Only a record being added gets a site or a header mapping; an update changes nothing
		// here.
		if (!remotembo.toBeAdded())
			return;
		// An activity takes its ticket's SITEID; a record with no owner keeps its own.
		Mbo ticket = ((Mbo) remotembo).getOwner();
		if (ticket != null)
			remotembo.setValue("SITEID", ticket.getString("SITEID"), MboConstants.NOACCESSCHECK);
		// The headers are copied, the mapping added and the whole table set back, so the session's
		// earlier mappings stay.
		Hashtable headers = new Hashtable();
		for (Enumeration e = getMobileUserInfo().getHeaderNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			headers.put(name, getMobileUserInfo().getHeaderValue(name));
		}
		// The device's number maps to the server's: a ticket made on the device as 1001 and saved
		// as 2050 lets relations sent after it refer to 2050.
		headers.put(mobilembo.getStringValue(key), remotembo.getString(key));
		getMobileUserInfo().setHeaders(headers);
	}
}
