package com.branovia.mobile.app;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

/**
 * The events every app handles the same way: moving between pages and the record actions
 * (insert, save, delete a new record, undo, submit, send back) on the bean of the control that
 * raised the event. Other events are not handled here.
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
		if ("insert".equals(name))
			return insert(event);
		if ("save".equals(name))
			return save(event);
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

	/**
	 * Asks first; on yes a record not yet known to the server is deleted.
	 */
	public boolean deletenew(UIEvent event) throws MobileApplicationException
	{
		if (event.getMsgResponse().equals("-1"))
		{
			UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("deletenew", null));
			return true;
		}
		MobileMboDataBean bean = getDataBean(event);
		if (event.getMsgResponse().equals("1") && bean.getMobileMbo() != null && bean.getMobileMbo().isNew())
		{
			bean.delete();
			bean.getDataBeanManager().save();
			bean.reset();
			UIUtil.refreshCurrentScreen();
		}
		return true;
	}

	/**
	 * Asks first; on yes the record's changes not saved are dropped.
	 */
	public boolean undochanges(UIEvent event) throws MobileApplicationException
	{
		if (event.getMsgResponse().equals("-1"))
		{
			UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("undochanges", null));
			return true;
		}
		if (event.getMsgResponse().equals("1"))
		{
			getDataBean(event).undoChanges();
			UIUtil.refreshCurrentScreen();
		}
		return true;
	}

	/**
	 * What was entered on the page is taken in, then the record is committed: it goes to the
	 * server with the next sync.
	 */
	public boolean submit(UIEvent event) throws MobileApplicationException
	{
		AbstractMobileControl control = (AbstractMobileControl) event.getCreatingObject();
		if (control.getPage().validateControl())
		{
			getDataBean(event).done();
			UIUtil.refreshCurrentScreen();
		}
		return true;
	}

	/**
	 * The record is given back: the device drops it.
	 */
	public boolean sendback(UIEvent event) throws MobileApplicationException
	{
		getDataBean(event).giveup();
		UIUtil.refreshCurrentScreen();
		return true;
	}

	/**
	 * A new record in the bean, shown on the page.
	 */
	private boolean insert(UIEvent event) throws MobileApplicationException
	{
		getDataBean(event).insert();
		UIUtil.refreshCurrentScreen();
		return true;
	}

	/**
	 * What was entered on the page is taken in and its bean saved; the event is errored when an
	 * entry is refused.
	 */
	private boolean save(UIEvent event) throws MobileApplicationException
	{
		((AbstractMobileControl) event.getCreatingObject()).getPage().savePage(event);
		return true;
	}

	private static MobileMboDataBean getDataBean(UIEvent event) throws MobileApplicationException
	{
		return ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
	}
}
