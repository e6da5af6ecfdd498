package com.branovia.mobile.appservice.mobilewo;

import com.branovia.mobile.service.AbstractDataTransactionHandler;
import com.branovia.mobile.service.AttributeValueProvider;
import com.branovia.mobile.service.MobileAppMasterMboInfo;
import com.branovia.mobile.service.MobileAppMbo;
import com.branovia.mobile.service.MobileAppServiceBean;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The work order app's service bean: work orders (WORKORDER), the material they use (WOMATTRANS),
 * tickets (TICKET) and their activities (WOACTIVITY) are applied through their data transaction
 * handlers. A relation of a work order or ticket gets the unique id of its related record
 * (RELATEDRECKEYID), which the device finds and downloads that record by; a relation the device
 * made to a record it made takes the server's number of that record (sent before it).
 */
public class MobileWOServiceBean extends MobileAppServiceBean
{
	public MobileWOServiceBean() throws RemoteException
	{
	}

	public void init() throws MXException, RemoteException
	{
		super.init();
		registerDataTransactionHandler("WORKORDER", new WODataHandler(this));
		registerDataTransactionHandler("WOMATTRANS", new WOMatUseDataHandler());
		// Tickets are keyed by TICKETID and activities by WONUM; each handler maps the device's
		// number to the server's under that key.
		registerDataTransactionHandler("TICKET", new TicketDataHandler("TICKETID"));
		registerDataTransactionHandler("WOACTIVITY", new TicketDataHandler("WONUM"));
		AttributeValueProvider relatedRecordId = new AttributeValueProvider() {
			public void setAttributeValue(String attributeName, MobileAppMbo mobileAppMbo, MboRemote mbo) throws MXException, RemoteException
			{
				// Relation kinds whose names end in WOS point at work orders, the others at
				// tickets.
				boolean wo = mobileAppMbo.getName().endsWith("WOS");
				MboSetRemote records = getMboSet(wo ? "WORKORDER" : "TICKET");
				records.setQbeExactMatch(true);
				records.setQbe(wo ? "WONUM" : "TICKETID", mbo.getString("RELATEDRECKEY"));
				records.setQbe(wo ? "WOCLASS" : "CLASS", mbo.getString("RELATEDRECCLASS"));
				records.setQbe("SITEID", mbo.getString("RELATEDRECSITEID"));
				// Left unset when no record on the server has that key, class and site.
				if (attributeName.equals("RELATEDRECKEYID") && records.getMbo(0) != null)
					mobileAppMbo.setLongValue(attributeName, records.getMbo(0).getUniqueIDValue());
			}
		};
		AbstractDataTransactionHandler relatedRecordKey = new AbstractDataTransactionHandler() {
			public void applyMboChanges(MobileAppMbo mobileAppMbo, MobileAppMasterMboInfo info, MboRemote mbo) throws MXException, RemoteException
			{
				// The sent RELATEDRECKEY is looked up among the session headers, where a record
				// made on the device maps its number to the server's; a key without a header is
				// kept as sent.
				String key = getMobileUserInfo().getHeaderValue(mbo.getString("RELATEDRECKEY"));
				if (key != null)
					mbo.setValue("RELATEDRECKEY", key, MboConstants.NOACCESSCHECK);
			}
		};
		// All four relation kinds share one provider and one handler; a relation kind left out of
		// this list gets neither.
		String[] relations = {"WORELWOS", "WORELTICKETS", "TKRELWOS", "TKRELTICKETS"};
		for (int i = 0; i < relations.length; i++)
		{
			registerAttributeValueProvider(relations[i], relatedRecordId);
			registerDataTransactionHandler(relations[i], relatedRecordKey);
		}
	}
}
