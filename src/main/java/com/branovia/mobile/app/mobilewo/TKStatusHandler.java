package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobileapp.WOApp;

/**
 * The status changes a ticket of one class may make, in its status domain.
 */
public class TKStatusHandler
{
	private WOApp app;
	private MobileMboDataBean statusBean;
	private String statusDomain;

	public TKStatusHandler(WOApp app, MobileMboDataBean statusBean, String statusDomain)
	{
		this.app = app;
		this.statusBean = statusBean;
		this.statusDomain = statusDomain;
	}

	public boolean canChangeStatus(String from, String to) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: ticket status changes");
	}
}
