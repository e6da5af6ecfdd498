/*
 * Handles UI events for the inventory issue screens. performEvent dispatches each event name to a
 * handler. The handlers build issue records from the selected reservation, check them against
 * sites, inventory balances, lot expiry and GL rules, save and optionally commit them, and move
 * between the tabs of the reserved list. Shared state lives in data beans found through
 * DataBeanCache ("RESERVED_LIST", "ISSUE_LIST", "ISSUE_ERROR"), plus fresh beans from
 * MobileMboDataBeanManager for RESERVATIONS, SITE and INVBALANCES lookups. Issuing against a
 * reservation lowers its RESERVEDQTY, and undoing a new issue adds the quantity back. Three
 * application preferences steer the flow: REVIEWWORK decides whether saves commit at once,
 * CONFQISSUE whether quick issue asks first, and CHKAVALITEM whether item availability is checked.
 */
package com.branovia.mobile.app.mobileinv.handlers;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.app.CDCMobileMboDataFormatter;
import com.branovia.mobile.app.CurrentTimeProvider;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.mbo.MobileMboQBE;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TabControl;
import com.branovia.mobile.ui.res.pp.controls.TabGroupControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;
import com.branovia.mobileapp.InvApp;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * Extends MobileInvCommonEventHandler. The superclass receives every event name not matched below,
 * and it supplies the autocomplete and verifyLotNumRequired helpers used here.
 */
public class MobileInvIssueDetailsEventHandler extends MobileInvCommonEventHandler {
	
	public MobileInvIssueDetailsEventHandler() {

	}
	
	/**
	 * Matches names case-insensitively and returns the chosen handler's result; true means the
	 * event was handled. A null event returns false at once. "insert" also returns false, and so
	 * never reaches the superclass.
	 */
	public boolean performEvent(UIEvent event) throws MobileApplicationException {
		if (event == null)
			return false;
		
		String eventName = event.getEventName();
		if (eventName.equalsIgnoreCase("initIssueDetails")) {
			return initIssueDetails(event);
		} else if (eventName.equalsIgnoreCase("initIssueReviewDetails")) {
			return initIssueReviewDetails(event);
		} else if (eventName.equalsIgnoreCase("validateRotAsset")) {
			return validateRotAsset(event);
		} else if (eventName.equalsIgnoreCase("showNotIssued")) {
			return showNotIssued(event);
		} else if (eventName.equalsIgnoreCase("validateissue")) {
			return validateIssue(event);
		} else if (eventName.equalsIgnoreCase("quickissue")) {
			return quickIssue(event);
		} else if (eventName.equalsIgnoreCase("insert")) {
			return false;
		} else if (eventName.equalsIgnoreCase("commitselected")) {
			return commitSelected(event);
		} else if (eventName.equalsIgnoreCase("commitall")) {
			return commitAll(event);
		} else if (eventName.equalsIgnoreCase("displayIssueTo")) {
			return displayIssueTo(event);
		} else if (eventName.equalsIgnoreCase("done")) {
			return done(event);
		} else if (eventName.equalsIgnoreCase("validateIssueQty")) {
			return validateIssueQty(event);
		} else if (eventName.equalsIgnoreCase("showTab")) {
			return showTab(event);
		} else if (eventName.equalsIgnoreCase("initeditedissues")) {
			return initeditedissues(event);
		} else if (eventName.equalsIgnoreCase("refresheditedissues")) {
			return initeditedissues(event);
		} else if (eventName.equalsIgnoreCase("initerroredissue")) {
			return initerroredissue(event);
		} else if (eventName.equalsIgnoreCase("refresherroredissue")) {
			return initerroredissue(event);
		} else if (eventName.equalsIgnoreCase("saveandreturn")) {
			return saveAndReturn(event);
		} else if (eventName.equalsIgnoreCase("saveAndNew")) {
			return saveAndNew(event);
		} else if (eventName.equalsIgnoreCase("saveAndSame")) {
			return saveAndSame(event);
		} else if (eventName.equalsIgnoreCase("donePage")) {
			return donePage(event);
		} else if (eventName.equalsIgnoreCase("initResAssetLookup")) {
			return initResAssetLookup(event);
		} else if (eventName.equalsIgnoreCase("checkitembin")) {
			return validateInvBalance(event);
		} else if (eventName.equalsIgnoreCase("setNewIssueDefaults")) {
			return setNewIssueDefaults(event);
		} else if (eventName.equalsIgnoreCase("check_WO_LOC_AS_GL")) {
			return check_WO_LOC_AS_GL(event);
		} else if (eventName.equalsIgnoreCase("initAssetLookup")) {
			return initAssetLookup(event);
		} else if (eventName.equalsIgnoreCase("initRotAssetLookup")) {
			return initRotAssetLookup(event);
		} else if (eventName.equalsIgnoreCase("displayReviewLink")) {
			return displayReviewLink(event);
		} else if (eventName.equalsIgnoreCase("validateSiteID")) {
			return validateSiteID(event);
		} else if (eventName.equalsIgnoreCase("save")) {
			return save(event);
		} else if (eventName.equalsIgnoreCase("clearRotAssetIssued")) {
			return clearRotAssetIssued(event);
		} else if (eventName.equalsIgnoreCase("visibleIfFromRes")) {
			return setVisibilityWhenFromReservation(event, true);
		} else if (eventName.equalsIgnoreCase("visibleIfFreeform")) {
			return setVisibilityWhenFromReservation(event, false);
		} else if (eventName.equalsIgnoreCase("nextrec")) {
			return nextrec(event);
		} else if (eventName.equalsIgnoreCase("prevrec")) {
			return prevrec(event);
		} else if (eventName.equalsIgnoreCase("validateLotExpiration")) {
			return validateLotExpiration(event);
		} else if (eventName.equalsIgnoreCase("undochanges")) {
			return undoChanges(event);
		} else if (eventName.equalsIgnoreCase("autocompleteitemnum")) {
			return autocompleteitemnum(event);
		}
		
		return super.performEvent(event);
	}
	
	private boolean autocompleteitemnum(UIEvent event) throws MobileApplicationException {
		// Pairs attribute names for the inherited autocomplete. Every pair is identical except
		// LOCATION, which is paired with STORELOC, since issue beans hold the storeroom in
		// STORELOC.
		Hashtable table = new Hashtable();
		table.put("BINNUM", "BINNUM");
		table.put("CONDITIONCODE", "CONDITIONCODE");
		table.put("LOTNUM", "LOTNUM");
		table.put("SITEID", "SITEID");
		table.put("ITEMSETID", "ITEMSETID");
		table.put("LOCATION", "STORELOC");
		
		autocomplete(event, table);
		// Runs after autocomplete, so the lot check sees the record as autocomplete left it;
		// LOTNUM is the only field passed.
		verifyLotNumRequired(event, new String[] { "LOTNUM" });
		return true;
	}

	/**
	 * Only a new, not yet saved issue is undone here; any other record goes to the superclass's
	 * handling. A new issue has its quantity handed back to its reservation before the local
	 * record is deleted.
	 */
	public boolean undoChanges(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean bean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		
		int position = bean.getCurrentPosition();
		MobileMbo issue = bean.getMobileMbo(position);
		if (issue.isNew()) {
			MobileMboDataBean resbean = new MobileMboDataBeanManager("RESERVATIONS").getDataBean();
			resbean.getQBE().reset();
			resbean.getQBE().setQbeExactMatch(true);
			// Exact-match lookup of the reservation whose internal _ID equals the issue's
			// RESERVATION_ID. For a free-form issue this id is empty, and the quantity is only
			// returned when exactly one row matches.
			resbean.getQBE().setQBE("_ID", issue.getValue("RESERVATION_ID"));
			resbean.reset();
			if(resbean.count() == 1){
				MobileMbo res = resbean.getMobileMbo();
				double reserved = Double.parseDouble(res.getValue("RESERVEDQTY"));
				double thisissue = Double.parseDouble(issue.getValue("QUANTITY"));
				// Both values must parse as plain doubles. For example, RESERVEDQTY "2" and
				// QUANTITY "3" give 5.0, which is stored as the string "5.0".
				double newres = thisissue + reserved;
				res.setValue("RESERVEDQTY", newres + "");
				resbean.getDataBeanManager().save();
			}
			// Deletes the issue, persists the deletion and re-queries the bean, in that order, so
			// the refreshed screen no longer lists the removed record.
			bean.deleteLocal();
			bean.getDataBeanManager().save();
			bean.reset();
			UIUtil.refreshCurrentScreen();
			return true;
		}
		else{
			return super.performEvent(event);
		}
	}
	
	/**
	 * Moves the page to the next record, then re-runs initIssueReviewDetails. The read-only and
	 * required flags depend on each record's reservation and item, so they must be set again for
	 * the record now shown.
	 */
	public boolean nextrec(UIEvent event) throws MobileApplicationException {
		PageControl page = (PageControl) UIUtil.getCurrentScreen();

		page.nextrec(event);
		initIssueReviewDetails(event);
		UIUtil.refreshCurrentScreen();
		return true;
	}
	
	/**
	 * Mirror of nextrec: steps back one record and then re-applies the per-record field rules
	 * before refreshing.
	 */
	public boolean prevrec(UIEvent event) throws MobileApplicationException {
		PageControl page = (PageControl) UIUtil.getCurrentScreen();

		page.prevrec(event);
		initIssueReviewDetails(event);
		UIUtil.refreshCurrentScreen();
		return true;
	}

