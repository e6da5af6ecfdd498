package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobileapp.WOApp;

/**
 * The status changes a work order may make, by the internal values (WOSTATUS) of the statuses: a
 * closed or cancelled work order stays so, a completed one may only be closed, none goes back to
 * waiting for approval, and only one whose work has not started may be cancelled.
 */
public class WOStatusHandler
{
	private WOApp app;
	private MobileMboDataBean woBean;

	/**
	 * woBean is the bean of the work order, whose site and organization the statuses are
	 * looked up for.
	 */
	public WOStatusHandler(WOApp app, MobileMboDataBean woBean)
	{
		this.app = app;
		this.woBean = woBean;
	}

	/**
	 * from and to are shown statuses, compared by their internal WOSTATUS values.
	 */
	public boolean canChangeStatus(String from, String to) throws MobileApplicationException
	{
		String current = app.getInternalValue(woBean, "WOSTATUS", from);
		String next = app.getInternalValue(woBean, "WOSTATUS", to);
		// CLOSE and CAN are final, and WAPPR is never an allowed target.
		if (current.equals("CLOSE") || current.equals("CAN") || next.equals("WAPPR"))
		{
			return false;
		}
		if (current.equals("COMP"))
		{
			// From COMP the only allowed move is to CLOSE.
			return next.equals("CLOSE");
		}
		// Cancelling is refused only from INPRG; every other move from the remaining statuses is
		// allowed.
		return !next.equals("CAN") || !current.equals("INPRG");
	}
}
