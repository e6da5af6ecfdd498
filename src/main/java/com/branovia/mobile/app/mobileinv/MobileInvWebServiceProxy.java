package com.branovia.mobile.app.mobileinv;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.DefaultMobileWebServiceProxy;
import com.branovia.mobile.mbo.MobileMbo;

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
	 * Whether the server has the issue's item in its storeroom.
	 */
	public boolean checkItemAvailability(MobileMbo issue) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 7: the inventory bean's server side");
	}

	/**
	 * count new asset numbers from the server's auto numbering.
	 */
	public String[] getAutoNumberList(Integer count) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 7: the inventory bean's server side");
	}
}
