package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobileapp.WOApp;

/**
 * The status changes a ticket of one class may make, in its status domain: a closed ticket stays
 * closed, none goes back to new, and a resolved one may only be closed or taken up again.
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

	/**
	 * from and to are the shown statuses; they are compared by their internal values in
	 * statusDomain.
	 */
	public boolean canChangeStatus(String from, String to) throws MobileApplicationException
	{
		String current = app.getInternalValue(statusBean, statusDomain, from);
		String next = app.getInternalValue(statusBean, statusDomain, to);
		// A closed ticket may never change, and no ticket may ever be set back to NEW.
		if (current.equals("CLOSED") || next.equals("NEW"))
		{
			return false;
		}
		// From RESOLVED only CLOSED or INPROG are allowed; from any other status every remaining
		// change is.
		return !current.equals("RESOLVED") || next.equals("CLOSED") || next.equals("INPROG");
	}
}
