package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobileapp.WOApp;

/**
 * The status changes a work order may make.
 */
public class WOStatusHandler
{
	private WOApp app;
	private MobileMboDataBean statusDomain;

	public WOStatusHandler(WOApp app, MobileMboDataBean statusDomain)
	{
		this.app = app;
		this.statusDomain = statusDomain;
	}

	public boolean canChangeStatus(String from, String to) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: work order status changes");
	}
}
