package com.branovia.mobile.app.mobileinv;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.CDCMobileMboDataFormatter;
import com.branovia.mobile.app.DefaultMobileWebServiceProxy;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.service.MobileAppMbo;

/**
 * The inventory app's calls to the server.
 */
public class MobileInvWebServiceProxy extends DefaultMobileWebServiceProxy
{
	public MobileInvWebServiceProxy(String appName)
	{
		super(appName);
	}

	/**
	 * Whether the server has the issue's item in its storeroom: the issue's item, storeroom, bin,
	 * lot, condition and quantity go to the user's bean.
	 */
	public boolean checkItemAvailability(MobileMbo issue) throws MobileApplicationException
	{
		String[] names = {"ITEMNUM", "ITEMSETID", "STORELOC", "SITEID", "BINNUM", "LOTNUM", "CONDITIONCODE"};
		MobileAppMbo asked = new MobileAppMbo();
		for (int i = 0; i < names.length; i++)
		{
			asked.setStringValue(names[i], issue.getValue(names[i]));
		}
		// An empty quantity goes as 0. Other text is read in the device's locale, so "1,5" under a
		// German locale is 1.5. Text that is not a number throws NumberFormatException.
		asked.setDoubleValue("QUANTITY", issue.isNull("QUANTITY") ? 0 : CDCMobileMboDataFormatter.stringToDouble(issue.getValue("QUANTITY")));
		// The bean's answer must be a Boolean.
		return ((Boolean) call("checkItemAvailability", new Class[] {MobileAppMbo.class}, new Object[] {asked})).booleanValue();
	}

	/**
	 * count new asset numbers from the server's auto numbering.
	 */
	public String[] getAutoNumberList(Integer count) throws MobileApplicationException
	{
		return (String[]) call("getAutoNumberList", new Class[] {Integer.class}, new Object[] {count});
	}
}
