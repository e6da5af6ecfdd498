package com.branovia.mobile.app.mobileinv;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.mobileinv.handlers.MobileInvCommonEventHandler;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;

/**
 * The inventory app's main handler: the events no named handler took. "startcenter" goes to the
 * start center, "listpage" to the page the current page names as its list ("listpage"), else the
 * start center; the rest is handled as on every inventory page.
 */
public class MobileInvAppEventHandler extends MobileInvCommonEventHandler
{
	public boolean performEvent(UIEvent event) throws MobileApplicationException
	{
		if (event != null && "startcenter".equals(event.getEventName()))
		{
			UIUtil.showPage(UIUtil.getApplication().getStartupScreenId());
			return true;
		}
		if (event != null && "listpage".equals(event.getEventName()))
		{
			// The list page is a value of the current page itself, not of its record.
			String list = UIUtil.getCurrentScreen().getStringValue("listpage");
			UIUtil.showPage(list == null ? UIUtil.getApplication().getStartupScreenId() : list);
			return true;
		}
		// Other events, and a null event, go to the handling shared by every inventory page (scan
		// and save).
		return super.performEvent(event);
	}
}
