package com.branovia.mobile.appservice.mobilewo;

import com.branovia.mobile.service.AttributeValueProvider;
import com.branovia.mobile.service.MobileAppMbo;
import com.branovia.mobile.service.MobileAppServiceBean;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The work order app's service bean: work orders (WORKORDER) and the material they use
 * (WOMATTRANS) are applied through their data transaction handlers. A relation of a work order or
 * ticket gets the unique id of its related record (RELATEDRECKEYID), which the device finds and
 * downloads that record by.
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
		AttributeValueProvider relatedRecordId = new AttributeValueProvider() {
			public void setAttributeValue(String attributeName, MobileAppMbo mobileAppMbo, MboRemote mbo) throws MXException, RemoteException
			{
				boolean wo = mobileAppMbo.getName().endsWith("WOS");
				MboSetRemote records = getMboSet(wo ? "WORKORDER" : "TICKET");
				records.setQbeExactMatch(true);
				records.setQbe(wo ? "WONUM" : "TICKETID", mbo.getString("RELATEDRECKEY"));
				records.setQbe(wo ? "WOCLASS" : "CLASS", mbo.getString("RELATEDRECCLASS"));
				records.setQbe("SITEID", mbo.getString("RELATEDRECSITEID"));
				if (attributeName.equals("RELATEDRECKEYID") && records.getMbo(0) != null)
					mobileAppMbo.setLongValue(attributeName, records.getMbo(0).getUniqueIDValue());
			}
		};
		String[] relations = {"WORELWOS", "WORELTICKETS", "TKRELWOS", "TKRELTICKETS"};
		for (int i = 0; i < relations.length; i++)
			registerAttributeValueProvider(relations[i], relatedRecordId);
	}
}
