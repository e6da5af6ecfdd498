package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

/**
 * Failure codes of work orders; as the failure page's handler, a changed failure code marks the
 * record's failure report changed (FAILUREREPORTCHANGED), so that the server applies it.
 */
public class WOFailCodeEventHandler implements UIEventHandler
{
	/**
	 * Only failurecodechanged is handled; any other event returns false and changes nothing.
	 */
	public boolean performEvent(UIEvent event) throws MobileApplicationException
	{
		if (!"failurecodechanged".equals(event.getEventName()))
		{
			return false;
		}
		((AbstractMobileControl) event.getCreatingObject()).getDataBean().setValue("FAILUREREPORTCHANGED", "1");
		return true;
	}

	/**
	 * The number of failure code levels (FAILURECODE1..n) of the failure report: the attributes
	 * FAILURECODE1, FAILURECODE2, ... the bean's records have, up to the first missing one.
	 */
	public int getFailRepLevels(MobileMboDataBean failureReport) throws MobileApplicationException
	{
		int levels = 0;
		// Counting stops at the first missing level and at 25 at most, so with FAILURECODE3 absent
		// the result is 2, even if FAILURECODE4 exists.
		while (levels < 25 && failureReport.getMobileMboInfo().getAttributeInfo("FAILURECODE" + (levels + 1)) != null)
		{
			levels++;
		}
		return levels;
	}
}
