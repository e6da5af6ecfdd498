package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.AppEventHandler;
import com.branovia.mobile.mbo.MobileMboQBE;
import com.branovia.mobile.ui.AutoKeyGenerator;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.DataBeanCacheItem;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.ButtonControl;
import com.branovia.mobile.ui.res.pp.controls.StateControl;
import com.branovia.mobileapp.WOApp;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MobileWOAppEventHandler extends AppEventHandler
{
	public boolean showMainPage(UIEvent re, String category)
			throws MobileApplicationException
	{
		Object oShowPage = null;
		String strShowTab = null;
		// Keys have the form "<category in lower case>^main", and values are "page" or "page^tab",
		// e.g. "pageA^tab1" shows pageA and then sends a gototab event for tab1.
		Hashtable ht = WOApp.getHtPageTabMap();
		if (ht.containsKey(category.toLowerCase() + "^" + "main"))
		{
			oShowPage = ht.get(category.toLowerCase() + "^" + "main");
			StringTokenizer tknzr = new StringTokenizer((String) oShowPage, "^");
			if (tknzr.hasMoreElements())
			{
				oShowPage = tknzr.nextToken();
				if (tknzr.hasMoreElements())
					strShowTab = tknzr.nextToken();
			}
			// With no mapping for the category nothing is shown, but the method still returns
			// true.
			if (oShowPage != null)
			{
				UIUtil.showPage((String) oShowPage);
				// if a specific tab was specified, show that when the page is
				// shown
				if (strShowTab != null)
				{
					// The tab event is sent down from the screen that is current after showPage,
					// so it reaches the page just opened.
					UIEvent uiEvent = new UIEvent(this, "gototab", null,
							strShowTab);
					UIUtil.getCurrentScreen().sendEventDown(uiEvent);
				}
			}
		}
		return true;
	}

	/**
	 * Returns the bean cached under dbname; on a miss, a new bean is built by a manager for dbname
	 * and cached under the same name, so later calls share it.
	 */
	public static MobileMboDataBean getCachedDataBean(String dbname)
			throws MobileApplicationException
	{
		MobileMboDataBean dbean = DataBeanCache.findDataBean(dbname);
		// if there is no Data Bean cached by this name, create one
		if (dbean == null)
		{
			MobileMboDataBeanManager dbm = new MobileMboDataBeanManager(dbname);
			dbean = dbm.getDataBean();

			// Cache the data bean to be used later
			DataBeanCache.cacheDataBean(dbname, new DataBeanCacheItem(dbname,
					dbname, dbean));
		}
		return dbean;
	}

	/**
	 * On a confirmed response, deletes the current worklist record and resets
	 * the data bean of the creating control.
	 */
	public boolean deletenew(com.branovia.mobile.ui.event.UIEvent re)
			throws MobileApplicationException
	{
		// for beans other than WORKLIST, run the default handling first
		if (!((AbstractMobileControl) re.getCreatingObject()).getDataBean()
				.getName().equalsIgnoreCase("WORKLIST"))
		{
			super.deletenew(re);
		}

		// a response of "-1" falls back to the default handling
		if (re.getMsgResponse().equals("-1"))
			return super.deletenew(re);

		// if user said yes, delete records
		if (re.getMsgResponse().equals("1"))
		{
			MobileMboDataBean m = ((AbstractMobileControl) re.getCreatingObject()).getDataBean();
			if (m != null && re.getCreatingObject() instanceof AbstractMobileControl)
			{
				MobileMboDataBean wl = DataBeanCache.findDataBean("WORKLIST");
				// The handler is fetched from UIUtil rather than used as this, and the WORKLIST
				// bean is passed in instead of the event.
				MobileMboDataBean wlRec = ((MobileWOAppEventHandler) UIUtil.getAppEventHandler()).setWorklistRecordBean(null, wl);
				if (wlRec != null)
				{
					wlRec.delete();
					// The delete is saved at once through the bean's manager before the creating
					// control's bean is reset.
					wlRec.getDataBeanManager().save();
				}
				m.reset();
				UIUtil.refreshCurrentScreen();
			}
		}
		return true;
	}

	/**
	 * On a confirmed response, undoes the changes of the current worklist
	 * record.
	 */
	public boolean undochanges(UIEvent re) throws MobileApplicationException
	{
		// for beans other than WORKLIST, run the default handling first
		if (!((AbstractMobileControl) re.getCreatingObject()).getDataBean()
				.getName().equalsIgnoreCase("WORKLIST"))
		{
			super.undochanges(re);
		}

		// a response of "-1" falls back to the default handling
		if (re.getMsgResponse().equals("-1"))
			return super.undochanges(re);

		if (re.getMsgResponse().equals("1"))
		{
			// Undo applies only when a worklist record is found; a null result leaves the screen
			// untouched.
			MobileMboDataBean wl = setWorklistRecordBean(re, null);
			if (wl != null && re.getCreatingObject() instanceof AbstractMobileControl)
			{
				wl.undoChanges();
				UIUtil.refreshCurrentScreen();
			}
		}
		return true;
	}

	public boolean submit(UIEvent re) throws MobileApplicationException
	{
		// for beans other than WORKLIST, run the default handling first
		if (!((AbstractMobileControl) re.getCreatingObject()).getDataBean().getName().equalsIgnoreCase("WORKLIST"))
		{
			super.submit(re);
		}
		if (re.getCreatingObject() instanceof AbstractMobileControl)
		{
			MobileMboDataBean wl = setWorklistRecordBean(re, null);
			if (wl != null)
			{
				// WONUM is read before done() because the children are later queried by this value
				// as PARENT.
				String wlRec = wl.getValue("WONUM");
				// Computed before done() so the parent test reads the record as it was before
				// submission; a top-level work order with a WOCLASS also submits its open children
				// below.
				boolean parentSubmit = (!wl.getMobileMbo().isNull("WOCLASS") && wl.getValue("PARENT").equals("")) ? true : false;
				wl.done();
				if (parentSubmit)
				{
					// save the current QBE so it can be restored afterwards
					MobileMboQBE qbe = new MobileMboQBE();
					MobileMboQBE wlQBE = wl.getQBE();
					for (Enumeration eSaveQBE = wlQBE.getQBEAttributes(); eSaveQBE.hasMoreElements();)
					{
						String attr = (String) eSaveQBE.nextElement();
						qbe.setQBE(attr, wlQBE.getQBE(attr));
					}
					qbe.setQbeExactMatch(wlQBE.isQbeExactMatch());
					wlQBE.reset();
					wlQBE.setQBE("PARENT", wlRec);
					// only children that are neither done nor in error
					wlQBE.setQBE("_DONE", "0");
					wlQBE.setQBE("_ERR", "0");
					// After this reset the bean holds only the children of this parent that are
					// not done and not in error.
					wl.reset();
					// submit the children of the parent as well
					for (int i = wl.count(); i > 0; --i)
						wl.done();
					// The QBE is fetched again and cleared, then refilled from the saved copy; the
					// final reset reloads the list under the original filter.
					wlQBE = wl.getQBE();
					wlQBE.reset();
					for (Enumeration eSaveQBE = qbe.getQBEAttributes(); eSaveQBE.hasMoreElements();)
					{
						String attr = (String) eSaveQBE.nextElement();
						wlQBE.setQBE(attr, qbe.getQBE(attr));
					}
					wlQBE.setQbeExactMatch(qbe.isQbeExactMatch());
					wl.reset();
				}
				UIUtil.refreshCurrentScreen();
			}
		}
		return true;
	}

	public boolean sendback(UIEvent re) throws MobileApplicationException
	{
		// for beans other than WORKLIST, run the default handling first
		if (!((AbstractMobileControl) re.getCreatingObject()).getDataBean().getName().equalsIgnoreCase("WORKLIST"))
		{
			super.sendback(re);
		}
		if (re.getCreatingObject() instanceof AbstractMobileControl)
		{
			MobileMboDataBean wl = setWorklistRecordBean(re, null);
			if (wl != null)
			{
				wl.giveup();
				UIUtil.refreshCurrentScreen();
			}
		}
		return true;
	}

	// ****************Ticket Related Methods*******************//
	public boolean insertsr(UIEvent re) throws MobileApplicationException
	{
		// insert only once the e-signature check passes
		if (com.branovia.mobile.ui.res.pp.UIUtil.checkESignature(re,MobileWOAppEventHandler.getCachedDataBean("TICKET")))
		{
			insertticket(re, "SR");
			return showMainPage(re, "SR");
		}
		else
		{
			re.setEventErrored();
		}
		return true;
	}

	public boolean insertincident(UIEvent re) throws MobileApplicationException
	{
		// insert only once the e-signature check passes
		if (com.branovia.mobile.ui.res.pp.UIUtil.checkESignature(re,MobileWOAppEventHandler.getCachedDataBean("TICKET")))
		{
			insertticket(re, "INCIDENT");
			return showMainPage(re, "INCIDENT");
		}
		else
		{
			re.setEventErrored();
		}
		return true;
	}

	public boolean insertproblem(UIEvent re) throws MobileApplicationException
	{
		// insert only once the e-signature check passes
		if (com.branovia.mobile.ui.res.pp.UIUtil.checkESignature(re,MobileWOAppEventHandler.getCachedDataBean("TICKET")))
		{
			insertticket(re, "PROBLEM");
			return showMainPage(re, "PROBLEM");
		}
		else
		{
			re.setEventErrored();
		}
		return true;
	}

	// ****************Workorder Related Methods*******************//
	public boolean insertwo(UIEvent re) throws MobileApplicationException
	{
		// insert only once the e-signature check passes
		if (com.branovia.mobile.ui.res.pp.UIUtil.checkESignature(re,MobileWOAppEventHandler.getCachedDataBean("WORKORDER")))
		{
			insertworkorder(re, "WORKORDER");
			return showMainPage(re, "WORKORDER");
		}
		else
		{
			re.setEventErrored();
		}
		return true;
	}

	public boolean insertchange(UIEvent re) throws MobileApplicationException
	{
		// insert only once the e-signature check passes
		if (com.branovia.mobile.ui.res.pp.UIUtil.checkESignature(re,MobileWOAppEventHandler.getCachedDataBean("WORKORDER")))
		{
			insertworkorder(re, "CHANGE");
			return showMainPage(re, "CHANGE");
		}
		else
		{
			re.setEventErrored();
		}
		return true;
	}

	public boolean insertrelease(UIEvent re) throws MobileApplicationException
	{
		// insert only once the e-signature check passes
		if (com.branovia.mobile.ui.res.pp.UIUtil.checkESignature(re,MobileWOAppEventHandler.getCachedDataBean("WORKORDER")))
		{
			insertworkorder(re, "RELEASE");
			return showMainPage(re, "RELEASE");
		}
		else
		{
			re.setEventErrored();
		}
		return true;
	}

	public boolean canchangetkstatus(UIEvent re)
			throws MobileApplicationException
	{
		MobileMboDataBean m = UIUtil.getCurrentScreen()
				.getDataBean();
		// When the screen shows another bean, the cached TICKET bean is used; this method only
		// ever makes the control visible and never hides it.
		if (m != null && !m.getName().equals("TICKET"))
			m = DataBeanCache.findDataBean("TICKET");
		if (m != null && m.getName().equals("TICKET"))
		{
			// set the visibility
			((AbstractMobileControl) re.getCreatingObject()).setVisibility(true);
		}
		return true;
	}

	public boolean changetkstatus(UIEvent re) throws MobileApplicationException
	{
		// get ticket class from current ticket to determine which page to show
		MobileMboDataBean m = getCachedDataBean("TICKET");
		// CLASS is mapped to its internal value through the TKCLASS domain, so the comparisons
		// below work on internal values.
		String sClass = ((WOApp) UIUtil.getApplication()).getInternalValue(m,
				"TKCLASS", m.getValue("CLASS"));

		// pageToGo starts as an empty string, not null, so the check below always passes.
		String pageToGo = "";

		if (sClass.equalsIgnoreCase("SR"))
			pageToGo = "srchangestatus";
		else if (sClass.equalsIgnoreCase("INCIDENT"))
			pageToGo = "incidentchangestatus";
		else if (sClass.equalsIgnoreCase("PROBLEM"))
			pageToGo = "problemchangestatus";

		if (pageToGo != null)
		{
			UIUtil.gotoPage(pageToGo, (AbstractMobileControl) re
					.getCreatingObject());
		}
		return true;
	}

	public boolean canchangeactstatus(UIEvent re)
			throws MobileApplicationException
	{
		MobileMboDataBean m = UIUtil.getCurrentScreen()
				.getDataBean();
		// Falls back to the cached WOACTIVITY bean when the current screen shows another bean.
		if (m != null && !m.getName().equals("WOACTIVITY"))
			m = DataBeanCache.findDataBean("WOACTIVITY");
		if (m != null && m.getName().equals("WOACTIVITY"))
		{
			boolean canChange = true;
			// get the status from the current record
			String thestatus = ((WOApp) UIUtil.getApplication()).getInternalValue(m,
					"WOSTATUS", m.getValue("STATUS"));

			// completed, closed or cancelled activities can't change status
			if (thestatus.equals("COMP") || thestatus.equals("CLOSE")
					|| thestatus.equals("CANCEL"))
				canChange = false;
			// set the visibility
			((AbstractMobileControl) re.getCreatingObject()).setVisibility(canChange);
		}
		return true;
	}

	/**
	 * Hides the control when the current ticket is a history record.
	 */
	public boolean caninsertactivity(UIEvent re)
			throws MobileApplicationException
	{
		MobileMboDataBean m = UIUtil.getCurrentScreen()
				.getDataBean();
		if (m != null && m.getName().equals("TICKET"))
		{
			boolean canChange = true;
			// history records can't get new activities
			if (m.getValue("HISTORYFLAG").equals("1"))
				canChange = false;
			// set the visibility
			((AbstractMobileControl) re.getCreatingObject()).setVisibility(canChange);
		}
		return true;
	}

	/**
	 * Inserts a new activity record and sets its default values.
	 */
	public boolean insertactivity(UIEvent re) throws MobileApplicationException
	{
		MobileMboDataBean m = UIUtil.getCurrentScreen()
				.getDataBean();
		if (m != null && m.getName().equals("WOACTIVITY"))
		{
			// One time value is taken before insert, so STATUSDATE, REPORTDATE and CHANGEDATE are
			// equal on the new record.
			Date newDate = m.getCurrentTime(); // Use a consistent screen date
			// get a new workorder number
			String sNewWO = AutoKeyGenerator.generateKey("WOACTIVITY");
			m.insert();
			m.setValue("WONUM", sNewWO);
			m.setValue("STATUS", ((WOApp) UIUtil.getApplication())
					.getDefaultValue(m, "WOSTATUS", "WAPPR"));
			m.setValue("WOCLASS", ((WOApp) UIUtil.getApplication())
					.getDefaultValue(m, "WOCLASS", "ACTIVITY"));
			m.setValue("ESTDUR", "0");
			m.getMobileMbo().setDateValue("STATUSDATE", newDate);
			m.getMobileMbo().setDateValue("REPORTDATE", newDate);
			m.getMobileMbo().setDateValue("CHANGEDATE", newDate);
			m.getMobileMbo().setValue("WOACCEPTSCHARGES", "1");
			m.getMobileMbo().setValue("HISTORYFLAG", "0");
			// Measurement fields start read-only on a new activity.
			m.getMobileMbo().setReadOnly("MEASUREMENTVALUE", true);
			m.getMobileMbo().setReadOnly("MEASUREDATE", true);
		}
		UIUtil.refreshCurrentScreen();
		return true;
	}

	/**
	 * Shows the delete control only when there is no record or the record is
	 * new.
	 */
	public boolean candeleteactivity(UIEvent re)
			throws MobileApplicationException
	{
		MobileMboDataBean m = UIUtil.getCurrentScreen()
				.getDataBean();
		if (m != null)
		{
			boolean canChange = false;
			// Visible when the bean has no current record or the record is new; saved records
			// can't be deleted here.
			if (m.getMobileMbo() == null || m.getMobileMbo().isNew())
				canChange = true;
			// set the visibility
			((AbstractMobileControl) re.getCreatingObject()).setVisibility(canChange);
		}
		return true;
	}

	public boolean deleteactivity(UIEvent re) throws MobileApplicationException
	{
		MobileMboDataBean wl = UIUtil.getCurrentScreen()
				.getDataBean();
		// Only a new record is deleted; the delete is saved, the bean reset and the page closed.
		if (wl != null && wl.getMobileMbo() != null && wl.getMobileMbo().isNew())
		{
			wl.delete();
			wl.getDataBeanManager().save();
			wl.reset();
			UIUtil.closePage();
		}
		return true;
	}

	/**
	 * Hides the Edit control when activities are also work orders.
	 */
	public boolean caneditactivity(UIEvent re)
			throws MobileApplicationException
	{
		((AbstractMobileControl) re.getCreatingObject()).setVisibility(!WOApp
				.isActivityAlsoWO());
		return true;
	}

	/**
	 * Sets the same visibility as caneditactivity.
	 */
	public boolean activityiswo(UIEvent re) throws MobileApplicationException
	{
		// visible only when activities are not also work orders
		((AbstractMobileControl) re.getCreatingObject()).setVisibility(!WOApp
				.isActivityAlsoWO());
		return true;
	}

	public boolean activitynotwo(UIEvent re)
			throws MobileApplicationException
	{
		// visible only when activities are also work orders
		((AbstractMobileControl) re.getCreatingObject()).setVisibility(WOApp
				.isActivityAlsoWO());
		return true;
	}

	public boolean candownloadactivity(UIEvent re)
			throws MobileApplicationException
	{
		MobileMboDataBean m = ((AbstractMobileControl) re.getCreatingObject())
				.getDataBean();
		boolean canChange = true;
		// if the record is new or modified, hide the adhoc download
		if (m.getMobileMbo().isNew() || m.getMobileMbo().isModified())
			canChange = false;
		((AbstractMobileControl) re.getCreatingObject()).setVisibility(canChange);
		return true;
	}

	public boolean adhocdownloadwoctivity(UIEvent re)
			throws MobileApplicationException
	{
		MobileMboDataBean m = ((AbstractMobileControl) re.getCreatingObject())
				.getDataBean();
		return downloadAdHocRecord(re, m, m.getMobileMbo().getValue(
				"WORKORDERID"));
	}

	public boolean gotowo(UIEvent rue) throws MobileApplicationException
	{
		MobileMboDataBean mdb = ((AbstractMobileControl) rue
				.getCreatingObject()).getDataBean();
		if (mdb == null)
			return true;

		// A fresh bean manager is used so the exact-match query doesn't disturb the cached
		// WORKORDER bean.
		MobileMboDataBean wos = (new MobileMboDataBeanManager("WORKORDER")).getDataBean();
		wos.getQBE().reset();
		wos.getQBE().setQbeExactMatch(true);
		// WONUM and SITEID are matched together because WONUM alone may repeat across sites.
		wos.getQBE().setQBE("WONUM", mdb.getValue("WONUM"));
		wos.getQBE().setQBE("SITEID", mdb.getValue("SITEID"));
		wos.reset();
		// Navigation happens only when the record exists locally; afterwards the bean cache is
		// rebuilt so other screens see the change.
		if (wos.getMobileMbo(0) != null)
		{
			gotoworklistview(rue, wos);
			DataBeanCache.rebuild();
			UIUtil.refreshCurrentScreen();
		}
		return true;
	}
	
	public boolean canedittask(UIEvent re) throws MobileApplicationException
	{
		((AbstractMobileControl) re.getCreatingObject()).setVisibility(!WOApp
				.isTaskAlsoWO());
		return true;
	}	
	
	// ***** Related Records Methods
	/**
	 * Downloads the record that the related record points to.
	 */
	public boolean adhocdownloadrelrec(UIEvent re)
			throws MobileApplicationException
	{
		MobileMboDataBean m = ((AbstractMobileControl) re.getCreatingObject())
				.getDataBean();
		return downloadAdHocRecord(re, m, m.getMobileMbo().getValue(
				"RELATEDRECKEYID"));
	}

	/**
	 * Goes to the related record; records from WORELTICKETS and TKRELTICKETS
	 * are looked up as tickets, all others as work orders.
	 */
	public boolean gotorelrec(UIEvent rue) throws MobileApplicationException
	{
		MobileMboDataBean mdb = ((AbstractMobileControl) rue
				.getCreatingObject()).getDataBean();
		if (mdb == null)
			return true;

		String mbeText = "WORKORDER";
		// determine if the related record is a ticket class
		if (mdb.getName().equalsIgnoreCase("WORELTICKETS")
				|| mdb.getName().equalsIgnoreCase("TKRELTICKETS"))
			mbeText = "TICKET";
		MobileMboDataBean wos = (new MobileMboDataBeanManager(mbeText)).getDataBean();
		wos.getQBE().reset();
		wos.getQBE().setQbeExactMatch(true);
		wos.getQBE().setQBE("_ID", mdb.getMobileMbo().getValue("RELATEDRECKEYID"));
		wos.reset();
		if (wos.getMobileMbo(0) != null)
		{
			gotoworklistview(rue, wos);
			DataBeanCache.rebuild();
			UIUtil.refreshCurrentScreen();
		}
		return true;
	}

	/**
	 * Shows the control only when the record is not yet available locally.
	 */
	public boolean downloadable(UIEvent re) throws MobileApplicationException
	{
		MobileMboDataBean parmdb = ((ButtonControl) re.getCreatingObject())
				.getDataBean();
		MobileMboDataBean wos = null;
		// Ticket lists are matched on TICKETID and CLASS, and work order lists on WONUM and
		// SITEID.
		if (parmdb.getName().equalsIgnoreCase("ASSET_TICKETS")
				|| parmdb.getName().equalsIgnoreCase("LOC_TICKETS"))
		{
			wos = (new MobileMboDataBeanManager("TICKET")).getDataBean();
			wos.getQBE().reset();
			wos.getQBE().setQbeExactMatch(true);
			wos.getQBE().setQBE("TICKETID",
					parmdb.getMobileMbo().getValue("TICKETID"));
			wos.getQBE().setQBE("CLASS",
					parmdb.getMobileMbo().getValue("CLASS"));
			wos.reset();
		} else if (parmdb.getName().equalsIgnoreCase("ASSET_WOS")
				|| parmdb.getName().equalsIgnoreCase("LOC_WOS"))
		{
			wos = (new MobileMboDataBeanManager("WORKORDER")).getDataBean();
			wos.getQBE().reset();
			wos.getQBE().setQbeExactMatch(true);
			wos.getQBE().setQBE("WONUM",
					parmdb.getMobileMbo().getValue("WONUM"));
			wos.getQBE().setQBE("SITEID",
					parmdb.getMobileMbo().getValue("SITEID"));
			wos.reset();
		}
		// For any other bean name wos stays null and the control is shown.
		if (wos != null && wos.getMobileMbo(0) != null)
			((AbstractMobileControl) re.getCreatingObject()).setVisibility(false);
		else
			((AbstractMobileControl) re.getCreatingObject()).setVisibility(true);
		return true;
	}

	/**
	 * Switches the state control between the go-to-related-record states and
	 * the ad hoc download states.
	 */
	public boolean togglerelrecbutton(UIEvent re)
			throws MobileApplicationException
	{

		MobileMboDataBean mdb = ((StateControl) re.getCreatingObject())
				.getDataBean();
		if (mdb == null)
			return true;
		String mbeText = "WORKORDER";
		boolean gotorel = false;
		// determine if the related record is a ticket class
		if (mdb.getName().equalsIgnoreCase("WORELTICKETS")
				|| mdb.getName().equalsIgnoreCase("TKRELTICKETS"))
			mbeText = "TICKET";
		MobileMboDataBean wos = (new MobileMboDataBeanManager(mbeText)).getDataBean();
		wos.getQBE().reset();
		wos.getQBE().setQbeExactMatch(true);
		wos.getQBE().setQBE("_ID", mdb.getMobileMbo().getValue("RELATEDRECKEYID"));
		wos.reset();
		if (wos.getMobileMbo(0) != null)
			gotorel = true;
		((AbstractMobileControl) re.getCreatingObject()).setVisibility(true);
		StateControl ss = (StateControl) re.getCreatingObject();
		if (gotorel)
		{
			// All four states of the chosen set are applied, the go-to states when the record
			// exists locally and the ad hoc download states otherwise.
			ss.setNewState("gotorelrecA");
			ss.setNewState("gotorelrecB");
			ss.setNewState("gotorelrecC");
			ss.setNewState("gotorelrecD");
		} else
		{
			ss.setNewState("adhocrelrecA");
			ss.setNewState("adhocrelrecB");
			ss.setNewState("adhocrelrecC");
			ss.setNewState("adhocrelrecD");
		}
		return true;
	}

} // end class MobileWOAppEventHandler
