package com.branovia.mobile.appservice.mobileinv;

import com.branovia.mobile.service.MobileAppMbo;
import com.branovia.mobile.service.MobileAppServiceBeanRemote;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * What the inventory app asks of its user's bean besides the common calls.
 */
public interface MobileInvServiceBeanRemote extends MobileAppServiceBeanRemote
{
	/**
	 * Whether the storeroom's current balances cover the issue's QUANTITY.
	 */
	public boolean checkItemAvailability(MobileAppMbo issue) throws MXException, RemoteException;

	/**
	 * count new asset numbers, each handed out once only.
	 */
	public String[] getAutoNumberList(Integer count) throws MXException, RemoteException;
}