	/**
	 * Visibility follows RESERVATION_ID. With bVisible true, a record holding a reservation id
	 * shows the control and a free-form record hides it. With bVisible false the outcome is
	 * reversed. A null bean leaves visibility unchanged.
	 */
	private boolean setVisibilityWhenFromReservation(UIEvent event, boolean bVisible) throws MobileApplicationException {
		
		MobileMboDataBean control = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (control != null) {
			MobileMbo issueMbo = control.getMobileMbo();
			if (!issueMbo.getValue("RESERVATION_ID").equals(""))
				((AbstractMobileControl) event.getCreatingObject()).setVisibility(bVisible);		
			else
				((AbstractMobileControl) event.getCreatingObject()).setVisibility(!bVisible);
		}		
		return true;
	}

	/**
	 * Runs while the bean still holds the previously accepted ROTASSETNUM. When the typed value
	 * differs from it, ignoring case, the old asset is flagged as not issued on its reservation.
	 * setRotAssetIssued reads the asset number from the bean, which at this point is still the old
	 * one. An empty stored value means there is nothing to clear.
	 */
	public boolean clearRotAssetIssued(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean genIssuebean = ((TextboxControl) event.getCreatingObject()).getDataBean();
		String rotAssetEntered = (String)event.getValue();
		String rotAssetNum = genIssuebean.getValue("ROTASSETNUM");
		if(!rotAssetNum.equals("")&&!rotAssetNum.equalsIgnoreCase(rotAssetEntered))
		{
			setRotAssetIssued(genIssuebean, false);
		}
		return true;
	}
	/**
	 * Saves only on the four issue detail pages, though _ERR is reset on whatever page is current.
	 * After a successful savePage the rotating asset is flagged as issued, and the record is
	 * committed at once unless review work is enabled.
	 */
	public boolean save(UIEvent event) throws MobileApplicationException {
		PageControl page = (PageControl) UIUtil.getCurrentScreen();
		String pageID = page.getId();
		boolean issuepage = false;
	
		if (pageID.equals("ISSUE_DETAILS") || pageID.equals("NEW_ISSUE_DETAILS") || pageID.equals("ISSUE_REVIEW_DETAILS") || pageID.equals("ERR_ISSUE_REVIEW_DETAILS"))
			issuepage = true;
		
		MobileMboDataBean beanObj = page.getDataBean();  
		// Setting _ERR to "0" takes the record off the error list, which initerroredissue builds
		// by filtering on _ERR = "1".
		beanObj.setValue("_ERR", "0");
		if (issuepage)
		{
			if(page.savePage(event))
			{
				setRotAssetIssued(beanObj, true);
				if (!reviewWork()) {
					beanObj.done(); // automatically commit
				}
			}
		}
		return true;
	}
	
	/**
	 * Shared save path for saveAndNew and saveAndSame. It validates the screen, optionally checks
	 * item availability (CHKAVALITEM), then persists, flags the reserved rotating asset as issued
	 * and auto-commits when REVIEWWORK is off. On a validation or availability failure the event
	 * is marked errored, yet true is still returned.
	 */
	public boolean baseSave(UIEvent event) throws MobileApplicationException {
		AbstractMobileControl screen = UIUtil.getCurrentScreen();
		MobileMboDataBean beanObj = screen.getDataBean();
		if (!screen.validateControl()) {
			   event.setEventErrored();
			return true;
		}else if (checkItemAvail()) {
			MobileMbo currIssue = beanObj.getMobileMbo();
			if (!((InvApp) UIUtil.getApplication()).checkItemAvailability(currIssue)) {
				UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("inventoryNotExist", new Object[0]));
				event.setEventErrored();
				return true;
			}
		}
	
