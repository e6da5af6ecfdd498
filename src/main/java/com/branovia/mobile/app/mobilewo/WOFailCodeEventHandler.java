package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;

/**
 * Failure codes of work orders.
 */
public class WOFailCodeEventHandler
{
	/**
	 * The number of failure code levels (FAILURECODE1..n) of the failure report: the attributes
	 * FAILURECODE1, FAILURECODE2, ... the bean's records have, up to the first missing one.
	 */
	public int getFailRepLevels(MobileMboDataBean failureReport) throws MobileApplicationException
	{
		int levels = 0;
		while (levels < 25 && failureReport.getMobileMboInfo().getAttributeInfo("FAILURECODE" + (levels + 1)) != null)
		{
			levels++;
		}
		return levels;
	}
}
