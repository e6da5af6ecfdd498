package com.branovia.mobile.app;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

/**
 * The events every app handles the same way: moving between pages and the record actions
 * (delete a new record, undo, submit, send back). Other events are not handled here.
 */
public class AppEventHandler implements UIEventHandler
{
	public boolean performEvent(UIEvent event) throws MobileApplicationException
	{
		if (event == null)
		{
			return false;
		}
		String name = event.getEventName();
		if ("closepage".equals(name))
			return closepage(event);
		if ("gotopage".equals(name))
			return gotopage(event);
		if ("deletenew".equals(name))
			return deletenew(event);
		if ("undochanges".equals(name))
			return undochanges(event);
		if ("submit".equals(name))
			return submit(event);
		if ("sendback".equals(name))
			return sendback(event);
		return false;
	}

	public boolean closepage(UIEvent event) throws MobileApplicationException
	{
		UIUtil.closePage();
		return true;
	}

	/**
	 * Opens the page named by the raising control's "targetid" over the current page.
	 */
	public boolean gotopage(UIEvent event) throws MobileApplicationException
	{
		AbstractMobileControl control = (AbstractMobileControl) event.getCreatingObject();
		UIUtil.gotoPage(control.getValue("targetid"), control);
		return true;
	}

	public boolean deletenew(UIEvent event) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: deleting a new record");
	}

	public boolean undochanges(UIEvent event) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: undoing changes of a record");
	}

	public boolean submit(UIEvent event) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: submitting a record");
	}

	public boolean sendback(UIEvent event) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: sending a record back");
	}
}