		String pageID = screen.getId();
		if (beanObj != null) {
			beanObj.setValue("_ERR", "0");
			beanObj.getDataBeanManager().save();
			setRotAssetIssued(beanObj, true);
			if (!reviewWork()) {
				beanObj.done(); // automatically commit
			}
		}

		
		return true;
	}
	/**
	 * After the shared save, if the current screen has a data bean, opens NEW_ISSUE_DETAILS
	 * without saving again; the result is then always true.
	 */
	public boolean saveAndNew(UIEvent event) throws MobileApplicationException {

		boolean rc = baseSave(event);
		if(UIUtil.getCurrentScreen().getDataBean()!=null)
		{
			UIUtil.showPageNoSave("NEW_ISSUE_DETAILS", (AbstractMobileControl) event.getCreatingObject());
			rc = true;
		}

		return rc;
	}
	/**
	 * Saves the current issue and starts a fresh one that keeps the header-like values, so
	 * repeated issues to the same destination need little retyping. The source record is read
	 * before baseSave and setNewIssueDefaults run. The destination record is read after
	 * setNewIssueDefaults has inserted a row. Values are copied from the first record to the
	 * second.
	 */
	public boolean saveAndSame(UIEvent event) throws MobileApplicationException {

		AbstractMobileControl screen = UIUtil.getCurrentScreen();
		if (!screen.validateControl()) {
		   event.setEventErrored();
			return true;
		}
		boolean rc = true;
		if(screen.getDataBean()!=null)
		{
			MobileMboDataBean beanObj = screen.getDataBean();
			MobileMbo srcMbo = beanObj.getMobileMbo();
			rc = baseSave(event);
			UIUtil.showPage(screen.getId());
			setNewIssueDefaults(event);
			MobileMbo destMbo = beanObj.getMobileMbo();
			
	/*
		 * These elements will be copied, and hence will be spared to be again input by
		 * the user.
		 */
			String[] copyFields = new String[] { 
				"STORELOC", 
				"SITEID", 
				"ISSUETO", 
				"REFWO", 
				"ASSETNUM",
				"LOCATION", 
				"GLDEBITACCT", 
				"ACTUALDATE",
				"TOSITEID"
			};
			
		// Each listed attribute is copied from the saved record onto the new record, field by
		// field.
		for (int i = 0; i < copyFields.length; i++) {
			srcMbo.copyAttributeValue(destMbo, copyFields[i]);
		}
		// Refresh is needed so the screen shows the copied values rather than the defaults written
		// by setNewIssueDefaults.
		UIUtil.getCurrentScreen().refresh(event);
			
		}
		return rc;
	}
	/**
	 * The entered site is trimmed before checking, so "  S1 " is looked up as "S1". A blank value
	 * and a site with no exact match in the SITE bean both error the event. Both failures restore
	 * the SITEID held before the edit and show a message.
	 */
	public boolean validateSiteID(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean control = ((TextboxControl) event.getCreatingObject()).getDataBean();
		
		String siteID = ((String)event.getValue()).trim();
		String siteIDLocal = control.getValue("SITEID");
		if(siteID.equals("")){
			String errMsg = MobileMessageGenerator.generate("noNullSiteID", new Object[0]);
			event.setEventErrored();
			control.setValue("SITEID", siteIDLocal);
			UIUtil.showMessageBox(errMsg);
			UIUtil.refreshCurrentScreen();
			return true;
		}
		// A new SITE bean is queried with an exact match, so a partial site code does not count as
		// found.
		MobileMboDataBean siteCont = new MobileMboDataBeanManager("SITE").getDataBean();
		siteCont.getQBE().reset();
		siteCont.getQBE().setQbeExactMatch(true);
		siteCont.getQBE().setQBE("SITEID", siteID);
		siteCont.reset();
		if(siteCont.count()<1){
			String errMsg = MobileMessageGenerator.generate("enterValidSite", new Object[0]);
			event.setEventErrored();
			control.setValue("SITEID", siteIDLocal);
			UIUtil.showMessageBox(errMsg);
			UIUtil.refreshCurrentScreen();
			return true;
		}
		
		return true;
	}

	/**
	 * The review link is shown only when the REVIEWWORK preference is on, since only then do saved
	 * issues wait on a review list.
	 */
	private boolean displayReviewLink(UIEvent event) throws MobileApplicationException {
		if (reviewWork())
			((AbstractMobileControl) event.getCreatingObject()).setVisibility(true);
		else
			((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
		return true;
	}

	/**
	 * Works on the row currently selected in the cached RESERVED_LIST bean. The displayed ITEMTYPE
	 * is turned into its internal value first. Items whose internal type is TOOL make the issue-to
	 * field required, and other types leave it optional. The field is shown in both cases, and
	 * nothing changes when no row is selected.
	 */
	private boolean displayIssueTo(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean resItemList = DataBeanCache.findDataBean("RESERVED_LIST");
		MobileMbo resitemMbo = resItemList.getMobileMbo(resItemList.getCurrentPosition());
		if (resitemMbo != null) {
			String itemtypeinternal = resitemMbo.getValue("ITEMTYPE");
			itemtypeinternal = ((InvApp) UIUtil.getApplication()).getInternalValue(resItemList, "ITEMTYPE", itemtypeinternal);
			if (itemtypeinternal.equalsIgnoreCase("TOOL")) {
				((AbstractMobileControl)event.getCreatingObject()).setRequired(true);
				((AbstractMobileControl)event.getCreatingObject()).setVisibility(true);
			}
			else{
				((AbstractMobileControl)event.getCreatingObject()).setRequired(false);
				((AbstractMobileControl)event.getCreatingObject()).setVisibility(true);
			}
		}
		return true;
	}

	/**
	 * Rebuilds the asset lookup's query from the launching issue. It clears the QBE first so
	 * filters from an earlier lookup do not persist, and it adds SITEID and LOCATION only when
	 * they are non-empty. reset() then re-runs the query.
	 */
	public boolean initAssetLookup(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean control = ((PageControl) event.getCreatingObject()).getDataBean();
		
		MobileMboDataBean controlBean = ((PageControl) event.getCreatingObject()).getLaunchingControl().getDataBean();
		control.getQBE().reset();
		if (!controlBean.getValue("SITEID").equals(""))
			control.getQBE().setQBE("SITEID", controlBean.getValue("SITEID"));
		if (!controlBean.getValue("LOCATION").equals(""))
			control.getQBE().setQBE("LOCATION", controlBean.getValue("LOCATION"));

		control.reset();
		return true;
	}

	/**
	 * Rotating asset lookup. It filters on the issue's item number, or on the expression
	 * "!=~NULL~" when no item is entered yet. It maps the issue's STORELOC onto the asset's
	 * LOCATION, and adds ITEMSETID and SITEID when present.
	 */
	public boolean initRotAssetLookup(UIEvent event) throws MobileApplicationException {
		PageControl page = (PageControl) event.getCreatingObject();
		MobileMboDataBean control = ((PageControl) event.getCreatingObject()).getDataBean();
		MobileMboDataBean controlPage = ((PageControl) event.getCreatingObject()).getLaunchingControl().getDataBean();
		control.getQBE().reset();
		if (!controlPage.getValue("ITEMNUM").equals(""))
			control.getQBE().setQBE("ITEMNUM", controlPage.getValue("ITEMNUM"));
		else
			control.getQBE().setQBE("ITEMNUM", "!=~NULL~");

		if (!controlPage.getValue("STORELOC").equals(""))
			control.getQBE().setQBE("LOCATION", controlPage.getValue("STORELOC"));
		if (!controlPage.getValue("ITEMSETID").equals(""))
			control.getQBE().setQBE("ITEMSETID", controlPage.getValue("ITEMSETID"));
		if (!controlPage.getValue("SITEID").equals(""))
			control.getQBE().setQBE("SITEID", controlPage.getValue("SITEID"));
		control.reset();
		return true;
	}
	
	/**
	 * Checks that an inventory balance exists for the identity fields of the record being edited.
	 * The field named by the control's "dataattribute" uses the newly typed value, and every other
	 * field uses the value already stored on the record. Empty stored values add no filter, and an
	 * empty typed value skips the whole check.
	 */
	public boolean validateInvBalance(UIEvent event) throws MobileApplicationException {
		TextboxControl source = (TextboxControl)event.getCreatingObject();
		String current_data_field = source.getStringValue("dataattribute");
		MobileMboDataBean control = source.getDataBean();
		boolean isnew = false;
		isnew = control.getMobileMbo().isNew();		
		
		String newValue = (String)event.getValue();
		
		if (newValue.equals("")) {
			return true;
		}
		
		String beanName;
		if (isnew)
				beanName = "INVBALANCES";
		else
				beanName = "INVBALANCES";

		MobileMboDataBean control_inv = 
			new MobileMboDataBeanManager(beanName).getDataBean();
					
		// Exact matching keeps a partial value such as bin "B" from matching bin "B12".
		control_inv.getQBE().reset();
		control_inv.getQBE().setQbeExactMatch(true);		
		// Example: editing BINNUM to "B2" on a record with ITEMNUM "X1" and an empty LOTNUM
		// queries ITEMNUM = X1 and BINNUM = B2, with no lot filter.
		if (current_data_field.equals("ITEMNUM")) {
			control_inv.getQBE().setQBE("ITEMNUM", newValue);
		} else {
			if (!control.getValue("ITEMNUM").equals("")) {
				control_inv.getQBE().setQBE("ITEMNUM", control.getValue("ITEMNUM"));
			}
		}
		if (current_data_field.equals("BINNUM")) {
			control_inv.getQBE().setQBE("BINNUM", newValue);
		} else {
			if (!control.getValue("BINNUM").equals("")) {
				control_inv.getQBE().setQBE("BINNUM", control.getValue("BINNUM"));
			}
		}		
		if (current_data_field.equals("CONDITIONCODE")) {
			control_inv.getQBE().setQBE("CONDITIONCODE", newValue);
		} else {
			if (!control.getValue("CONDITIONCODE").equals("")) {
				control_inv.getQBE().setQBE("CONDITIONCODE", control.getValue("CONDITIONCODE"));
			}
		}		
		if (current_data_field.equals("LOTNUM")) {
			control_inv.getQBE().setQBE("LOTNUM", newValue);
		} else {
			if (!control.getValue("LOTNUM").equals("")) {
				control_inv.getQBE().setQBE("LOTNUM", control.getValue("LOTNUM"));
			}
		}


		// Issue beans hold the storeroom in STORELOC, other beans in LOCATION
		if(control.getName().indexOf("ISSUE") != -1){
			// Issue beans keep the storeroom in STORELOC, and it is matched against the balance's
			// LOCATION. The typed value is used when STORELOC is the edited field, and otherwise
			// the stored value if it is non-empty.
			if (current_data_field.equals("STORELOC")) {
					control_inv.getQBE().setQBE("LOCATION", newValue);
			} else {
				if (current_data_field.equals("STORELOC") || control.getValue("STORELOC").equals("")) {
				} else {
					control_inv.getQBE().setQBE("LOCATION", control.getValue("STORELOC"));
				}
			}
		}else{
			// Non-issue beans keep the storeroom directly in LOCATION, with the same choice
			// between the typed and the stored value.
			if (current_data_field.equals("LOCATION")) {
					control_inv.getQBE().setQBE("LOCATION", newValue);
			} else {
				if (current_data_field.equals("LOCATION") || control.getValue("LOCATION").equals("")) {
				} else {
					control_inv.getQBE().setQBE("LOCATION", control.getValue("LOCATION"));
				}
			}
		
			
		}
		if (current_data_field.equals("SITEID")) {
			control_inv.getQBE().setQBE("SITEID", newValue);
		} else {
			if (!control.getValue("SITEID").equals("")) {
				control_inv.getQBE().setQBE("SITEID", control.getValue("SITEID"));
			}
		}
		// ITEMSETID always comes from the stored record and never from the typed value.
		if (!control.getValue("ITEMSETID").equals("")) {
			control_inv.getQBE().setQBE("ITEMSETID", control.getValue("ITEMSETID"));
		}

		control_inv.reset();
		
		int count = control_inv.count();
		// The response is read from the application's user event. That is the event passed to the
		// Yes/No question box below, so it carries the user's answer when this check runs again.
		String response = UIUtil.getApplication().getUserEvent().getMsgResponse();
	
		// Only a zero count needs attention. A response of "-1" marks the event errored and asks
		// the question. "1" accepts the value, and "0" marks the event errored and blanks the text
		// field.
		if (count == 0) {
			if (response.equals("1")) {
				return true;
			} else if (response.equals("0")) {
				event.setEventErrored();
				source.getTextField().setText("");
				return true;
			} else if (response.equals("-1")) {				
				event.setEventErrored();
				UIUtil.showMessageBox(
						MobileMessageGenerator.generate("invBalanceNotFound", new Object[0]),
						"question",
						UIUtil.YES | UIUtil.NO, 
						UIUtil.getApplication().getUserEvent());
				return true;
			} 			
		}
		
		return true;
	}
	

	/**
	 * Builds the reserved-asset lookup from the launching issue's item, storeroom (as LOCATION),
	 * site and item set. It also adds ISISSUED = false, so assets that setRotAssetIssued has
	 * already flagged for this reservation are not offered again.
	 */
	public boolean initResAssetLookup(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean control = ((PageControl) event.getCreatingObject()).getDataBean();
		
		MobileMboDataBean controlLaunch = ((PageControl) event.getCreatingObject()).getLaunchingControl().getDataBean();
		if (!controlLaunch.getValue("ITEMNUM").equals(""))
			control.getQBE().setQBE("ITEMNUM", controlLaunch.getValue("ITEMNUM"));
		if (!controlLaunch.getValue("STORELOC").equals(""))
			control.getQBE().setQBE("LOCATION", controlLaunch.getValue("STORELOC"));
		if (!controlLaunch.getValue("SITEID").equals(""))
			control.getQBE().setQBE("SITEID", controlLaunch.getValue("SITEID"));
		if (!controlLaunch.getValue("ITEMSETID").equals(""))
			control.getQBE().setQBE("ITEMSETID", controlLaunch.getValue("ITEMSETID"));
		control.getQBE().setQBE("ISISSUED", "false");
		control.reset();
		return true;
	}

	/**
	 * When true, saves leave issues uncommitted on the review list. When false, the save paths
	 * call done() to commit straight away.
	 */
	private boolean reviewWork() throws MobileApplicationException {
		return UIUtil.getApplication().getBooleanPreference("REVIEWWORK");
	}

	
	/**
	 * Same checks and save as baseSave, after which it goes back to RESERVEDLIST. There it selects
	 * the tab matching the page the user came from: reviewIssueTab from ISSUE_REVIEW_DETAILS,
	 * IssueErrorTab from ERR_ISSUE_REVIEW_DETAILS, otherwise reservedTab.
	 */
	public boolean saveAndReturn(UIEvent event) throws MobileApplicationException {
		AbstractMobileControl screen = UIUtil.getCurrentScreen();
		MobileMboDataBean beanObj = screen.getDataBean();
		if (!screen.validateControl()) {
		   event.setEventErrored();
			return true;
		}
		else if (checkItemAvail()) {
			MobileMbo currIssue = beanObj.getMobileMbo();
			if (!((InvApp) UIUtil.getApplication()).checkItemAvailability(currIssue)) {
				UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("inventoryNotExist", new Object[0]));
				event.setEventErrored();
				return true;
			}
		}
		
		String pageID = screen.getId();
		if (beanObj != null) {
			beanObj.setValue("_ERR", "0");
			beanObj.getDataBeanManager().save();
			setRotAssetIssued(beanObj, true);
			if (!reviewWork()) {
				beanObj.done(); // automatically commit
			}
			String tabName = "reservedTab";
			if (pageID.equals("ISSUE_REVIEW_DETAILS"))
				tabName = "reviewIssueTab";
			else if (pageID.equals("ERR_ISSUE_REVIEW_DETAILS"))
				tabName = "IssueErrorTab";
			// The record was already saved above, so the list page is opened without another save.
			UIUtil.showPageNoSave("RESERVEDLIST", (AbstractMobileControl) event.getCreatingObject());
			PageControl page = (PageControl) UIUtil.getCurrentScreen();
			// The cached lists are re-queried before the tab is chosen and the page refreshed, so
			// the tabs show the state after the save.
			refreshBeans(event);

			TabGroupControl tabGroup = (TabGroupControl) page.findChild("issueTabs");
			// Tab ids are compared case-insensitively. If no child matches, the tab group keeps
			// its current tab.
			Iterator iter = tabGroup.getChildren();
			while (iter.hasNext()) {
				AbstractMobileControl child = (AbstractMobileControl) iter.next();
				if (child.getId().equalsIgnoreCase(tabName)) {
					tabGroup.setCurrentTab((TabControl) child);
					break;
				}
			}
			page.refresh(event);
		}
		return true;
	}
	
	/**
	 * Passes an empty asset number, so the three-argument form takes the asset from the bean's
	 * ROTASSETNUM.
	 */
	private void setRotAssetIssued(MobileMboDataBean mbobean, boolean bIssued)throws MobileApplicationException {
		setRotAssetIssued(mbobean, bIssued, "");
	}
	
	/**
	 * Flags a rotating asset on the issue's reservation as issued or not issued. A null or empty
	 * asset number falls back to ROTASSETNUM, and if that is empty too nothing happens. Free-form
	 * issues, with no RESERVATION_ID, are also left alone.
	 */
	private void setRotAssetIssued(MobileMboDataBean mbobean, boolean bIssued, String rotAssetNum)throws MobileApplicationException {
		MobileMboDataBean genIssuebean = mbobean;
		if(rotAssetNum==null || rotAssetNum.equals(""))
			rotAssetNum = genIssuebean.getValue("ROTASSETNUM");
		
		if(rotAssetNum.equals(""))
			return;
		
		MobileMbo currIssue = null;
		MobileMbo currReservation = null;
				
		MobileMboDataBean resDatabean = new MobileMboDataBeanManager("RESERVATIONS").getDataBean();
		String reservationID = "";
		if (genIssuebean != null) {
			currIssue = genIssuebean.getMobileMbo();
			reservationID = currIssue.getValue("RESERVATION_ID");
			if (!reservationID.equals("")) {
				resDatabean.getQBE().reset();
				resDatabean.getQBE().setQbeExactMatch(true);		
				resDatabean.getQBE().setQBE("_ID", reservationID);
				resDatabean.reset();
				if (resDatabean.count() != 0) {
					currReservation = resDatabean.getMobileMbo(0); // from reservations
				}
				
		
			// The RESERVED_ASSET child of the first reservation row is filtered to the one asset
			// number. Only the first matching row has its ISISSUED value changed and saved.
			MobileMboDataBean reservedAssetBean = resDatabean.getDataBean(0, "RESERVED_ASSET");
			reservedAssetBean.getQBE().reset();
			reservedAssetBean.getQBE().setQBE("ASSETNUM", rotAssetNum);
			reservedAssetBean.reset();
		
				if (reservedAssetBean.count() > 0){
					reservedAssetBean.getMobileMbo(0).setBooleanValue("ISISSUED", bIssued);
					reservedAssetBean.getDataBeanManager().save();
				}
				// Clears the asset filter so later users of this child bean see all of the
				// reservation's assets again.
				reservedAssetBean.getQBE().reset();
			
			}

		}
		
		
	}
	/**
	 * Applies the bean's modified-records filter and re-queries. The same handler serves the init
	 * and refresh events for the edited-issues list.
	 */
	private boolean initeditedissues(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean control = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (control != null) {
			control.setModifiedFilter();
			control.reset();

		}
		return true;
	}

	private boolean initerroredissue(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean control = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (control != null) {
			// The internal _ERR = "1" filter lists only errored issues. The save paths set _ERR
			// back to "0", which takes a record off this list.
			control.setInternalQBE("_ERR", "1");
			control.reset();
		}
		return true;// just return true saying control has been handled otherwise
		// the other workflow gets control.
	}
	private boolean showTab(UIEvent event) throws MobileApplicationException {
		// Tabs whose id contains "error" in any case, such as "IssueErrorTab", get the errored
		// filter, and all others get the edited filter. The tab is shown only when that filter
		// yields at least one row.
		if (((AbstractMobileControl) event.getCreatingObject()).getId().toLowerCase().indexOf("error") > -1) {
			initerroredissue(event);
		} else {
			initeditedissues(event);
		}
		MobileMboDataBean control = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (control != null && control.count() > 0) {
			((AbstractMobileControl) event.getCreatingObject()).setVisibility(true);
		} else {
			((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
		}
		// After counting, the public QBE is cleared and the bean re-queried, so the counting
		// filter does not stay on the bean.
		if (control != null) {
			control.getQBE().reset();
			control.reset();
		}
		return true;
	}
	/**
	 * Re-queries each of the three cached list beans that exists; beans not found in the cache are
	 * skipped.
	 */
	private void refreshBeans(UIEvent event) throws MobileApplicationException {		
		MobileMboDataBean control = DataBeanCache.findDataBean("RESERVED_LIST");
		if (control != null)
			control.reset();
		MobileMboDataBean control_issue = DataBeanCache.findDataBean("ISSUE_LIST");
		if (control_issue != null)
			control_issue.reset();
		MobileMboDataBean control_error = DataBeanCache.findDataBean("ISSUE_ERROR");
		if(control_error!=null)
			control_error.reset();
	}
	/**
	 * Checks the typed quantity and recomputes LINECOST. Text that does not parse returns true at
	 * once without a message. A quantity of zero or below errors the event. Otherwise LINECOST =
	 * UNITCOST × quantity, where an empty or null UNITCOST counts as 0. Example: UNITCOST "2.5"
	 * and quantity 4 give LINECOST 10.0.
	 */
	private boolean validateIssueQty(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean control = UIUtil.getCurrentScreen().getDataBean();
		String controlText = ((TextboxControl) event.getCreatingObject()).getControlValue();
		double qty = -1;
		double lineCost = -1;
		try {
			qty = CDCMobileMboDataFormatter.stringToDouble(controlText);
		} catch (NumberFormatException e) {
			return true;
		}
		if (qty <= 0) {
			UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("qtyMustBeGrtrThanZero", new Object[0]));
			event.setEventErrored();
		} else {
			String unitcost = control.getValue("UNITCOST");
			if (unitcost == null || unitcost.equals(""))
				unitcost = "0";
			double unitcostinternal = CDCMobileMboDataFormatter.stringToDouble(unitcost);
			lineCost = unitcostinternal * qty;
			// LINECOST is kept read-only for the user, so it is unlocked only for this
			// programmatic write and locked again straight after.
			control.getMobileMboInfo().getAttributeInfo("LINECOST").setReadOnly(false);
			control.setValue("LINECOST", String.valueOf(lineCost));
			control.getMobileMboInfo().getAttributeInfo("LINECOST").setReadOnly(true);
		}
		return true;
	}
	/**
	 * Issues the whole reservation in one step. control is the reserved-list bean, and its
	 * RESERVED_ITEM child tells whether the item allows quick issue. A new ISSUE_LIST record is
	 * filled from the reservation, and the reservation's remaining quantity is then set to zero.
	 */
	public boolean quickIssue(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean control = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (control != null) {
			MobileMboDataBean resItemList = control.getDataBean("RESERVED_ITEM");
			// Quick Issue Functionality is not enabled where item is rotating or condition enabled or lot
			// controlled as under these conditions user needs to provide different/multiple
			// values that quick issue does not support.
			if(resItemList==null || !canQuickIssueItem(resItemList))
			{
				String msg = MobileMessageGenerator.generate("cannotQuickIssue", new Object[0]);
				throw new MobileApplicationException(msg);
			}
			// With CONFQISSUE on, a response of "-1" shows an OK/Cancel box and returns, and any
			// response other than "1" ends with false. Only "1", or the preference being off, goes
			// on to create the issue.
			if (confirmOnQuickIssue() && !event.getMsgResponse().equals("1")) {
				if (event.getMsgResponse().equals("-1")) {
					UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("issueThisItem", new Object[0]));
					return true;
				}
			} else {
				MobileMboDataBean editedIssue = DataBeanCache.findDataBean("ISSUE_LIST");
				if (editedIssue != null) {
					editedIssue.insert();
					MobileMbo reservedMbo = control.getMobileMbo(control.getCurrentPosition());
					// setIssueData seeds QUANTITY with the full RESERVEDQTY for non-rotating
					// items, which is why the reservation can then be zeroed.
					setIssueData(editedIssue, control);
					Date actual = editedIssue.getCurrentTime();
					editedIssue.getMobileMbo().setDateValue("ACTUALDATE", actual);
					
					if (checkItemAvail()) {
						MobileMbo currIssue = editedIssue.getMobileMbo();
						if (!((InvApp) UIUtil.getApplication()).checkItemAvailability(currIssue)) {
							// The row just inserted is removed when the item is not available, so
							// no half-built issue stays in ISSUE_LIST.
							editedIssue.remove();
							UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("inventoryNotExist", new Object[0]));
							event.setEventErrored();
							return true;
						}
					}					
					// With RESERVEDQTY at zero, the reservation no longer passes the RESERVEDQTY >
					// 0 filter used by showNotIssued.
					reservedMbo.setValue("RESERVEDQTY", String.valueOf(0.0));
					// The reservation change is saved first, then the new issue. Unless review
					// work is on, the issue is committed at once.
					control.getDataBeanManager().save();
					editedIssue.getDataBeanManager().save();
					if (!reviewWork()) {
						editedIssue.done(); // automatically commit
					}
					refreshBeans(event);
					PageControl page = (PageControl) UIUtil.getCurrentScreen();
					page.refresh(event);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the first RESERVED_ITEM row is checked, and an empty bean is not quick-issuable.
	 * LOTTYPE is turned into its internal value before the comparison with "LOT". Quick issue is
	 * allowed only when the item is not rotating, not condition-enabled and not lot-controlled.
	 */
	private boolean canQuickIssueItem(MobileMboDataBean resItemList)throws MobileApplicationException {
		if (resItemList.count() == 0)
			return false;

		boolean rotating = resItemList.getMobileMbo(0).getBooleanValue("ROTATING");
		boolean conditionenabled = resItemList.getMobileMbo(0).getBooleanValue("CONDITIONENABLED");
		String lotType = resItemList.getMobileMbo(0).getValue("LOTTYPE");
		boolean islot = ((InvApp) UIUtil.getApplication()).getInternalValue(resItemList, "LOTTYPE", lotType).equals("LOT");
		if (!rotating && !conditionenabled && !islot)
			return true;

		return false;
	}
	
	private boolean confirmOnQuickIssue() throws MobileApplicationException {
		return UIUtil.getApplication().getBooleanPreference("CONFQISSUE");
	}
	/**
	 * Works only on ISSUE_DETAILS; other pages get false so the event is not treated as handled.
	 * It checks required fields and, if CHKAVALITEM is on, availability. It then lowers the
	 * selected reservation's RESERVEDQTY by the issue's QUANTITY and saves the reserved list.
	 */
	public boolean validateIssue(UIEvent event) throws MobileApplicationException {
		PageControl page = (PageControl) UIUtil.getCurrentScreen();
		if (page.getId().equals("ISSUE_DETAILS")) {
			if (!page.checkRequiredFields()) {
				// error out the transaction past the point of this control
				event.setEventErrored();
				return true;
			}
			
			if (checkItemAvail()) {
				MobileMbo currIssue = page.getDataBean().getMobileMbo();
				if (!((InvApp) UIUtil.getApplication()).checkItemAvailability(currIssue)) {
					UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("inventoryNotExist", new Object[0]));
					event.setEventErrored();
					return true;
				}
			}					
			MobileMboDataBean resItemList = DataBeanCache.findDataBean("RESERVED_LIST");
			MobileMbo reservedMbo = resItemList.getMobileMbo(resItemList.getCurrentPosition());
			MobileMboDataBean control = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
			if (control != null) {
				// Example: RESERVEDQTY "5" and QUANTITY "2" give 3, formatted with 6 decimals in
				// the default locale, parsed back and appended to a StringBuffer, so the stored
				// text is "3.0".
				String newQty = CDCMobileMboDataFormatter.doubleToString(
						CDCMobileMboDataFormatter.stringToDouble(resItemList.getValue("RESERVEDQTY"), Locale.getDefault())
								- CDCMobileMboDataFormatter.stringToDouble(control.getValue("QUANTITY"), Locale.getDefault()), 6,
						Locale.getDefault());
				reservedMbo.setValue("RESERVEDQTY", new StringBuffer().append(CDCMobileMboDataFormatter.stringToDouble(newQty))
						.append("").toString());
				resItemList.getDataBeanManager().save();
			}
			return true;
		}
		return false;
	}
	/**
	 * An issue is acceptable only if it has a QUANTITY above zero and a non-null ACTUALDATE. For
	 * example, a quantity of 0 against a reservation of 5 returns false. When the bean has no
	 * current record, true is returned.
	 */
	protected boolean isValidIssue(UIEvent event) throws MobileApplicationException {
		boolean addIssue = true;
		MobileMboDataBean control = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		MobileMbo currIssue = control.getMobileMbo();
		if (currIssue != null) {
			MobileMboDataBean resItemList = DataBeanCache.findDataBean("RESERVED_LIST");
			int position = resItemList.getCurrentPosition();
			double reservedQty = -1;
			double balance = -1;
			double qty = 0 ;
			
			if (control != null) {
				String resQTY = resItemList.getValue(position, "RESERVEDQTY");
				reservedQty = CDCMobileMboDataFormatter.stringToDouble(resQTY, Locale.getDefault());
				String issueQty = control.getValue("QUANTITY");
				qty = CDCMobileMboDataFormatter.stringToDouble(issueQty, Locale.getDefault());
				balance = reservedQty - qty;
			}
			boolean balExists = balance != 0;
			boolean qtyIsNull = currIssue.isNull("QUANTITY");
			boolean isActualNull = currIssue.isNull("ACTUALDATE");
			boolean isActualModified = currIssue.isModified("ACTUALDATE");
			boolean isActualDateChanged = !isActualNull && isActualModified;

			if (qty <= 0 || isActualNull || qtyIsNull)
				addIssue = false;
		}
		
		return addIssue;
	}
	/**
	 * Handles a scanned item number on the RESERVEDLIST page, according to the current tab of
	 * "issueTabs". On every other page or tab it returns false.
	 */
	public boolean barcodeRead(UIEvent event) throws MobileApplicationException {
		PageControl page = (PageControl) UIUtil.getCurrentScreen();
		TabGroupControl tabGroup = (TabGroupControl) page.findChild("issueTabs");
		String currentTab = "";
		TabControl control = null;
		if (tabGroup != null) {
			control = tabGroup.getCurrentTab();
			currentTab = control.getId();
		}
		String pageId = page.getId();
		// On the reserved tab the list is filtered to an exact item match. One row opens
		// ISSUE_DETAILS and several rows just refresh the filtered list. No row offers an
		// OK/Cancel box, and on "1" a new free-form issue opens with the scanned ITEMNUM filled
		// in.
		if (pageId.equals("RESERVEDLIST") && currentTab.equals("reservedTab")) {
			String itemnum = (String) event.getValue();
			MobileMboDataBean resItemList = control.getDataBean();
			MobileMboQBE qbe = resItemList.getQBE();
			qbe.setQBE("ITEMNUM", itemnum);
			qbe.setQbeExactMatch(true);
			resItemList.reset();
			resItemList.setFiltered(true);
			int rows = resItemList.count();
			// Position 0 is set so that, with a single match, the details page opens on that
			// reservation.
			resItemList.setCurrentPosition(0);
			if (rows != 0) {
				if (rows == 1) {
					resItemList.getMobileMbo(0);
					UIUtil.showPage("ISSUE_DETAILS");
					return true;
				} else {
					UIUtil.refreshCurrentScreen();
					return true;
				}
			} else {
				if (event.getMsgResponse().equals("1")) {
					UIUtil.showPage("NEW_ISSUE_DETAILS");
					MobileMboDataBean resIssue = DataBeanCache.findDataBean("ISSUE_LIST");
					resIssue.getMobileMbo();
					resIssue.getMobileMbo().setValue("ITEMNUM", itemnum, false);
					UIUtil.refreshCurrentScreen();
					return true;
				} else if (event.getMsgResponse().equals("-1")) {
					UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("itemNotFound", new Object[0]));
					return true;
				}
			}
		} else if (pageId.equals("RESERVEDLIST") && currentTab.equals("reviewIssueTab")) {
			// On the review tab the scan only locates an existing issue. No match shows an info
			// message, one match opens ISSUE_REVIEW_DETAILS, and several refresh the filtered
			// list.
			String itemnum = (String) event.getValue();
			MobileMboDataBean resItemList = control.getDataBean();
			MobileMboQBE qbe = resItemList.getQBE();
			qbe.setQBE("ITEMNUM", itemnum);
			qbe.setQbeExactMatch(true);
			resItemList.reset();
			resItemList.setFiltered(true);
			int rows = resItemList.count();
			resItemList.setCurrentPosition(0);
			if (rows == 0) {
				UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("itemNotInReview", new Object[0]));
				return true;
			} else if (rows == 1) {
				resItemList.getMobileMbo(0);
				UIUtil.showPage("ISSUE_REVIEW_DETAILS");
				return true;
			} else {
				UIUtil.refreshCurrentScreen();
				return true;
			}
		}
		return false;
	}
	/**
	 * Restricts the tab's list to reservations with RESERVEDQTY > 0. If the bean is already
	 * filtered, for example by a barcode scan, its QBE is kept and the quantity filter is added to
	 * it. Otherwise the QBE is cleared first.
	 */
	private boolean showNotIssued(UIEvent event) throws MobileApplicationException {
		TabControl tabControl = (TabControl) event.getCreatingObject();
		TabGroupControl tg = (TabGroupControl) tabControl.getParentControl();
		tg.getParentControl();
		MobileMboDataBean control = tabControl.getDataBean();
		if (control != null) {
			if (!control.isFiltered())
				control.getQBE().reset();
			control.getQBE().setQBE("RESERVEDQTY", ">0");
			// The old position and count are read before reset. The selection is restored only
			// when the count is unchanged: with 8 rows before and 8 after the same position is
			// kept, while 8 falling to 5 leaves the position reset() chose.
			int currPos = control.getCurrentPosition();
			int oldCount = control.count();
			control.reset();
			if (oldCount == control.count()) {
				control.setCurrentPosition(currPos);
			}
		}
		return true;
	}
	/**
	 * Inserts a new issue into the page's bean and fills it from the row selected in
	 * RESERVED_LIST. If filling throws, the inserted row is removed before the exception is
	 * rethrown, so no partly filled issue remains.
	 */
	public boolean initIssueDetails(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean resItemList = DataBeanCache.findDataBean("RESERVED_LIST");
		MobileMboDataBean control = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (control != null) {
			try {
				control.insert();
				setIssueData(control, resItemList);
			} catch (MobileApplicationException e) {
				control.remove();
				throw e;
			}
		}
		return true;
	}
	/**
	 * Copies the selected reservation into the current issue record and sets which fields the user
	 * may edit, based on the item's rotating, lot, condition-enabled and capitalized flags. The
	 * flags come from the first RESERVED_ITEM row and stay false when that bean is empty. The bin
	 * comes from the first RESERVED_INVENTORY row.
	 */
	private void setIssueData(MobileMboDataBean editedIssue, MobileMboDataBean reservedList) throws MobileApplicationException {
		int position = reservedList.getCurrentPosition();
		MobileMbo currReservation = reservedList.getMobileMbo(position);
		
		MobileMboDataBean rotItemList = reservedList.getDataBean(position, "RESERVED_ITEM");
		MobileMboDataBean wo = reservedList.getDataBean(position, "RESERVED_WORKORDER");
		MobileMboDataBean reservedItemInvbalance = reservedList.getDataBean(position, "RESERVED_INVENTORY");
		MobileMboDataBean invbalbean = reservedList.getDataBean(position, "RESERVED_INVBALANCES");
		boolean islot = false;
		boolean rotating = false;
		boolean conditionenabled = false;
		boolean capitalized = false;
		String binnum ="";
		if (rotItemList.count() != 0) { 
			 rotating = rotItemList.getMobileMbo(0).getBooleanValue("ROTATING");
			 conditionenabled = rotItemList.getMobileMbo(0).getBooleanValue("CONDITIONENABLED");
			 String lotType = rotItemList.getMobileMbo(0).getValue("LOTTYPE");
			 islot = ((InvApp) UIUtil.getApplication()).getInternalValue(reservedList, "LOTTYPE", lotType).equals("LOT");
			 capitalized = rotItemList.getMobileMbo(0).getBooleanValue("CAPITALIZED");
			 MobileMbo reservedItemInvbal = reservedItemInvbalance.getMobileMbo(0);
			 if(reservedItemInvbal != null)
				 binnum = reservedItemInvbal.getValue("BINNUM");
		}
		// For capitalized items UNITCOST and LINECOST are written as 0.0, with each field unlocked
		// just for the write.
		if (capitalized) {
			editedIssue.getMobileMboInfo().getAttributeInfo("UNITCOST").setReadOnly(false);
			editedIssue.getMobileMboInfo().getAttributeInfo("LINECOST").setReadOnly(false);
			editedIssue.setValue("UNITCOST", "0.0");
			editedIssue.setValue("LINECOST", "0.0");
			editedIssue.getMobileMboInfo().getAttributeInfo("UNITCOST").setReadOnly(true);
			editedIssue.getMobileMboInfo().getAttributeInfo("LINECOST").setReadOnly(true);
		}
		// A rotating item is issued one asset at a time, so QUANTITY is fixed at "1" and locked,
		// and ROTASSETNUM becomes editable and required. For other items ROTASSETNUM is locked and
		// QUANTITY is editable and seeded with the full reserved quantity.
		if (rotating) {
			editedIssue.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(false);
			editedIssue.setValue("QUANTITY", "1");
			editedIssue.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(true);
			editedIssue.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(true);

			editedIssue.getMobileMboInfo().getAttributeInfo("ROTASSETNUM").setReadOnly(false);
			editedIssue.getMobileMbo().setRequired("ROTASSETNUM", true);

		} else {
			editedIssue.getMobileMboInfo().getAttributeInfo("ROTASSETNUM").setReadOnly(true);
			editedIssue.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(false);
			editedIssue.setValue("QUANTITY", currReservation.getValue("RESERVEDQTY")); // internal value
		}
		if (islot) {
			editedIssue.getMobileMboInfo().getAttributeInfo("LOTNUM").setReadOnly(false);
			editedIssue.getMobileMbo().setRequired("LOTNUM", true);
		} else {
			editedIssue.getMobileMboInfo().getAttributeInfo("LOTNUM").setReadOnly(true);
		}
		// Conditions Code will be part of identity if they are enabled.
		if (conditionenabled) {
			editedIssue.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(false);
			editedIssue.setValue("CONDITIONCODE", currReservation.getValue("CONDITIONCODE")); // initialize to the reservation
			editedIssue.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(false);
			editedIssue.getMobileMbo().setRequired("CONDITIONCODE", true);
			if(invbalbean != null && invbalbean.count() > 0){
				String resCondCode = currReservation.getValue("CONDITIONCODE");
				for(int i = 0; i < invbalbean.count(); i++){
					if(resCondCode.equalsIgnoreCase((invbalbean.getMobileMbo(i)).getValue("CONDITIONCODE"))){
						binnum = invbalbean.getMobileMbo(i).getValue("BINNUM");
					}
				}
			}
		} else {
			editedIssue.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(true);
		}
		
		// Reset unit cost
		double defIssueCost = getDefaultIssueCost(reservedList, currReservation.getValue("CONDITIONCODE"));
		editedIssue.setValue("ACTUALCOST", CDCMobileMboDataFormatter.doubleToString(defIssueCost, 6, Locale.getDefault()));
		if (editedIssue.getMobileMboInfo().getAttributeInfo("UNITCOST").isReadOnly()) {
			editedIssue.getMobileMboInfo().getAttributeInfo("UNITCOST").setReadOnly(false);
		}		
		editedIssue.setValue("UNITCOST", CDCMobileMboDataFormatter.doubleToString(defIssueCost, 6, Locale.getDefault()));

		// LINECOST uses the QUANTITY just written, so a rotating item gets cost × 1. Example:
		// default cost 12.5 with QUANTITY 3 gives 37.5.
		double linecost = defIssueCost * CDCMobileMboDataFormatter.stringToDouble(editedIssue.getValue("QUANTITY"), Locale.getDefault());
		editedIssue.getMobileMboInfo().getAttributeInfo("LINECOST").setReadOnly(false);
		editedIssue.setValue("LINECOST", CDCMobileMboDataFormatter.doubleToString(linecost, 6, Locale.getDefault()));
		editedIssue.getMobileMboInfo().getAttributeInfo("LINECOST").setReadOnly(true);
		
		// Reservation fields are copied over under different names in places: LOCATION becomes
		// STORELOC, STORELOCSITEID becomes SITEID, WONUM becomes REFWO and GLACCOUNT becomes
		// GLDEBITACCT. Normally read-only targets are unlocked before their write.
		editedIssue.getMobileMboInfo().getAttributeInfo("ASSETNUM").setReadOnly(false);		
		editedIssue.setValue("ASSETNUM", currReservation.getValue("ASSETNUM")); 
		editedIssue.setValue("BINNUM", binnum);
		editedIssue.setValue("DESCRIPTION", currReservation.getValue("DESCRIPTION"));
		editedIssue.setValue("RESERVATION_ID", currReservation.getValue("_ID"));
		editedIssue.setValue("ISSUETO", currReservation.getValue("ISSUETO"));
		editedIssue.setValue("ISSUEUNIT", currReservation.getValue("ISSUEUNIT"));
		editedIssue.setValue("ITEMNUM", currReservation.getValue("ITEMNUM"));
		editedIssue.setValue("ITEMSETID", currReservation.getValue("ITEMSETID"));
		editedIssue.setValue("MRNUM", currReservation.getValue("MRNUM"));
		editedIssue.setValue("MRLINENUM", currReservation.getValue("MRLINENUM"));
		editedIssue.setValue("PONUM", currReservation.getValue("PONUM"));
		editedIssue.setValue("POLINENUM", currReservation.getValue("POLINENUM"));
		editedIssue.setValue("STORELOC", currReservation.getValue("LOCATION"));
		editedIssue.setValue("SITEID", currReservation.getValue("STORELOCSITEID"));
		editedIssue.getMobileMboInfo().getAttributeInfo("TOSITEID").setReadOnly(false);		
		editedIssue.setValue("TOSITEID", UIUtil.getApplication().getDefaultInsertSite());
		editedIssue.getMobileMboInfo().getAttributeInfo("REQUESTNUM").setReadOnly(false);		
		editedIssue.setValue("REQUESTNUM", currReservation.getValue("REQUESTNUM"));
		editedIssue.getMobileMboInfo().getAttributeInfo("REFWO").setReadOnly(false);
		editedIssue.setValue("REFWO", currReservation.getValue("WONUM"));	
		editedIssue.setValue("RESERVEDQTY", currReservation.getValue("RESERVEDQTY"));		
		editedIssue.getMobileMboInfo().getAttributeInfo("GLDEBITACCT").setReadOnly(false);		
		editedIssue.setValue("GLDEBITACCT", currReservation.getValue("GLACCOUNT")); 
		editedIssue.setValue("ACTUALSTASKID",currReservation.getValue("DISPLAYTASKID"));

		Date actual = editedIssue.getCurrentTime();
		editedIssue.getMobileMbo().setDateValue("ACTUALDATE", actual);

		editedIssue.getMobileMboInfo().getAttributeInfo("LOCATION").setReadOnly(false);
		// The issue's LOCATION is taken from the first RESERVED_WORKORDER row, when there is one.
		if(wo.getMobileMbo(0) != null)
			editedIssue.setValue("LOCATION", wo.getMobileMbo(0).getValue("LOCATION"));

		String itemtypeInternalValue = currReservation.getValue("ITEMTYPE");
		itemtypeInternalValue = ((InvApp) UIUtil.getApplication()).getInternalValue(reservedList, "ITEMTYPE",
				itemtypeInternalValue);
		// ISTOOL is set only for items whose internal type is TOOL; for other types it is left as
		// it was.
		if (itemtypeInternalValue.equalsIgnoreCase("TOOL")) {
			editedIssue.getMobileMbo().setBooleanValue("ISTOOL", true);
		}

	}
	/**
	 * Re-applies field rules to an existing issue on the review pages without changing its values.
	 * A free-form issue, with empty RESERVATION_ID, unlocks almost everything, and QUANTITY is
	 * locked only when a rotating asset is entered. A reservation-based issue gets the same
	 * item-driven rules as setIssueData, and the fields copied from the reservation are locked.
	 */
	public boolean initIssueReviewDetails(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean control = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (control != null) {
			String reservationID = control.getMobileMbo().getValue("RESERVATION_ID");
			if(reservationID.equals("")) {
				control.getMobileMboInfo().getAttributeInfo("UNITCOST").setReadOnly(false);
				control.getMobileMboInfo().getAttributeInfo("LINECOST").setReadOnly(false);
				control.getMobileMboInfo().getAttributeInfo("ROTASSETNUM").setReadOnly(false);
				control.getMobileMboInfo().getAttributeInfo("LOCATION").setReadOnly(false);
				control.getMobileMboInfo().getAttributeInfo("LOTNUM").setReadOnly(false);
				control.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(false);
				control.getMobileMboInfo().getAttributeInfo("TOSITEID").setReadOnly(false);
				if(!control.getValue("ROTASSETNUM").equals(""))
					control.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(true);
				else
					control.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(false);

				control.getMobileMboInfo().getAttributeInfo("REFWO").setReadOnly(false);
				control.getMobileMboInfo().getAttributeInfo("ASSETNUM").setReadOnly(false);	
				

				return true;
			}
			MobileMboDataBean reservationsbean = new MobileMboDataBeanManager("RESERVATIONS").getDataBean();			
			reservationsbean.getQBE().reset();
			reservationsbean.getQBE().setQbeExactMatch(true);			
			// The reservation is looked up with the default work-set filter switched off and an
			// exact match on _ID.
			reservationsbean.setIgnoreDefaultWorkSetFilter(true);
			reservationsbean.getQBE().setQBE("_ID", reservationID);
			reservationsbean.reset();
			MobileMbo res = reservationsbean.getMobileMbo(0);

			MobileMboDataBean rotItemList = reservationsbean.getDataBean(0, "RESERVED_ITEM");
			
			boolean islot = false;
			boolean rotating = false;
			boolean conditionenabled = false;
			boolean capitalized = false;
			if (rotItemList.count() != 0) { 
				 rotating = rotItemList.getMobileMbo(0).getBooleanValue("ROTATING");
				 conditionenabled = rotItemList.getMobileMbo(0).getBooleanValue("CONDITIONENABLED");
				 String lotType = rotItemList.getMobileMbo(0).getValue("LOTTYPE");
				 islot = ((InvApp) UIUtil.getApplication()).getInternalValue(control, "LOTTYPE", lotType).equals("LOT");
				 capitalized = rotItemList.getMobileMbo(0).getBooleanValue("CAPITALIZED");
			}
			// The capitalized flag only locks the cost fields. A non-capitalized item leaves
			// whatever lock state those fields already have.
			if (capitalized) {
				control.getMobileMboInfo().getAttributeInfo("UNITCOST").setReadOnly(true);
				control.getMobileMboInfo().getAttributeInfo("LINECOST").setReadOnly(true);
			}
			if (rotating) {
				control.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(true);
				control.getMobileMboInfo().getAttributeInfo("ROTASSETNUM").setReadOnly(false);
				control.getMobileMbo().setRequired("ROTASSETNUM", true);
			} else {
				control.getMobileMboInfo().getAttributeInfo("ROTASSETNUM").setReadOnly(true);
				control.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(false);
			}
			if (islot) {
				control.getMobileMboInfo().getAttributeInfo("LOTNUM").setReadOnly(false);
				control.getMobileMbo().setRequired("LOTNUM", true);
			} else {
				control.getMobileMboInfo().getAttributeInfo("LOTNUM").setReadOnly(true);
			}
			// Conditions Code will be part of identity if they are enabled.
			if (conditionenabled) {
				control.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(false);
				control.getMobileMbo().setRequired("CONDITIONCODE", true);
			} else {
				control.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(true);
			}

			// These four values were copied from the reservation when the issue was built, so on
			// review they are read-only.
			control.getMobileMboInfo().getAttributeInfo("TOSITEID").setReadOnly(true);
			control.getMobileMboInfo().getAttributeInfo("LOCATION").setReadOnly(true);
			control.getMobileMboInfo().getAttributeInfo("REFWO").setReadOnly(true);
			control.getMobileMboInfo().getAttributeInfo("ASSETNUM").setReadOnly(true);		
		}
		return true;// just return true saying control has been handled
		// otherwise the other workflow gets control.	

	}
	
	/**
	 * Only free-form issues are affected. A non-empty rotating asset forces QUANTITY to "1" and
	 * locks it, while clearing the asset unlocks QUANTITY and leaves its value as it is. Issues
	 * with a reservation keep their reserved quantity unchanged.
	 */
	public boolean validateRotAsset(UIEvent event) throws MobileApplicationException {

		MobileMboDataBean control = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (control != null) {
			// if there is a reservation the quantity is whatever was reserved.
			if (control.getMobileMbo().getValue("RESERVATION_ID").equals("")) {
				// is this a free type rotating asset? No reservation
				String rotAssetNum = (String) event.getValue();
				if (!rotAssetNum.equals("")) {
					// changing the quantity, in case user scanned the rotasset first then itemnum.
					// since for rotatings, item can be part of the identity controls therefore the quantity
					// needs to be set to max as 1

					control.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(false);
					control.setValue("QUANTITY", "1");
					control.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(true);
				} else {
					control.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(false);
				}
			}
		}

		return true;
	}
	/**
	 * Returns the maximo var value for inventory -> DEFISSUECOST
	 * 
	 * @return String max var value
	 * @throws MobileApplicationException
	 */
	private String getMaxVarDEFISSUECOST(MobileMboDataBean sourceDS) throws MobileApplicationException {
		return ((InvApp) UIUtil.getApplication()).getMaxVar(sourceDS, "DEFISSUECOST");
	}
	/**
	 * Reads the default issue cost of the current reservation from its RESERVED_INVCOST rows. No
	 * cost rows give 0. Without a condition code the first row is used, and otherwise the first
	 * row whose code matches, ignoring case. The DEFISSUECOST setting picks the AVGCOST or STDCOST
	 * column. Any other setting, or no matching row, gives 0.
	 */
	public double getDefaultIssueCost(MobileMboDataBean control, String conditionCode) throws MobileApplicationException {

		int pos = control.getCurrentPosition();
		MobileMbo reservation = control.getMobileMbo(pos);
		MobileMboDataBean ic = control.getDataBean(pos, "RESERVED_INVCOST");
		double result = 0;

		// Find DEFISSUECOST: AVGCOST, STDCOST
		String defIssueCost = getMaxVarDEFISSUECOST(control);
		boolean success = false;
		int allLen = 0;

		if (ic != null) {
			allLen = ic.count();
			if (allLen == 0)
				return result;
			else if ((conditionCode == null) || conditionCode.equals("")) {
				ic.setCurrentPosition(0);
				success = true;
				if (success) {
					if (defIssueCost.equalsIgnoreCase("AVGCOST")) {
						result = CDCMobileMboDataFormatter.stringToDouble(ic.getValue("AVGCOST"), Locale.getDefault());
					} else if (defIssueCost.equalsIgnoreCase("STDCOST")) {
						result = CDCMobileMboDataFormatter.stringToDouble(ic.getValue("STDCOST"), Locale.getDefault());
					}
				}
			} else {
				// find Condition Code in RESERVED_INVCOST
				for (int i = 0; i < allLen; i++) {
					// Moving the cost bean's current position is needed so that getValue reads the
					// matching row; the position stays there after the method returns.
					ic.setCurrentPosition(i);
					String condcode = ic.getValue("CONDITIONCODE");
					if (condcode.equalsIgnoreCase(conditionCode)) {
						success = true;
						break;
					}
				}
				if (success) {
					// Example: rows (A, avg 10, std 12) and (B, avg 8, std 9) with code "b" and
					// STDCOST give 9.
					if (defIssueCost.equalsIgnoreCase("AVGCOST")) {
						result = CDCMobileMboDataFormatter.stringToDouble(ic.getValue("AVGCOST"), Locale.getDefault());
					} else if (defIssueCost.equalsIgnoreCase("STDCOST")) {
						result = CDCMobileMboDataFormatter.stringToDouble(ic.getValue("STDCOST"), Locale.getDefault());
					}
				}
			}
		}
		return result;
	}
	public boolean initScreen(UIEvent event) throws MobileApplicationException {
		// Starts the current screen on a fresh record by inserting into its data bean.
		AbstractMobileControl self = UIUtil.getCurrentScreen();
		MobileMboDataBean bean = self.getDataBean();
		bean.insert();		
		return true;
	}
	/*
	 * This function commits the selected issue transaction
	 */
	public boolean commitSelected(UIEvent event) throws MobileApplicationException {

		// The bean to commit is the page's own bean on ISSUE_DETAILS, and otherwise the bean of
		// the current tab of "issueTabs". An empty bean reports noTransactions before a missing
		// current record is reported.
		PageControl page = (PageControl) UIUtil.getCurrentScreen();
		MobileMboDataBean db = null;
		
		if(page.getId().equals("ISSUE_DETAILS")){
			db = page.getDataBean();
		}
		else{
			TabGroupControl tabGroup = (TabGroupControl) page.findChild("issueTabs");
			TabControl control = null;
			if (tabGroup != null) {
				control = tabGroup.getCurrentTab();
			}
			if(control != null)
			db = control.getDataBean();;
		}
		
		MobileMbo currentMbo = null;
		if(db!=null)
			currentMbo = db.getMobileMbo();
			
		if (db != null && db.count() == 0) {
			UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("noTransactions", new Object[0]));
			return true;
		}
		if (currentMbo == null) {
			UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("pleaseSelectTransaction", new Object[0]));
			return true;
		} else if (event.getMsgResponse().equals("1")) {
			db.done();
			db.getDataBeanManager().save();
			UIUtil.showPage((String)event.getValue());
			return true;
		} else if (event.getMsgResponse().equals("-1")) {
			UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("OKcommitTransaction", new Object[0]));
			return true;
		}

		return false;
	}
	/**
	 * Commits every record in the current tab's bean after confirmation. The loop commits row 0
	 * again and again, so it ends only because each done(0) takes that row out of the bean.
	 */
	public boolean commitAll(UIEvent event) throws MobileApplicationException {
		PageControl page = (PageControl) UIUtil.getCurrentScreen();
		MobileMboDataBean db = null;
		TabGroupControl tabGroup = (TabGroupControl) page.findChild("issueTabs");
		TabControl control = null;
		if (tabGroup != null) {
			control = tabGroup.getCurrentTab();
		}
		if(control!=null)
			db = control.getDataBean();
		
		if (db != null && db.count() == 0) {
			UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("noTransactions", new Object[0]));
			return true;
		} else if (event.getMsgResponse().equals("1")) {
			while (db.count() > 0) {
				db.done(0);
			}
			db.getDataBeanManager().save();
			refreshBeans(event);
			page.refresh(event);
			return true;
		} else if (event.getMsgResponse().equals("-1")) {
			UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("OKcommitAllTransaction", new Object[0]));
			return true;
		}

		return false;
	}
	/**
	 * Commits the record current in the creating control's bean after an OK/Cancel confirmation,
	 * then re-queries the cached lists and refreshes the page.
	 */
	public boolean done(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean db = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
		if (event.getMsgResponse().equals("1")) {
			db.done();
			refreshBeans(event);
			PageControl page = (PageControl) UIUtil.getCurrentScreen();
			page.refresh(event);
			return true;
		} else if (event.getMsgResponse().equals("-1")) {
			UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("OKcommitThis", new Object[0]));
			return true;
		}
		return false;
	}
	/*
	 * Saves and commits the current issue after confirmation, then returns to the
	 * review or error tab of the reserved list.
	 */
	public boolean donePage(UIEvent event) throws MobileApplicationException {
		// Unlike saveAndReturn, this always commits whatever REVIEWWORK says and does not reset
		// _ERR. Validation runs only after the user confirms with "1". Any other response besides
		// "-1" still returns true.
		AbstractMobileControl screen = UIUtil.getCurrentScreen();
		MobileMboDataBean beanObj = screen.getDataBean();
		if (event.getMsgResponse().equals("1")) {
			if (!screen.validateControl()) {
			   event.setEventErrored();
				return true;
			} else if (checkItemAvail()) {
				MobileMbo currIssue = beanObj.getMobileMbo();
				if (!((InvApp) UIUtil.getApplication()).checkItemAvailability(currIssue)) {
					UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("inventoryNotExist", new Object[0]));
					event.setEventErrored();
					return true;
				}
			} 
			String pageID = screen.getId();
			if (beanObj != null) {
				beanObj.getDataBeanManager().save();
				beanObj.done();
				// The review tab is the default; only ERR_ISSUE_REVIEW_DETAILS returns to the
				// error tab.
				String tabName = "reviewIssueTab";
				if (pageID.equals("ERR_ISSUE_REVIEW_DETAILS"))
					tabName = "IssueErrorTab";
				UIUtil.showPageNoSave("RESERVEDLIST", (AbstractMobileControl) event.getCreatingObject());
				PageControl page = (PageControl) UIUtil.getCurrentScreen();
				refreshBeans(event);
				TabGroupControl tabGroup = (TabGroupControl) page.findChild("issueTabs");
				Iterator iter = tabGroup.getChildren();
				while (iter.hasNext()) {
					AbstractMobileControl child = (AbstractMobileControl) iter.next();
					if (child.getId().equalsIgnoreCase(tabName)) {
						tabGroup.setCurrentTab((TabControl) child);
						break;
					}
				}
				page.refresh(event);
			}
			return true;

		} else if (event.getMsgResponse().equals("-1")) {
			UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("OKcommitThis", new Object[0]));
			return true;
		}
		return true;
	}
	/** CHKAVALITEM commit only if Item is available flag is true/false
	 * 
	 * @throws MobileApplicationException
	 * @return true/false checkAvalItemAvail
	 */
	private boolean checkItemAvail() throws MobileApplicationException {
		return UIUtil.getApplication().getBooleanPreference("CHKAVALITEM");
	}
	
	/**
	 * When the GLREQUIREDFORTRANS setting is neither empty nor "0", at least one of REFWO,
	 * ASSETNUM, LOCATION or GLDEBITACCT must be non-blank after trimming. A value of only spaces
	 * counts as blank, so an issue whose sole filled field is LOCATION "  " still errors. Nothing
	 * is checked when the bean has no current record.
	 */
	private boolean check_WO_LOC_AS_GL (UIEvent event) throws MobileApplicationException
	{
		MobileMboDataBean mb = ((PageControl) UIUtil.getCurrentScreen()).getDataBean();
		if (mb != null) 
		{			
			if (mb.getCurrentPosition() > -1) 
			{
				String glRequired = ((InvApp) UIUtil.getApplication()).getMaxVar(mb, "GLREQUIREDFORTRANS");
				if (!glRequired.equals("") && !glRequired.equals("0")) 
				{
					if (!(mb.getValue("REFWO") != null && !mb.getValue("REFWO").trim().equals("")) &&
						!(mb.getValue("ASSETNUM") != null && !mb.getValue("ASSETNUM").trim().equals("")) &&
						!(mb.getValue("LOCATION") != null && !mb.getValue("LOCATION").trim().equals("")) &&
						!(mb.getValue("GLDEBITACCT") != null && !mb.getValue("GLDEBITACCT").trim().equals("")))
					{
						event.setEventErrored();
						UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("wolocglasset", new Object[0]));
						return true;
					}
				}				
			}
		}
		return true;
	}
		
	/**
	 * Inserts a blank issue into the cached ISSUE_LIST bean, with site, organisation and storeroom
	 * from the application defaults, quantity 1 and the current time as ACTUALDATE. The read-only
	 * flags are set through the bean's MobileMboInfo, so locks left by setIssueData or
	 * initIssueReviewDetails are cleared here for free-form entry.
	 */
	public boolean setNewIssueDefaults(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean resIssue = DataBeanCache.findDataBean("ISSUE_LIST");
		if (resIssue != null) {
			resIssue.insert();
			resIssue.getMobileMbo().setValue("SITEID", UIUtil.getApplication().getDefaultInsertSite());
			resIssue.getMobileMbo().setValue("ORGID", UIUtil.getApplication().getDefaultInsertOrg());
			resIssue.getMobileMbo().setValue("STORELOC", UIUtil.getApplication().getDefaultStoreroom());
			resIssue.getMobileMboInfo().getAttributeInfo("TOSITEID").setReadOnly(false);
			resIssue.getMobileMboInfo().getAttributeInfo("REFWO").setReadOnly(false);
			resIssue.getMobileMboInfo().getAttributeInfo("GLDEBITACCT").setReadOnly(false);
			resIssue.getMobileMboInfo().getAttributeInfo("ASSETNUM").setReadOnly(false);	
			resIssue.getMobileMboInfo().getAttributeInfo("QUANTITY").setReadOnly(false);
			resIssue.getMobileMboInfo().getAttributeInfo("ROTASSETNUM").setReadOnly(false);	
			resIssue.getMobileMboInfo().getAttributeInfo("LOCATION").setReadOnly(false);	
			resIssue.getMobileMbo().setValue("TOSITEID", UIUtil.getApplication().getDefaultInsertSite());
			resIssue.getMobileMbo().setDateValue("ACTUALDATE", resIssue.getCurrentTime());
			resIssue.getMobileMbo().setValue("QUANTITY", "1");
		}
		return true;
	}
	
	/**
	 * Adds the typed lot to the current screen bean's QBE. When the bean reports data at index 0,
	 * its LOTEXPIRATIONDATE is compared with the current time. A date strictly before now throws
	 * "lotexpired" with the lot number and formatted date; an empty date, or a date equal to now,
	 * passes.
	 */
	public boolean validateLotExpiration(UIEvent event) throws MobileApplicationException {
		MobileMboDataBean bean = UIUtil.getCurrentScreen().getDataBean();
		String lotnum = (String)event.getValue();
		bean.getQBE().setQBE("LOTNUM", lotnum);
		if(bean.dataExists(0)){
			String date = bean.getValue("LOTEXPIRATIONDATE");
			if(date!=null && !date.equals("")){
				Date expired = CDCMobileMboDataFormatter.stringToDate(date);
				if(expired.before(CurrentTimeProvider.getInstance().getCurrentTime())){
					String dateString = CDCMobileMboDataFormatter.dateToString(expired);
					throw new MobileApplicationException("lotexpired", new Object[]{lotnum, dateString});
				}
			}
		}
		return true;
	}
}
