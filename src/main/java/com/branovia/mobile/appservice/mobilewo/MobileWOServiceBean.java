package com.branovia.mobile.appservice.mobilewo;

import com.branovia.mobile.service.MobileAppServiceBean;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The work order app's service bean: work orders (WORKORDER) and the material they use
 * (WOMATTRANS) are applied through their data transaction handlers.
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
	}
}
