package com.branovia.mobile.appservice.mobileinv;

import com.branovia.mobile.service.AttributeValueProvider;
import com.branovia.mobile.service.MobileAppMbo;
import com.branovia.mobile.service.MobileAppServiceBean;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The inventory app's bean: PO receipts and transfers from the device are applied by their own
 * handlers; the device asks it whether an item can be issued and for new asset numbers.
 */
public class MobileInvServiceBean extends MobileAppServiceBean implements MobileInvServiceBeanRemote
{
	public MobileInvServiceBean() throws RemoteException
	{
	}

	public void init() throws MXException, RemoteException
	{
		super.init();
		registerDataTransactionHandler("MATRECTRANS", new POReceiptsDataHandler(this));
		registerDataTransactionHandler("TRANSFERS", new TransferDataHandler(this));
		// a PO line's ITEMLOT is the lot type of its item
		registerAttributeValueProvider("PO_POLINE", new AttributeValueProvider()
		{
			public void setAttributeValue(String attributeName, MobileAppMbo line, MboRemote mbo) throws MXException, RemoteException
			{
				// A PO line with no matching item leaves ITEMLOT unset.
				MboRemote item = mbo.getMboSet("ITEM", "ITEM", "itemnum = :itemnum and itemsetid = :itemsetid").getMbo(0);
				if (attributeName.equals("ITEMLOT") && item != null)
					line.setStringValue(attributeName, item.getString("LOTTYPE"));
			}
		});
	}

	/**
	 * Whether the issue's storeroom (STORELOC, SITEID) holds its QUANTITY of the item: the current
	 * balances of the item there, of the bin, lot and condition the issue names, add up to at
	 * least the quantity.
	 */
	public boolean checkItemAvailability(MobileAppMbo issue) throws MXException, RemoteException
	{
		String[][] keys = {{"ITEMNUM", "ITEMNUM"}, {"LOCATION", "STORELOC"}, {"SITEID", "SITEID"}, {"ITEMSETID", "ITEMSETID"},
			{"BINNUM", "BINNUM"}, {"LOTNUM", "LOTNUM"}, {"CONDITIONCODE", "CONDITIONCODE"}};
		MboSetRemote balances = getMboSet("INVBALANCES");
		// Exact match, so a given bin such as A1 does not also match A10.
		balances.setQbeExactMatch(true);
		for (int i = 0; i < keys.length; i++)
		{
			String value = issue.getStringValue(keys[i][1]);
			// the item and its storeroom are always matched, the others only when given
			if (value != null && value.length() > 0)
				balances.setQbe(keys[i][0], value);
			else if (i < 3)
				balances.setQbe(keys[i][0], "~NULL~");
		}
		double available = 0;
		// Every matching balance is added, so an issue naming no bin counts all bins: balances of
		// 4 and 6 make 10, enough for a QUANTITY of 10.
		for (int i = 0; balances.getMbo(i) != null; i++)
		{
			available += balances.getMbo(i).getDouble("CURBAL");
		}
		return available >= issue.getDoubleValue("QUANTITY");
	}

	/**
	 * count new asset numbers of the server's auto numbering (AUTOKEY ASSETNUM), never given
	 * again.
	 */
	public String[] getAutoNumberList(Integer count) throws MXException, RemoteException
	{
		// Locks on the class so that two calls in this server never read the same SEED.
		synchronized (MobileInvServiceBean.class)
		{
			MboSetRemote keys = getMboSet("AUTOKEY");
			keys.setQbeExactMatch(true);
			keys.setQbe("AUTOKEYNAME", "ASSETNUM");
			MboRemote key = keys.getMbo(0);
			if (key == null)
				throw new MXApplicationException("system", "noautokey", new Object[] {"ASSETNUM"});
			// count must not be null; 0 gives an empty list and saves SEED unchanged.
			String[] numbers = new String[count.intValue()];
			long seed = key.getLong("SEED");
			for (int i = 0; i < numbers.length; i++)
			{
				// With PREFIX A and SEED 1000, count 3 gives A1000, A1001 and A1002.
				numbers[i] = key.getString("PREFIX") + (seed + i);
			}
			// SEED moves past the numbers handed out (1003 in that case) and is saved before they
			// are returned, so none is given twice.
			key.setValue("SEED", seed + numbers.length, MboConstants.NOACCESSCHECK);
			keys.save();
			return numbers;
		}
	}
}
