package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;

/**
 * Failure codes of work orders.
 */
public class WOFailCodeEventHandler
{
	/**
	 * The number of failure code levels (FAILURECODE1..n) of the failure report.
	 */
	public int getFailRepLevels(MobileMboDataBean failureReport) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: failure reports");
	}
}
