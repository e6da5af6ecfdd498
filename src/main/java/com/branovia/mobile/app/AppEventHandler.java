package com.branovia.mobile.app;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

/**
 * The events every app handles the same way: moving between pages, the record actions (insert,
 * save, delete a new record, undo, submit, send back), a filter page's search (and dropping it) and the refresh of all data. Other events
 * are not handled here.
 */
public class AppEventHandler implements UIEventHandler
{
	public boolean performEvent(UIEvent event) throws MobileApplicationException
	{
		if (event == null)
		{
			// False means the event is not handled here, the same as for an unknown name.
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
		if ("refreshalldataonce".equals(name))
			return refreshalldataonce(event);
		if ("insert".equals(name))
			return insert(event);
		if ("save".equals(name))
			return save(event);
		if ("filter".equals(name))
			return filter(event);
		if ("clearfilter".equals(name))
			return clearfilter(event);
		return false;
	}

	/**
	 * The search entered on a filter page: the control's bean is queried again, filtered, and the
	 * page closes.
	 */
	public boolean filter(UIEvent event) throws MobileApplicationException
	{
		MobileMboDataBean bean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (bean != null)
		{
			bean.reset();
			bean.setFiltered(true);
		}
		return closepage(event);
	}

	/**
	 * Drops the search of a filter page: the control's bean shows all its records again, and the
	 * page closes.
	 */
	public boolean clearfilter(UIEvent event) throws MobileApplicationException
	{
		MobileMboDataBean bean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		// The QBE is emptied before reset(), so the query runs again with no conditions left.
		bean.getQBE().reset();
		bean.setFiltered(false);
		bean.reset();
		return closepage(event);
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
	 * Asks first; on OK deletes the current record of the raising control's bean when it is new
	 * (made on the device and not sent yet).
	 */
	public boolean deletenew(UIEvent event) throws MobileApplicationException
	{
		MobileMboDataBean bean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		// The question comes first, before the record is checked, so it is asked even when there
		// is no new record to delete.
		if (confirmed(event, "confirmdeletenew") && bean != null && bean.getMobileMbo() != null && bean.getMobileMbo().isNew())
		{
			bean.delete();
			// The delete is saved at once through the bean's manager; reset() then queries the
			// bean again without the record.
			bean.getDataBeanManager().save();
			bean.reset();
			UIUtil.refreshCurrentScreen();
		}
		// True also while the question is still open: the event counts as handled here either way.
		return true;
	}

	/**
	 * Asks first; on OK drops the changes of the current record that are not saved yet.
	 */
	public boolean undochanges(UIEvent event) throws MobileApplicationException
	{
		MobileMboDataBean bean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (confirmed(event, "confirmundochanges") && bean != null)
		{
			bean.undoChanges();
			UIUtil.refreshCurrentScreen();
		}
		return true;
	}

	/**
	 * Commits the current record of the raising control's bean: it goes to the server with the
	 * next sync.
	 */
	public boolean submit(UIEvent event) throws MobileApplicationException
	{
		MobileMboDataBean bean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (bean != null && bean.getMobileMbo() != null)
		{
			bean.done();
			UIUtil.refreshCurrentScreen();
		}
		return true;
	}

	/**
	 * Gives the current record of the raising control's bean back to the server at once.
	 */
	public boolean sendback(UIEvent event) throws MobileApplicationException
	{
		MobileMboDataBean bean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (bean != null && bean.getMobileMbo() != null)
		{
			bean.giveup();
			UIUtil.refreshCurrentScreen();
		}
		return true;
	}

	/**
	 * Synchronises all data with the server, then shows the current page's data again. When the
	 * server no longer knows the session, the login page is shown over the open pages.
	 */
	public boolean refreshalldataonce(UIEvent event) throws MobileApplicationException
	{
		try
		{
			UIUtil.getApplication().sync();
		}
		catch (MobileApplicationException e)
		{
			// The login page is shown, but the failure is still thrown, so the current page is not
			// refreshed.
			if ("nosession".equals(e.getMessage()))
				UIUtil.getApplication().showLoginScreen();
			throw e;
		}
		// Reached only when the sync succeeded.
		UIUtil.refreshCurrentScreen();
		return true;
	}

	/**
	 * A new record in the raising control's bean, shown on the page.
	 */
	private boolean insert(UIEvent event) throws MobileApplicationException
	{
		((AbstractMobileControl) event.getCreatingObject()).getDataBean().insert();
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

	/**
	 * True once the user answered OK to the question of the message key; before the answer the
	 * question is shown and the event comes back with it.
	 */
	private static boolean confirmed(UIEvent event, String question)
	{
		// "-1" means the user was not asked yet: the box is shown and false is returned. The event
		// comes back with "1" for OK.
		if (event.getMsgResponse().equals("-1"))
		{
			UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate(question, null));
		}
		return event.getMsgResponse().equals("1");
	}
}
