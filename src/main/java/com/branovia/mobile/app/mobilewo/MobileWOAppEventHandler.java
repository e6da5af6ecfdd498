/*
 * Handles the named UI events of a mobile work order and ticket application. performEvent matches
 * each event name to a handler method, and names it does not know go to the AppEventHandler
 * superclass. Most handlers read the current screen's data bean through UIUtil, then either set
 * the visibility, state or required flag of the control that raised the event, or insert, copy,
 * filter and save records through data beans and their managers. Shared state lives in
 * DataBeanCache: getCachedDataBean creates the WORKORDER, TICKET and WORKLIST beans once, and
 * setWorklistRecordBean re-filters the cached WORKORDER or TICKET bean onto one record, so later
 * handlers see that record as current. Handlers that ask a question or run a download are called
 * again for each step: the message response stays "-1" until the user answers, and
 * downloadAdHocRecord and markalldone branch on the worker thread status.
 */
package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.ProgressObserver;
import com.branovia.mobile.app.AppEventHandler;
import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.app.CDCMobileMboDataFormatter;
import com.branovia.mobile.app.MobileDeviceAppSession;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.mbo.MobileMboQBE;
import com.branovia.mobile.persist.RDOException;
import com.branovia.mobile.ui.AutoKeyGenerator;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.DataBeanCacheItem;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.ButtonControl;
import com.branovia.mobile.ui.res.pp.controls.InputControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.StateControl;
import com.branovia.mobile.ui.res.pp.controls.TabGroupControl;
import com.branovia.mobile.ui.res.pp.controls.TableControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;
import com.branovia.mobile.ui.res.pp.controls.utils.StyleManager;
import com.branovia.mobile.ui.res.pp.controls.utils.TreeNodeData;
import com.branovia.mobileapp.WOApp;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Extends AppEventHandler. deletenew, undochanges, submit and sendback override base handlers and
 * fall back to them for data beans other than WORKLIST; gotoSpecsPage and filter end by returning
 * the result of the inherited gotopage and closepage.
 */
public class MobileWOAppEventHandler extends AppEventHandler
{
  /**
   * Values of a ticket's CREATEWOMULTI setting after getInternalValue maps it.
   * createfollowupworkorder compares against the same literal strings: CHILD, TASK, MULTI and
   * TOPLEVEL each have a branch, and NONE or any other value copies no multi asset/location rows
   * to the follow-up.
   */
  public static final String CREATEWOMULTI_NONE = "NONE";
  public static final String CREATEWOMULTI_CHILD = "CHILD";
  public static final String CREATEWOMULTI_TASK = "TASK";
  public static final String CREATEWOMULTI_MULTI = "MULTI";
  public static final String CREATEWOMULTI_TOPLEVEL = "TOPLEVEL";
  
  /**
   * Dispatches the event to the handler method matching its name.
   * 
   * @param event event that is being performed
   * @return indicate if performEvent was handled successfully or not
   * @throws MobileApplicationException
   */
  public boolean performEvent(UIEvent event) throws MobileApplicationException
  {
  	// Only the held-back insert branch reaches the final return; every other branch returns the
  	// chosen handler's own result directly.
  	boolean ret = true;
  	
  	// A null event has no name to match, so the superclass decides what happens.
  	if (event == null) return super.performEvent(event);
  	
  	// The name selects the handler; getEventName is called before any check, so the event must
  	// carry a name.
  	String eventName = event.getEventName();
  	
    // record creation is only allowed once all data has been refreshed
    if ((eventName.equalsIgnoreCase("insertwo") ||
    		 eventName.equalsIgnoreCase("insertsr") ||
         eventName.equalsIgnoreCase("insertincident") ||
         eventName.equalsIgnoreCase("insertproblem") ||
         eventName.equalsIgnoreCase("insertchange") ||
         eventName.equalsIgnoreCase("insertrelease")) && 
         !isDataRefreshed())
    {
    	// While the one-time refresh has not run, the six insert events report success without
    	// inserting anything. isDataRefreshed has already raised the refresh event by then, so the
    	// user repeats the insert afterwards.
    	ret = true;
    }
    else
    {
      // Names are matched with equalsIgnoreCase, so "InsertWO" and "insertwo" reach the same
      // handler; the three tree events further down are the only names matched with case-sensitive
      // equals.
      if (eventName.equalsIgnoreCase("insertwo"))
      {
         return insertwo(event);
      } 
      else if (eventName.equalsIgnoreCase("insertchange"))
      {
         return insertchange(event);
      } 
      else if (eventName.equalsIgnoreCase("insertrelease"))
      {
         return insertrelease(event);
      } 
      else if (eventName.equalsIgnoreCase("insertsr"))
      {
         return insertsr(event);
      }
      else if (eventName.equalsIgnoreCase("insertincident"))
      {
         return insertincident(event);
      }
      else if (eventName.equalsIgnoreCase("insertproblem"))
      {
         return insertproblem(event);
      } 
      else if (eventName.equalsIgnoreCase("caninserttask"))
      {
         return caninserttask(event);
      } 
      else if (eventName.equalsIgnoreCase("inserttask"))
      {
         return inserttask(event);
      }
      else if (eventName.equalsIgnoreCase("caninsertactivity"))
      {
          return caninsertactivity(event);
      } 
      else if (eventName.equalsIgnoreCase("insertactivity"))
      {
          return insertactivity(event);
      }
      else if (eventName.equalsIgnoreCase("candeleteactivity"))
      {
          return candeleteactivity(event);
      }
      else if (eventName.equalsIgnoreCase("deleteactivity"))
      {
          return deleteactivity(event);
      }
      else if (eventName.equalsIgnoreCase("createfollowupwo"))
      {
         return createfollowupwo(event);
      } 
      else if (eventName.equalsIgnoreCase("createfollowupchange"))
      {
         return createfollowupchange(event);
      } 
      else if (eventName.equalsIgnoreCase("createfollowuprelease"))
      {
         return createfollowuprelease(event);
      } 
      else if (eventName.equalsIgnoreCase("createfollowupsr"))
      {
         return createfollowupsr(event);
      }
      else if (eventName.equalsIgnoreCase("createfollowupincident"))
      {
         return createfollowupincident(event);
      } 
      else if (eventName.equalsIgnoreCase("createfollowupproblem"))
      {
         return createfollowupproblem(event);
      } 
      else if (eventName.equalsIgnoreCase("capturesignature"))
      {
         return capturesignature(event);
      }
      else if (eventName.equalsIgnoreCase("attachdoc"))
      {
         return attachdoc(event);
      } 
      else if (eventName.equalsIgnoreCase("filterppcodevalues"))
      {
         return filterppcodevalues(event);
      }
      else if (eventName.equalsIgnoreCase("filterstatusvalues"))
      {
         return filterstatusvalues(event);
      } 
      else if (eventName.equalsIgnoreCase("filtertaskstatusvalues"))
      {
         // The task status list reuses the work order filter: filterstatusvalues works on whatever
         // bean the current screen holds and checks each move with WOStatusHandler, so the same
         // status rules apply to tasks.
         return filterstatusvalues(event);
      } 
      else if (eventName.equalsIgnoreCase("filtertkstatusvalues"))
      {
         // Ticket status lists need their own filter, because the status domain depends on the
         // ticket class.
         return filtertkstatusvalues(event);
      }
      else if (eventName.equalsIgnoreCase("submitSR"))
      {
         return submitSR(event);
      }
      else if (eventName.equalsIgnoreCase("starttimer"))
      {
        return starttimer(event);
      }
      else if (eventName.equalsIgnoreCase("stoptimer"))
      {
        return stoptimer(event);
      }
      else if (eventName.equalsIgnoreCase("toggletimerbuttonstate"))
      {
        return toggletimerbuttonstate(event);
      }
      else if (eventName.equalsIgnoreCase("refreshwos"))
      {
         return refreshwos(event);
      } 
      else if (eventName.equalsIgnoreCase("setworkliststyle"))
      {
        return setworkliststyle(event);
      } 
      else if (eventName.equalsIgnoreCase("setassetliststyle"))
      {
        return setassetliststyle(event);
      }
      else if (eventName.equalsIgnoreCase("displayslaicon"))
      {
        return displayslaicon(event);
      }
      else if (eventName.equalsIgnoreCase("refreshplannedlabortable"))
      {
        return refreshplannedlabortable(event);
      }
      else if (eventName.equalsIgnoreCase("refreshplannedmattable"))
      {
        return refreshplannedmattable(event);
      }
	  else if (eventName.equalsIgnoreCase("refreshactualmattable"))
      {
        return refreshactualmattable(event);
      }
      else if (eventName.equalsIgnoreCase("cancreatesr"))
      {
         return cancreatesr(event);
      } 
      else if (eventName.equalsIgnoreCase("cancreatefollowup"))
      {
         return cancreatefollowup(event);
      } 
      else if (eventName.equalsIgnoreCase("displaySRTab"))
      {
         return displaySRTab(event);
      } 
      else if (eventName.equals("buildwoparenttree"))
      {
        // The tree control receives a Vector of TreeNodeData as the event value: the roots here,
        // and the children of one expanded node for buildwobranchtree below.
        event.setValue(scan4Parents(event));
        return true;
      } 
      else if (eventName.equals("buildwobranchtree"))
      {
         event.setValue(scan4Children(event));
         return true;
      }
      else if (eventName.equals("scansettreewodata"))
      {
         // scansettreewodata only positions beans for the chosen node and sets no event value.
         scansettreewodata(event);
         return true;
      }
      else if (eventName.equalsIgnoreCase("canenteractuals"))
      {
         return canenteractuals(event);
      } 
      else if (eventName.equalsIgnoreCase("canChangeFailureCode"))
      {
         return canChangeFailureCode(event);
      } 
      else if (eventName.equalsIgnoreCase("canChangeFailureCodeLink"))
      {
         return canChangeFailureCodeLink(event);
      } 
      else if (eventName.equalsIgnoreCase("initassetwofailurereport"))
      {
         return initassetwofailurereport(event);
      } 
      else if (eventName.equalsIgnoreCase("initlocwofailurereport"))
      {
         return initlocwofailurereport(event);
      } 
      else if (eventName.equalsIgnoreCase("candeleteactual"))
      {
         return candeleteactual(event);
      } 
      else if (eventName.equalsIgnoreCase("deleteactual"))
      {
         return deleteactual(event);
      } 
      else if (eventName.equalsIgnoreCase("selectclassesvalues"))
      {
         return selectclassesvalues(event);
      } 
      else if (eventName.equalsIgnoreCase("selectstatusvalues"))
      {
         return selectstatusvalues(event);
      }
      else if (eventName.equalsIgnoreCase("selectworktypevalues"))
      {
         return selectworktypevalues(event);
      }
      else if (eventName.equalsIgnoreCase("selectassetvalues"))
      {
         return selectassetvalues(event);
      }
      else if (eventName.equalsIgnoreCase("selectlocationvalues"))
      {
         return selectlocationvalues(event);
      }
      else if (eventName.equalsIgnoreCase("selectfcvalues"))
      {
         return selectfcvalues(event);
      }
      else if (eventName.equalsIgnoreCase("selectlaborvalues"))
      {
         return selectlaborvalues(event);
      }
      else if (eventName.equalsIgnoreCase("canattachdocs"))
      {
         return canattachdocs(event);
      } 
      else if (eventName.equalsIgnoreCase("initLocOpOnlyLookup"))
      {
         return initLocOpOnlyLookup(event);
      } 
      else if (eventName.equalsIgnoreCase("caninsertlog"))
      {
         return caninsertlog(event);
      } 
      else if (eventName.equalsIgnoreCase("insertlog"))
      {
         return insertlog(event);
      } 
      else if (eventName.equalsIgnoreCase("candeletelog"))
      {
         return candeletelog(event);
      } 
      else if (eventName.equalsIgnoreCase("deletelog"))
      {
         return deletelog(event);
      } 
      else if (eventName.equalsIgnoreCase("iswobased"))
      {
          return iswobased(event);                 
      } 
      else if (eventName.equalsIgnoreCase("initWorkLogDetail"))
      {
        return initWorkLogDetail(event); 
      } 
      else if (eventName.equalsIgnoreCase("cancreatecommunication"))
      {
         return cancreatecommunication(event);
      } 
      else if (eventName.equalsIgnoreCase("submitCommunication"))
      {
         return submitCommunication(event);
      }
      else if (eventName.equalsIgnoreCase("cancreatetkcommunication"))
      {
         return cancreatetkcommunication(event);
      }
      else if (eventName.equalsIgnoreCase("displayCOMMTab"))
      {
          return displayCOMMTab(event); 
      }
      else if (eventName.equalsIgnoreCase("initcommlog"))
      {
         return initcommlog(event);
      }
      else if (eventName.equalsIgnoreCase("displayMRTab"))
      {
        return displayMRTab(event); 
      }
      else if (eventName.equalsIgnoreCase("initmr"))
      {
        return initmr(event);
      }
      else if (eventName.equalsIgnoreCase("canmovemodify"))
      {
          return canmovemodify(event);
      }
      else if (eventName.equalsIgnoreCase("woadhocdownloadAssetWO"))
      {
        return woadhocdownloadAssetWO(event);                 
      } 
      else if (eventName.equalsIgnoreCase("woadhocdownloadAssetTK"))
      {
        return woadhocdownloadAssetTK(event);                 
      } 
      else if (eventName.equalsIgnoreCase("woadhocdownloadLocWO"))
      {
        return woadhocdownloadLocWO(event);                 
      } 
      else if (eventName.equalsIgnoreCase("woadhocdownloadLocTK"))
      {
        return woadhocdownloadLocTK(event);                 
      }
      else if (eventName.equalsIgnoreCase("initInvAvailability"))
      {
         return initInvAvailability(event);
      } 
      else if (eventName.equalsIgnoreCase("refreshInvAvailability"))
      {
         return refreshInvAvailability(event);
      } 
      else if (eventName.equalsIgnoreCase("selectInvAvailability"))
      {
        return selectInvAvailability(event);
      } 
      else if (eventName.equalsIgnoreCase("canrequestmaterial"))
      {
        return canrequestmaterial(event);
      } 
      else if (eventName.equalsIgnoreCase("setitemqbe"))
      {
        return setitemqbe(event);
      }       
      else if (eventName.equalsIgnoreCase("submitMR"))
      {
        return submitMR(event);
      } 
      else if (eventName.equalsIgnoreCase("displayMRSend"))
      {
        return displayMRSend(event);
      } 
      else if (eventName.equalsIgnoreCase("displayMROk"))
      {
        return displayMROk(event);
      } 
      else if (eventName.equalsIgnoreCase("canchangestatus"))
      {
         return canchangestatus(event);
      }
      else if (eventName.equalsIgnoreCase("canchangetaskstatus"))
      {
         return canchangetaskstatus(event);
      }
      else if (eventName.equalsIgnoreCase("cancapturesignature"))
      {
         return cancapturesignature(event);
      }      
      else if (eventName.equalsIgnoreCase("initWOAssetPage"))
      {
        return initWOAssetPage(event);
      }
      else if (eventName.equalsIgnoreCase("initWOLocPage"))
      {
        return initWOLocPage(event);
      } 
      else if (eventName.equalsIgnoreCase("lookupallofsite"))
      {
        return lookupallofsite(event);
      }
      else if (eventName.equalsIgnoreCase("gotoerrorpage"))
      {
        return gotoerrorpage(event);
      } 
      else if (eventName.equalsIgnoreCase("toggleShowMRErrors"))
      {
        return toggleShowMRErrors(event);
      } 
      else if (eventName.equalsIgnoreCase("initmovetoloclookup"))
      {
        return initmovetoloclookup(event);
      } 
      else if (eventName.equalsIgnoreCase("gotoworklistmainpage"))
      {
        return gotoworklistmainpage(event);
      } 
      else if (eventName.equalsIgnoreCase("isworkorder"))
      {
        return isworkorder(event);
      } 
      else if (eventName.equalsIgnoreCase("ischange"))
      {
        return ischange(event);
      } 
      else if (eventName.equalsIgnoreCase("isrelease"))
      {
        return isrelease(event);
      } 
      else if (eventName.equalsIgnoreCase("ischangeorrelease"))
      {
        return ischangeorrelease(event);
      } 
      else if (eventName.equalsIgnoreCase("isticket"))
      {
        return isticket(event);
      } 
      else if (eventName.equalsIgnoreCase("canchangetkstatus"))
      {
         return canchangetkstatus(event);
      }
      else if (eventName.equalsIgnoreCase("changetkstatus"))
      {
         return changetkstatus(event);
      }
      else if (eventName.equalsIgnoreCase("canchangeactstatus"))
      {
         return canchangeactstatus(event);
      } 
      else if (eventName.equalsIgnoreCase("iswooractivity"))
      {
        return iswooractivity(event);
      } 
      else if (eventName.equalsIgnoreCase("caneditactivity"))
      {
        return caneditactivity(event);
      } 
      else if (eventName.equalsIgnoreCase("activityiswo"))
      {
        return activityiswo(event);
      } 
      else if (eventName.equalsIgnoreCase("activitynotwo"))
      {
        return activitynotwo(event);
      } 
      else if (eventName.equalsIgnoreCase("candownloadactivity"))
      {
        return candownloadactivity(event);
      }
      else if (eventName.equalsIgnoreCase("gotowo"))
      {
        return gotowo(event);
      } 
      else if (eventName.equalsIgnoreCase("canedittask"))
      {
        return canedittask(event);
      } 
      else if (eventName.equalsIgnoreCase("togglerelrecbutton"))
      {
         return togglerelrecbutton(event);
      }      
      else if (eventName.equalsIgnoreCase("downloadable"))
      {
         return downloadable(event);
      }
      else if (eventName.equalsIgnoreCase("adhocdownloadrelrec"))
      {
         return adhocdownloadrelrec(event);
      }
      else if (eventName.equalsIgnoreCase("adhocdownloadwoctivity"))
      {
          return adhocdownloadwoctivity(event);
      }
      else if (eventName.equalsIgnoreCase("gotorelrec"))
      {
         return gotorelrec(event);
      }
      else if (eventName.equalsIgnoreCase("selectrelwovalues"))
      {
         return selectrelwovalues(event);
      } 
      else if (eventName.equalsIgnoreCase("selectreltkvalues"))
      {
         return selectreltkvalues(event);
      } 
      else if (eventName.equalsIgnoreCase("deleterelatedrecord"))
      {
         return deleterelatedrecord(event);
      } 
      else if (eventName.equalsIgnoreCase("candeleterelatedrecord"))
      {
         return candeleterelatedrecord(event);
      } 
      else if (eventName.equalsIgnoreCase("canAddRelatedRecord"))
      {
         return canAddRelatedRecord(event);
      } 
      else if (eventName.equalsIgnoreCase("deleterelatedasset"))
      {
         return deleterelatedasset(event);
      } 
      else if (eventName.equalsIgnoreCase("candeleterelatedasset"))
      {
         return candeleterelatedasset(event);
      } 
      else if (eventName.equalsIgnoreCase("initAllStatuses"))
      {
         return initAllStatuses(event);
      }
      else if (eventName.equalsIgnoreCase("initAllClasses"))
      {
         return initAllClasses(event);
      }
      else if (eventName.equalsIgnoreCase("gotoslapage"))
      {
         return gotoslapage(event);
      }
      else if (eventName.equalsIgnoreCase("relatedassetchanged"))
      {
         return relatedassetchanged(event);
      }
      else if (eventName.equalsIgnoreCase("relatedlocassetchanged"))
      {
         return relatedlocassetchanged(event);
      }
      else if (eventName.equalsIgnoreCase("validaterelatedasset"))
      {
         return validaterelatedasset(event);
      }      
      else if (eventName.equalsIgnoreCase("selectsiteid"))
      {
         return selectsiteid(event);
      } 
      else if (eventName.equalsIgnoreCase("markalldone"))
      {
         return markalldone(event);
      }
      else if (eventName.equalsIgnoreCase("initservicegrouplookup"))
      {
         return initservicegrouplookup(event);
      }
      else if (eventName.equalsIgnoreCase("validateservicegroup"))
      {
         return validateservicegroup(event);
      }
      else if (eventName.equalsIgnoreCase("initservicelookup"))
      {
         return initservicelookup(event);
      }
      else if (eventName.equalsIgnoreCase("validateservice"))
      {
         return validateservice(event);         
      }
      else if (eventName.equalsIgnoreCase("insertrelasset"))
      {
         return insertrelasset(event);         
      }
      else if (eventName.equalsIgnoreCase("actualenablebc"))
      {
          return actualenablebc(event);         
      }
      else if (eventName.equalsIgnoreCase("createPrimaryMultiEntry"))
      {
          return createPrimaryMultiEntry(event);         
      }
      else if (eventName.equalsIgnoreCase("moveSwapAsset"))
      {
          return moveSwapAsset(event);    	  
      }
      else if (eventName.equalsIgnoreCase("gotoSpecsPage"))
      {
          return gotoSpecsPage(event);         
      }
      else if (eventName.equalsIgnoreCase("canSubmit"))
      {
          return canSubmit(event);         
      }
      else if (eventName.equalsIgnoreCase("candeletenew"))
      {
          return candeletenew(event);
      }
      else if (eventName.equalsIgnoreCase("buildworklist"))
      {
          return buildworklist(event);
      }
      else if (eventName.equalsIgnoreCase("openTicketAndCommunication"))
      {
    	  return openTicketAndCommunication(event);
      }
    	else
      {
      	// Unknown names fall back to the superclass's handling and its result.
      	return super.performEvent(event);
      }
    }
    
    // Reached only when an insert was held back because the data is not refreshed yet; true marks
    // the event as handled.
    return ret;
  }
  
  /**
   * Determine if data has been refreshed; if not, triggers the one-time refresh of all data.
   *
   * @return boolean indicating if data is refreshed
   * @throws MobileApplicationException
   */
  public boolean isDataRefreshed() throws MobileApplicationException
  {
    // ret turns false only when the one-time refresh of all data has not run yet.
    boolean ret = true;
    
    // The application object is kept in the session under "APPLICATION"; the cast assumes it is a
    // CDCMobileDeviceUIApplication.
    CDCMobileDeviceUIApplication app = (CDCMobileDeviceUIApplication) MobileDeviceAppSession.getSession().getAttribute("APPLICATION");
    if (!app.isAllDataRefreshedOnce())
    {
      ret = false;
      // Starts the refresh by raising the event; this call still reports false, so performEvent
      // drops the current insert instead of creating a record before the refresh.
      UIUtil.handleEvent("refreshalldataonce");
    }
    
    return ret;
  }
  
  /*
   * Refreshes the work list of the current screen. A filter on asset or location
   * also matches records through the multi asset/location tables.
   */
  public boolean refreshwos(UIEvent event) throws MobileApplicationException
  {
      // Refreshes the current screen's bean; a screen without a bean does nothing and still
      // reports the event handled.
      MobileMboDataBean bean = UIUtil.getCurrentScreen().getDataBean();
      if (bean != null)
      {
        // if the datasource in this data bean is filtered, we need to filter through the multi asset CI's
        if (bean.isFiltered())
        {
          // get AssetNum and Location from the QBE
          String assetNum = bean.getQBE().getQBE("ASSETNUM");
          // A null QBE value means the user set no filter on that attribute; the multi
          // asset/location lookup below runs only when at least one of the two is set.
          String location = bean.getQBE().getQBE("LOCATION");
          // if either are set, we need to look at the multi asset CI's
          if (assetNum != null || location != null)
          {
            StringBuffer sb = new StringBuffer();
            // Each query returns ids each followed by a comma, so the two strings join into one
            // list. Example: work order parents "12,15," and ticket parents "40," give
            // "12,15,40,", which becomes "12,15,40" once the last character is dropped.
            String woRecIdString = queryMultiAssetLocCITable("WOMULTIASSETLOCCI", assetNum, location);
            String tkRecIdString = queryMultiAssetLocCITable("TKMULTIASSETLOCCI", assetNum, location);
            
            sb.append(woRecIdString).append(tkRecIdString);
            // drop the trailing comma
            String recIds = sb.toString().trim().length() > 0 ? sb.substring(0, sb.length()-1) : null;
  
            // recIds is null when neither multi table matched, and the bean is then reset with the
            // user's filter unchanged.
            if (recIds != null)
            {
              // Need to clear out Asset/Location and filter by record ID before calling reset()
              bean.getQBE().setQBE("ASSETNUM", null);
              bean.getQBE().setQBE("LOCATION", null);   
              // While _RECID holds the id list, the reset loads exactly the records whose ids came
              // from the multi asset/location tables; ASSETNUM and LOCATION are cleared first so
              // they do not narrow that list further.
              bean.getQBE().setQBE("_RECID", recIds);

              // The rows are loaded here, while the QBE still holds the record id list.
              bean.reset();

              // now put back ASSETNUM and LOCATION, and drop the record ids
              bean.getQBE().setQBE("ASSETNUM", assetNum);
              // The user's asset and location values are put back after the load so the filter
              // still shows them, and _RECID is cleared so the id list does not apply to a later
              // reset.
              bean.getQBE().setQBE("LOCATION", location);
              bean.getQBE().setQBE("_RECID", null);
            }
            else
            {
              // no multi asset/location matches, just reset the bean
              bean.reset();
            }
          }
          else
            bean.reset();
        }
        else
        {
          // not filtered so perform standard reset
          int currentPosition = bean.getCurrentPosition();
          // The position is read before the reset and set again after it, so the user stays on the
          // same row number of the reloaded list.
          bean.reset();
          bean.setCurrentPosition(currentPosition);
        }
      }
      return true;    
  }
  
  // queries table based in tableId and will return a comma separated string of parent ids for the asset/loc passed in
  private String queryMultiAssetLocCITable(String tableId, String assetNum, String location) throws MobileApplicationException, RDOException
  {
    // Collects the result; it stays empty when no row matches, so the caller receives "".
    StringBuffer sb = new StringBuffer();

    // A fresh manager gives a bean of its own, so changing its QBE does not disturb a bean that a
    // screen shows.
    MobileMboDataBeanManager mboManager = new MobileMboDataBeanManager(tableId);
    MobileMboDataBean bean = mboManager.getDataBean();
    MobileMboQBE qbe = bean.getQBE();
    qbe.reset();
    // Exact matching keeps a value from matching longer values that merely contain it; both
    // attributes are set, so a row must match every value given.
    qbe.setQbeExactMatch(true);
    qbe.setQBE("ASSETNUM", assetNum);
    qbe.setQBE("LOCATION", location);
    bean.reset();

    int bcCount = bean.count();
    // A set drops repeated parents. Example: three rows with _PARENTID 7, 7 and 9 give "7,9," or
    // "9,7,", since a HashSet keeps no order.
    Set parentIds = new HashSet();
    if (bcCount > 0)
    {
      for (int i=0; i<bcCount; i++)
      {
        // _PARENTID is read as a long and turned into text; refreshwos uses these values as _RECID
        // filter values for the owning records.
        long parentId = bean.getMobileMbo(i).getLongValue("_PARENTID");
        parentIds.add(new Long(parentId).toString());
      }
      for (Iterator iterator = parentIds.iterator(); iterator.hasNext();)
      {
        String parentId = (String)iterator.next();
        sb.append(parentId).append(",");
      }
    }
    
    // Every id carries a trailing comma, the last included; refreshwos strips one comma after
    // joining the results of both tables.
    return sb.toString();
  }

  /**
   * Inserts a new workorder with required system properties and saves it.
   * 
   * @param event
   *            the event that this function is invoked in response to
   * @param woclass
   *            default work order class: WORKORDER, CHANGE, RELEASE
   * @return always true
   */
  public boolean insertworkorder(UIEvent event, String woclass)
      throws MobileApplicationException {

    // Inserting into the cached WORKORDER bean makes the new record current in the bean that other
    // handlers find through DataBeanCache.
    MobileMboDataBean workorder = getCachedDataBean("WORKORDER");

    // get the time once so everyone uses the same time when inserting into the database.
    final Date currentTime = workorder.getCurrentTime();

    // generate the WONUM
    final String wonum = AutoKeyGenerator.generateKey("WORKORDER");

    // The insert comes first, since every setValue below writes to the bean's current record,
    // which the insert makes the new one.
    workorder.insert();
    workorder.setValue("WONUM", wonum);
    // WOSTATUS is read with getDefaultValue and "WAPPR" as the fallback value; WOCLASS likewise
    // falls back to the class the caller passed, such as CHANGE from insertchange.
    workorder.setValue("STATUS", ((WOApp) UIUtil.getApplication()).getDefaultValue(workorder, "WOSTATUS", "WAPPR"));
    workorder.setValue("WOCLASS", ((WOApp)UIUtil.getApplication()).getDefaultValue(workorder,"WOCLASS",woclass));
    workorder.setValue("ESTDUR", "0");
    workorder.getMobileMbo().setDateValue("STATUSDATE", currentTime);
    workorder.getMobileMbo().setDateValue("REPORTDATE", currentTime);
    workorder.getMobileMbo().setDateValue("CHANGEDATE", currentTime);
    // New work orders accept charges and are not history records; canEnterActualsOnWO needs
    // HISTORYFLAG "0" and a record or task with WOACCEPTSCHARGES "1".
    workorder.getMobileMbo().setValue("WOACCEPTSCHARGES", "1");
    workorder.getMobileMbo().setValue("HISTORYFLAG", "0");
    workorder.getMobileMbo().setBooleanValue("WOISSWAP", false);
    // The reporter is the signed-in user's name, upper-cased.
    workorder.getMobileMbo().setValue("REPORTEDBY", UIUtil.getApplication().getCurrentUser().toUpperCase());

    // Saving through the manager stores the new record before the screen refreshes and the caller
    // shows the main page.
    workorder.getDataBeanManager().save();
    UIUtil.refreshCurrentScreen();
    return true;
  }

  /**
   * Inserts a new Ticket with required system properties and saves it.
   * 
   * @param event
   *            the event that this function is invoked in response to
   * @param ticketclass
   *            ticket class: SR, INCIDENT, PROBLEM
   * @return always true
   */
  public boolean insertticket(UIEvent event, String ticketclass)
      throws MobileApplicationException {

    // As in insertworkorder, the cached TICKET bean receives the new ticket so other handlers find
    // it as current.
    MobileMboDataBean ticket = getCachedDataBean("TICKET");

    // get the time once so everyone uses the same time when inserting into the database.
    final Date currentTime = ticket.getCurrentTime();

    // generate the TICKETID
    final String ticketid = AutoKeyGenerator.generateKey("TICKET");

    ticket.insert();
    ticket.setValue("TICKETID", ticketid);
    // TICKETUID takes the local _ID of the inserted record; selectreltkvalues reads TICKETUID as
    // the key of online ticket rows.
    ticket.setValue("TICKETUID", ticket.getValue("_ID"));
    // The key stays empty for any class other than SR, INCIDENT and PROBLEM, and getDefaultValue
    // is then asked for an empty key with "NEW" as the fallback.
    String statusdefaultkey = "";
    if (ticketclass.equalsIgnoreCase("SR")) {
      statusdefaultkey = "SRSTATUS";
    }
    else if(ticketclass.equalsIgnoreCase("INCIDENT")){
      statusdefaultkey = "INCIDENTSTATUS";
    }
    else if(ticketclass.equalsIgnoreCase("PROBLEM")){
      statusdefaultkey = "PROBLEMSTATUS";
    }
    ticket.setValue("STATUS",
        ((WOApp) UIUtil.getApplication()).getDefaultValue(ticket, statusdefaultkey, "NEW"));
    // CLASS is read as the TKCLASS default with the class passed in as fallback, so insertsr
    // passes "SR".
    ticket.setValue("CLASS", ((WOApp)UIUtil.getApplication()).getDefaultValue(ticket,"TKCLASS",ticketclass));
    ticket.getMobileMbo().setDateValue("STATUSDATE", currentTime);
    ticket.getMobileMbo().setDateValue("REPORTDATE", currentTime);
    ticket.getMobileMbo().setDateValue("CHANGEDATE", currentTime);
    ticket.getMobileMbo().setValue("HISTORYFLAG", "0");
    ticket.getMobileMbo().setValue("REPORTEDBY", UIUtil.getApplication().getCurrentUser().toUpperCase());

    // One save stores the ticket with all values set above before the screen refreshes.
    ticket.getDataBeanManager().save();
    UIUtil.refreshCurrentScreen();
    return true;
  }

  
  /**
   * Determines if a New Task can be inserted: on a work order screen the creating control
   * is shown only when the work order is not historical.
   * 
   * @return always true.
   */
  public boolean caninserttask(UIEvent event)
         throws MobileApplicationException {
    MobileMboDataBean mboDb = UIUtil.getCurrentScreen().getDataBean();

    // Screens whose bean is not WORKORDER leave the control's visibility as it was.
    if (mboDb != null && mboDb.getName().equals("WORKORDER")) {
      //if work order is not historical, displays inserttask action
      boolean isVisibility=true;
      // HISTORYFLAG "1" marks a history record; any other value, blank included, keeps the control
      // shown.
      if(mboDb.getValue("HISTORYFLAG").equals("1")){
        isVisibility=false;
      }
      // The creating object is the control that raised the event, here the control that inserts
      // tasks.
      AbstractMobileControl inserttask = (AbstractMobileControl)event.getCreatingObject();
      inserttask.setVisibility(isVisibility);
    }
    return true;
  }

  /**
   * Inserts new task to the work order tasks.
   * 
   * @return true if a task was inserted, false if the current screen does not show work order tasks.
   */
  public boolean inserttask(UIEvent event)
         throws MobileApplicationException {
    MobileMboDataBean mboDb = UIUtil.getCurrentScreen().getDataBean();

    if (mboDb != null && mboDb.getName().equals("WOTASKS")) {
      // Inserting at getCurrentSize() appends the task after the rows already there, so the loop
      // below also meets the new row, whose TASKID is still empty.
      mboDb.insert(mboDb.getCurrentSize());
      // measurement fields are read only on a new task
      mboDb.getMobileMbo().setReadOnly("MEASUREMENTVALUE", true);
      mboDb.getMobileMbo().setReadOnly("MEASUREDATE", true);
      //Find largest taskid value
      int currmaxtaskid = 0;
      for (int i = 0; i < mboDb.count(); i++){
        // Null or blank TASKID values, such as the row just inserted, are skipped; a non-numeric
        // TASKID makes new Integer throw NumberFormatException.
        if (!mboDb.getMobileMbo(i).isNull("TASKID")
            && (!mboDb.getMobileMbo(i).getValue("TASKID").equals("")) ) {
        int taskid = new Integer(mboDb.getMobileMbo(i).getValue("TASKID")).intValue();
        if (taskid > currmaxtaskid) {
          currmaxtaskid = taskid;
        }
        }
      }
      //Find next taskid
      int nextTaskID = getNextTaskID(currmaxtaskid, "TASKSEED", "TASKINTERVAL", mboDb);
      // The new id follows the largest one found. Example: tasks 10 and 20 with seed 10 and
      // interval 10 give a maximum of 20, and getNextTaskID returns 20 - (20 - 10) % 10 + 10 = 30.
      // With no numbered tasks the maximum stays 0, below any positive seed, so the seed is used.
      mboDb.setValue("TASKID", nextTaskID + "");
      // Status default comes from WOSTATUS with "WAPPR" as fallback, as for a new work order.
      mboDb.setValue("STATUS", ((WOApp) UIUtil.getApplication()).getDefaultValue(mboDb, "WOSTATUS", "WAPPR"));
      mboDb.getMobileMbo().setDateValue("STATUSDATE", mboDb.getCurrentTime(), false);
      // A task accepts charges when its parent record does; without a parent bean the attribute
      // keeps whatever the insert gave it.
      if (mboDb.getParentBean() != null) {
        mboDb.getMobileMbo().setValue("WOACCEPTSCHARGES", mboDb.getParentBean().getValue("WOACCEPTSCHARGES"));
      } 
      // PARENTCHGSSTATUS is set to "1" on every new task, as createfollowupworkorder also does for
      // a follow-up made from a work order.
      mboDb.setValue("PARENTCHGSSTATUS", "1");
      UIUtil.refreshCurrentScreen();
      return true;
    }else{
    // false tells the caller that nothing was inserted because the current bean is not WOTASKS.
    return false;
    }
  }
  
  /**
   * Creates a follow up work order WORKORDER and shows the WORKORDER main page.
   * 
   * @return the result of showing the main page.
   */
  public boolean createfollowupwo(UIEvent event) throws MobileApplicationException {
    // The class passed on is the WOCLASS default read against the current record's bean, with
    // "WORKORDER" as fallback; the page shown afterwards is always the WORKORDER main page.
    createfollowupworkorder(event,((WOApp) UIUtil.getApplication()).getDefaultValue(UIUtil.getCurrentScreen().getDataBean(),"WOCLASS","WORKORDER"));
    //showMainPage
    return showMainPage(event, "WORKORDER");
  }

  /**
   * Creates a follow up work order CHANGE and shows the CHANGE main page.
   * 
   * @return the result of showing the main page.
   */
  public boolean createfollowupchange(UIEvent event) throws MobileApplicationException {
    // Same as createfollowupwo with "CHANGE" as fallback class and CHANGE main page.
    createfollowupworkorder(event,((WOApp) UIUtil.getApplication()).getDefaultValue(UIUtil.getCurrentScreen().getDataBean(),"WOCLASS","CHANGE"));
    //showMainPage
    return showMainPage(event, "CHANGE");
  }
  
  /**
   * Creates a follow up work order RELEASE and shows the RELEASE main page.
   * 
   * @return the result of showing the main page.
   */
  public boolean createfollowuprelease(UIEvent event) throws MobileApplicationException {
    createfollowupworkorder(event,((WOApp) UIUtil.getApplication()).getDefaultValue(UIUtil.getCurrentScreen().getDataBean(),"WOCLASS","RELEASE"));
    //showMainPage
    return showMainPage(event, "RELEASE");
  }

  /**
   * Builds a follow-up work order from the current WORKORDER or TICKET record in a bean of its
   * own. It sets number, status and dates, copies fields, specifications and multi asset/location
   * rows as the source type and the ticket's CREATEWOMULTI setting choose, copies the work log,
   * saves, and records the relationship in both directions. Last it positions the cached bean on
   * the follow-up so the caller's showMainPage displays it. Always returns true.
   */
  public boolean createfollowupworkorder(UIEvent event, String woClass)
    throws MobileApplicationException
  {
    MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();
    WOApp application = (WOApp)UIUtil.getApplication();
    MobileMbo sourceMbo = currentBean.getMobileMbo();
    Date currentTime = currentBean.getCurrentTime();
    // A new manager keeps the follow-up out of the cached WORKORDER bean until
    // setWorklistRecordBean positions that bean at the very end.
    MobileMboDataBean followUpBean = (new MobileMboDataBeanManager("WORKORDER")).getDataBean();
    String woNum = com.branovia.mobile.ui.AutoKeyGenerator.generateKey("WORKORDER");
    followUpBean.insert();
    followUpBean.setValue("WONUM", woNum);
    followUpBean.setValue("WOCLASS", woClass);
    // The status default is read against the source bean, with "WAPPR" as fallback.
    followUpBean.setValue("STATUS", application.getDefaultValue(currentBean, "WOSTATUS", "WAPPR"));
    followUpBean.setValue("ESTDUR", "0");
    followUpBean.getMobileMbo().setDateValue("STATUSDATE", currentTime);
    followUpBean.getMobileMbo().setDateValue("REPORTDATE", currentTime);
    followUpBean.getMobileMbo().setDateValue("CHANGEDATE", currentTime);
    // Sources other than WORKORDER and TICKET get only the number, class, status and dates set
    // above before the work log copy.
    if(currentBean.getName().equalsIgnoreCase("WORKORDER"))
    {
      followUpBean.setValue("ORIGRECORDCLASS", sourceMbo.getValue("WOCLASS"));
      followUpBean.setValue("ORIGRECORDID", sourceMbo.getValue("WONUM"));
      followUpBean.setValue("DESCRIPTION", sourceMbo.getValue("DESCRIPTION"));
      followUpBean.setValue("DESCRIPTION_LONGDESCRIPTION", sourceMbo.getValue("DESCRIPTION_LONGDESCRIPTION"));
      followUpBean.setValue("ASSETNUM", sourceMbo.getValue("ASSETNUM"));
      followUpBean.setValue("LOCATION", sourceMbo.getValue("LOCATION"));
      followUpBean.setValue("WOPRIORITY", sourceMbo.getValue("WOPRIORITY"));
      followUpBean.setValue("REPORTEDBY", sourceMbo.getValue("REPORTEDBY"));
      followUpBean.setValue("PHONE", sourceMbo.getValue("PHONE"));
      followUpBean.setValue("INTERRUPTIBLE", sourceMbo.getValue("INTERRUPTIBLE"));
      followUpBean.setValue("FAILURECODE", sourceMbo.getValue("FAILURECODE"));
      followUpBean.setValue("ORGID", sourceMbo.getValue("ORGID"));
      followUpBean.setValue("SITEID", sourceMbo.getValue("SITEID"));
      followUpBean.setValue("ONBEHALFOF", sourceMbo.getValue("ONBEHALFOF"));
      followUpBean.setValue("JUSTIFYPRIORITY", sourceMbo.getValue("JUSTIFYPRIORITY"));
      followUpBean.setValue("JUSTIFYPRIORITY_LONGDESCRIPTION", sourceMbo.getValue("JUSTIFYPRIORITY_LONGDESCRIPTION"));
      followUpBean.setValue("BACKOUTPLAN", sourceMbo.getValue("BACKOUTPLAN"));
      followUpBean.setValue("BACKOUTPLAN_LONGDESCRIPTION", sourceMbo.getValue("BACKOUTPLAN_LONGDESCRIPTION"));
      followUpBean.setValue("PERSONGROUP", sourceMbo.getValue("PERSONGROUP"));
      followUpBean.setValue("OWNER", sourceMbo.getValue("OWNER"));
      followUpBean.setValue("OWNERGROUP", sourceMbo.getValue("OWNERGROUP"));
      followUpBean.setValue("NEWOWNER", sourceMbo.getValue("OWNER"));
      followUpBean.setValue("NEWOWNERGROUP", sourceMbo.getValue("OWNERGROUP"));
      followUpBean.setValue("COMMODITYGROUP", sourceMbo.getValue("COMMODITYGROUP"));
      followUpBean.setValue("COMMODITY", sourceMbo.getValue("COMMODITY"));
      followUpBean.setValue("SUPERVISOR", sourceMbo.getValue("SUPERVISOR"));
      // Work type is kept only when both classes match, compared without case. Example: a CHANGE
      // source with a WORKORDER follow-up gets a blank WORKTYPE, while a WORKORDER source with a
      // WORKORDER follow-up keeps its type.
      if(sourceMbo.getValue("WOCLASS").equalsIgnoreCase(followUpBean.getValue("WOCLASS")))
        followUpBean.setValue("WORKTYPE", sourceMbo.getValue("WORKTYPE"));
      else
        followUpBean.setValue("WORKTYPE", "");
      followUpBean.setValue("CLASSSTRUCTUREID", sourceMbo.getValue("CLASSSTRUCTUREID"));
      followUpBean.setValue("CLASSSTRUCTURE_HIERARCHYPATH", sourceMbo.getValue("CLASSSTRUCTURE_HIERARCHYPATH"));
      followUpBean.setValue("CLASSSTRUCTURE_DESCRIPTION", sourceMbo.getValue("CLASSSTRUCTURE_DESCRIPTION"));
      followUpBean.setValue("GLACCOUNT", sourceMbo.getValue("GLACCOUNT"));
      followUpBean.setValue("PARENTCHGSSTATUS", "1");
      followUpBean.setValue("WOACCEPTSCHARGES", "1");
      // The source's specification rows go to the follow-up; createSpecRecords builds the relation
      // names from the two bean names.
      createSpecRecords(sourceMbo, followUpBean, currentBean);
      MobileMboDataBean sourceMultiBean = currentBean.getDataBean("WOMULTIASSETLOCCI");
      MobileMboDataBean targetMultiBean = followUpBean.getDataBean("WOMULTIASSETLOCCI");
      // Clearing the QBE and resetting loads every multi asset/location row of the source, not
      // only those an earlier filter left.
      sourceMultiBean.getQBE().reset();
      sourceMultiBean.reset();
      // multiCount is read before the loop; inserts go to a different bean, so the source rows do
      // not change while being read.
      int multiCount = sourceMultiBean.count();
      for(int i = 0; i < multiCount; i++)
      {
        targetMultiBean.insert();
        MobileMbo sourceMultiMbo = sourceMultiBean.getMobileMbo(i);
        MobileMbo targetMultiMbo = targetMultiBean.getMobileMbo();
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "ASSETNUM");
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "LOCATION");
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "CINUM");
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "TARGETDESC");
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "TARGETDESC_LONGDESCRIPTION");
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "ISPRIMARY");
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "SEQUENCE");
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "ORGID");
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "SITEID");
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "WORKORGID");
        sourceMultiMbo.copyAttributeValue(targetMultiMbo, "WORKSITEID");
        // Each copied row is re-keyed to the follow-up's class and number; COPIED "1" marks it as
        // taken from another record.
        targetMultiMbo.setValue("RECORDCLASS", woClass);
        targetMultiMbo.setValue("RECORDKEY", woNum);
        targetMultiBean.setValue("COPIED", "1");
      }

      // The copied rows are stored here; the follow-up itself is saved later, after the work log
      // copy.
      targetMultiBean.getDataBeanManager().save();
    } else
    if(currentBean.getName().equalsIgnoreCase("TICKET"))
    {
      // Ticket fields map onto work order fields under other names: ticket CLASS and TICKETID
      // become the original record, INTERNALPRIORITY becomes WOPRIORITY, REPORTEDPHONE becomes
      // PHONE and AFFECTEDPERSONID becomes ONBEHALFOF.
      followUpBean.setValue("ORIGRECORDCLASS", sourceMbo.getValue("CLASS"));
      followUpBean.setValue("ORIGRECORDID", sourceMbo.getValue("TICKETID"));
      followUpBean.setValue("DESCRIPTION", sourceMbo.getValue("DESCRIPTION"));
      followUpBean.setValue("DESCRIPTION_LONGDESCRIPTION", sourceMbo.getValue("DESCRIPTION_LONGDESCRIPTION"));
      followUpBean.setValue("WOPRIORITY", sourceMbo.getValue("INTERNALPRIORITY"));
      followUpBean.setValue("REPORTEDBY", sourceMbo.getValue("REPORTEDBY"));
      followUpBean.setValue("PHONE", sourceMbo.getValue("REPORTEDPHONE"));
      followUpBean.setValue("ONBEHALFOF", sourceMbo.getValue("AFFECTEDPERSONID"));
      followUpBean.setValue("ASSETNUM", sourceMbo.getValue("ASSETNUM"));
      followUpBean.setValue("LOCATION", sourceMbo.getValue("LOCATION"));
      followUpBean.setValue("GLACCOUNT", sourceMbo.getValue("GLACCOUNT"));
      followUpBean.setValue("COMMODITYGROUP", sourceMbo.getValue("COMMODITYGROUP"));
      followUpBean.setValue("COMMODITY", sourceMbo.getValue("COMMODITY"));
      followUpBean.setValue("CLASSSTRUCTUREID", sourceMbo.getValue("CLASSSTRUCTUREID"));
      createSpecRecords(sourceMbo, followUpBean, currentBean);
      // The ticket's CREATEWOMULTI setting decides how its multiple assets/locations are carried over
      String createWoMulti = application.getInternalValue(currentBean, "CREATEWOMULTI", sourceMbo.getValue("CREATEWOMULTI"));
      // CHILD makes one child work order for each ticket multi row whose ISPRIMARY is exactly "0";
      // primary rows, and rows holding any other value, are skipped.
      if(createWoMulti.equalsIgnoreCase("CHILD"))
      {
        MobileMboDataBean ticketMultiBean = currentBean.getDataBean("TKMULTIASSETLOCCI");
        String siteId = sourceMbo.getValue("SITEID");
        // multiCount is read once, and the child inserts below go to followUpBean, so the ticket's
        // rows are not affected while looping.
        int multiCount = ticketMultiBean.count();
        for(int i = 0; i < multiCount; i++)
        {
          MobileMbo ticketMultiMbo = ticketMultiBean.getMobileMbo(i);
          if(!"0".equals(ticketMultiMbo.getValue("ISPRIMARY")))
            continue;
          // Each child is a new row of followUpBean and becomes that bean's current record; PARENT
          // ties it to the follow-up's number woNum.
          followUpBean.insert();
          String childWoNum = com.branovia.mobile.ui.AutoKeyGenerator.generateKey("WORKORDER");
          MobileMbo childMbo = followUpBean.getMobileMbo();
          childMbo.setValue("DESCRIPTION", sourceMbo.getValue("DESCRIPTION"));
          childMbo.setValue("DESCRIPTION_LONGDESCRIPTION", sourceMbo.getValue("DESCRIPTION_LONGDESCRIPTION"));
          childMbo.setValue("PARENT", woNum);
          childMbo.setValue("ORIGRECORDCLASS", sourceMbo.getValue("CLASS"));
          childMbo.setValue("ESTDUR", "0");
          childMbo.setValue("ORGID", sourceMbo.getValue("ORGID"));
          childMbo.setValue("SITEID", sourceMbo.getValue("SITEID"));
          childMbo.setValue("WONUM", childWoNum);
          childMbo.setValue("WOCLASS", woClass);
          childMbo.setValue("CLASSSTRUCTUREID", sourceMbo.getValue("CLASSSTRUCTUREID"));
          // createSpecRecords reads the key from followUpBean's current record, which at this
          // point is the child just inserted.
          createSpecRecords(sourceMbo, followUpBean, currentBean);
          // The child's multi row is keyed by the child number and the follow-up class, with the
          // ticket's own site and org as work site and work org.
          MobileMboDataBean childMultiBean = followUpBean.getDataBean("WOMULTIASSETLOCCI");
          childMultiBean.insert();
          MobileMbo childMultiMbo = childMultiBean.getMobileMbo();
          childMultiMbo.setValue("RECORDKEY", childWoNum);
          childMultiMbo.setValue("RECORDCLASS", woClass);
          childMultiMbo.setValue("SITEID", ticketMultiMbo.getValue("SITEID"));
          childMultiMbo.setValue("ORGID", ticketMultiMbo.getValue("ORGID"));
          childMultiMbo.setValue("WORKSITEID", sourceMbo.getValue("SITEID"));
          childMultiMbo.setValue("WORKORGID", sourceMbo.getValue("ORGID"));
          childMultiMbo.setValue("ASSETNUM", ticketMultiMbo.getValue("ASSETNUM"));
          childMultiMbo.setValue("TARGETDESC", ticketMultiMbo.getValue("TARGETDESC"));
          childMultiMbo.setValue("TARGETDESC_LONGDESCRIPTION", ticketMultiMbo.getValue("TARGETDESC_LONGDESCRIPTION"));
          childMultiMbo.setValue("LOCATION", ticketMultiMbo.getValue("LOCATION"));
          childMultiMbo.setValue("CINUM", ticketMultiMbo.getValue("CINUM"));
          // The site decides where the target goes. Example: on a ticket of site S1, a row of S1
          // puts its asset, location, CI and target description on the child and is marked
          // ISPRIMARY "1"; a row of site S2 stays only in the multi row with ISPRIMARY "0".
          if(ticketMultiMbo.getValue("SITEID").equalsIgnoreCase(siteId))
          {
            childMbo.setValue("ASSETNUM", ticketMultiMbo.getValue("ASSETNUM"));
            childMbo.setValue("LOCATION", ticketMultiMbo.getValue("LOCATION"));
            childMbo.setValue("CINUM", ticketMultiMbo.getValue("CINUM"));
            childMbo.setValue("TARGETDESC", ticketMultiMbo.getValue("TARGETDESC"));
            childMbo.setValue("TARGETDESC_LONGDESCRIPTION", ticketMultiMbo.getValue("TARGETDESC_LONGDESCRIPTION"));
            childMultiMbo.setValue("ISPRIMARY", "1");
          } else
          {
            childMultiMbo.setValue("ISPRIMARY", "0");
          }
        }

        // The children and their multi rows are saved through the follow-up bean's manager.
        followUpBean.getDataBeanManager().save();
      } else
      if(createWoMulti.equalsIgnoreCase("TASK"))
      {
        // TASK turns every ticket multi row, primary or not, into a task of the follow-up.
        MobileMboDataBean tasksBean = followUpBean.getDataBean("WOTASKS");
        MobileMboDataBean ticketMultiBean = currentBean.getDataBean("TKMULTIASSETLOCCI");
        String siteId = sourceMbo.getValue("SITEID");
        int multiCount = ticketMultiBean.count();
        for(int i = 0; i < multiCount; i++)
        {
          MobileMbo ticketMultiMbo = ticketMultiBean.getMobileMbo(i);
          tasksBean.insert();
          // Task ids come from getNextTaskID with the row index times ten as starting id. Example
          // with seed 10 and interval 10: row 0 gives 10, since 0 is below the seed; row 1 gives
          // 10 - 0 + 10 = 20; row 2 gives 20 - (20 - 10) % 10 + 10 = 30.
          String taskId = (new StringBuffer()).append("").append(getNextTaskID(i * 10, "TASKSEED", "TASKINTERVAL", tasksBean)).toString();
          MobileMbo taskMbo = tasksBean.getMobileMbo();
          taskMbo.setValue("ORIGRECORDCLASS", sourceMbo.getValue("CLASS"));
          taskMbo.setValue("ESTDUR", "0");
          taskMbo.setValue("TARGETDESC", ticketMultiMbo.getValue("TARGETDESC"));
          taskMbo.setValue("TARGETDESC_LONGDESCRIPTION", ticketMultiMbo.getValue("TARGETDESC_LONGDESCRIPTION"));
          taskMbo.setValue("ORGID", ticketMultiMbo.getValue("ORGID"));
          taskMbo.setValue("SITEID", ticketMultiMbo.getValue("SITEID"));
          // New tasks lock their measurement fields, as inserttask does.
          taskMbo.setReadOnly("MEASUREMENTVALUE", true);
          taskMbo.setReadOnly("MEASUREDATE", true);
          taskMbo.setValue("TASKID", taskId);
          taskMbo.setValue("STATUS", ((WOApp)UIUtil.getApplication()).getDefaultValue(currentBean, "WOSTATUS", "WAPPR"));
          // The status date uses the source bean's current time, with false passed as the extra
          // argument, as inserttask does.
          taskMbo.setDateValue("STATUSDATE", currentBean.getCurrentTime(), false);
          MobileMboDataBean taskMultiBean = tasksBean.getDataBean("WOTASKMULTIASSETLOCCI");
          taskMultiBean.insert();
          MobileMbo taskMultiMbo = taskMultiBean.getMobileMbo();
          // The task's multi row is keyed by task id and follow-up class; here work site and work
          // org come from the ticket multi row itself, not from the ticket.
          taskMultiMbo.setValue("RECORDKEY", taskId);
          taskMultiMbo.setValue("RECORDCLASS", woClass);
          taskMultiMbo.setValue("SITEID", ticketMultiMbo.getValue("SITEID"));
          taskMultiMbo.setValue("ORGID", ticketMultiMbo.getValue("ORGID"));
          taskMultiMbo.setValue("WORKSITEID", ticketMultiMbo.getValue("SITEID"));
          taskMultiMbo.setValue("WORKORGID", ticketMultiMbo.getValue("ORGID"));
          taskMultiMbo.setValue("ASSETNUM", ticketMultiMbo.getValue("ASSETNUM"));
          taskMultiMbo.setValue("TARGETDESC", ticketMultiMbo.getValue("TARGETDESC"));
          taskMultiMbo.setValue("TARGETDESC_LONGDESCRIPTION", ticketMultiMbo.getValue("TARGETDESC_LONGDESCRIPTION"));
          taskMultiMbo.setValue("LOCATION", ticketMultiMbo.getValue("LOCATION"));
          taskMultiMbo.setValue("CINUM", ticketMultiMbo.getValue("CINUM"));
          // Same site rule as CHILD: a row of the ticket's site gives the task its asset, location
          // and CI and becomes primary, any other row does not.
          if(ticketMultiMbo.getValue("SITEID").equalsIgnoreCase(siteId))
          {
            taskMbo.setValue("ASSETNUM", ticketMultiMbo.getValue("ASSETNUM"));
            taskMbo.setValue("LOCATION", ticketMultiMbo.getValue("LOCATION"));
            taskMbo.setValue("CINUM", ticketMultiMbo.getValue("CINUM"));
            taskMultiMbo.setValue("ISPRIMARY", "1");
          } else
          {
            taskMultiMbo.setValue("ISPRIMARY", "0");
          }
        }

        // The tasks and their multi rows are saved through the task bean's manager.
        tasksBean.getDataBeanManager().save();
      } else
      if(createWoMulti.equalsIgnoreCase("MULTI"))
      {
        // MULTI keeps one follow-up and copies every ticket multi row onto it, attribute by
        // attribute, the same way a work order source is copied above.
        MobileMboDataBean ticketMultiBean = currentBean.getDataBean("TKMULTIASSETLOCCI");
        MobileMboDataBean targetMultiBean = followUpBean.getDataBean("WOMULTIASSETLOCCI");
        ticketMultiBean.getQBE().reset();
        ticketMultiBean.reset();
        int multiCount = ticketMultiBean.count();
        for(int i = 0; i < multiCount; i++)
        {
          targetMultiBean.insert();
          MobileMbo sourceMultiMbo = ticketMultiBean.getMobileMbo(i);
          MobileMbo targetMultiMbo = targetMultiBean.getMobileMbo();
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "ASSETNUM");
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "LOCATION");
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "CINUM");
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "TARGETDESC");
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "TARGETDESC_LONGDESCRIPTION");
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "ISPRIMARY");
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "SEQUENCE");
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "ORGID");
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "SITEID");
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "WORKORGID");
          sourceMultiMbo.copyAttributeValue(targetMultiMbo, "WORKSITEID");
          targetMultiMbo.setValue("RECORDCLASS", woClass);
          targetMultiMbo.setValue("RECORDKEY", woNum);
          targetMultiBean.setValue("COPIED", "1");
        }

        targetMultiBean.getDataBeanManager().save();
      } else
      if(createWoMulti.equalsIgnoreCase("TOPLEVEL"))
      {
        // TOPLEVEL makes one separate top-level work order per ticket multi row, each with its own
        // number and that row's target, in place of child records.
        MobileMboDataBean ticketMultiBean = currentBean.getDataBean("TKMULTIASSETLOCCI");
        ticketMultiBean.getQBE().reset();
        ticketMultiBean.reset();
        int multiCount = ticketMultiBean.count();
        for(int i = 0; i < multiCount; i++)
        {
          // Each insert moves followUpBean's current record to the new work order, so values and
          // relations read from followUpBean inside the loop belong to it.
          followUpBean.insert();
          MobileMbo ticketMultiMbo = ticketMultiBean.getMobileMbo(i);
          MobileMbo topLevelMbo = followUpBean.getMobileMbo();
          ticketMultiMbo.copyAttributeValue(topLevelMbo, "ASSETNUM");
          ticketMultiMbo.copyAttributeValue(topLevelMbo, "LOCATION");
          ticketMultiMbo.copyAttributeValue(topLevelMbo, "CINUM");
          ticketMultiMbo.copyAttributeValue(topLevelMbo, "TARGETDESC");
          ticketMultiMbo.copyAttributeValue(topLevelMbo, "TARGETDESC_LONGDESCRIPTION");
          ticketMultiMbo.copyAttributeValue(topLevelMbo, "ORGID");
          ticketMultiMbo.copyAttributeValue(topLevelMbo, "SITEID");
          // Each top-level order gets its own number; woNum stays with the follow-up inserted at
          // the start of the method.
          String topLevelWoNum = com.branovia.mobile.ui.AutoKeyGenerator.generateKey("WORKORDER");
          topLevelMbo.setValue("WONUM", topLevelWoNum);
          // Status and class defaults are read against followUpBean, falling back to "WAPPR" and
          // the class passed in.
          topLevelMbo.setValue("STATUS", ((WOApp)UIUtil.getApplication()).getDefaultValue(followUpBean, "WOSTATUS", "WAPPR"));
          topLevelMbo.setValue("WOCLASS", ((WOApp)UIUtil.getApplication()).getDefaultValue(followUpBean, "WOCLASS", woClass));
          topLevelMbo.setValue("ESTDUR", "0");
          topLevelMbo.setDateValue("STATUSDATE", currentTime);
          topLevelMbo.setDateValue("REPORTDATE", currentTime);
          topLevelMbo.setDateValue("CHANGEDATE", currentTime);
          topLevelMbo.setValue("HISTORYFLAG", "0");
          topLevelMbo.setValue("REPORTEDBY", UIUtil.getApplication().getCurrentUser().toUpperCase());
          topLevelMbo.setValue("ORIGRECORDCLASS", sourceMbo.getValue("CLASS"));
          topLevelMbo.setValue("ORIGRECORDID", sourceMbo.getValue("TICKETID"));
          topLevelMbo.setValue("DESCRIPTION", sourceMbo.getValue("DESCRIPTION"));
          topLevelMbo.setValue("DESCRIPTION_LONGDESCRIPTION", sourceMbo.getValue("DESCRIPTION_LONGDESCRIPTION"));
          topLevelMbo.setValue("WOPRIORITY", sourceMbo.getValue("INTERNALPRIORITY"));
          topLevelMbo.setValue("REPORTEDBY", sourceMbo.getValue("REPORTEDBY"));
          topLevelMbo.setValue("PHONE", sourceMbo.getValue("REPORTEDPHONE"));
          topLevelMbo.setValue("ONBEHALFOF", sourceMbo.getValue("AFFECTEDPERSONID"));
          topLevelMbo.setValue("GLACCOUNT", sourceMbo.getValue("GLACCOUNT"));
          topLevelMbo.setValue("COMMODITYGROUP", sourceMbo.getValue("COMMODITYGROUP"));
          topLevelMbo.setValue("COMMODITY", sourceMbo.getValue("COMMODITY"));
          topLevelMbo.setValue("CLASSSTRUCTUREID", sourceMbo.getValue("CLASSSTRUCTUREID"));
          // Specifications are copied once for each top-level order and keyed by its own WONUM.
          createSpecRecords(sourceMbo, followUpBean, currentBean);
          MobileMboDataBean topLevelMultiBean = followUpBean.getDataBean("WOMULTIASSETLOCCI");
          topLevelMultiBean.insert();
          MobileMbo topLevelMultiMbo = topLevelMultiBean.getMobileMbo();
          topLevelMultiMbo.setValue("RECORDKEY", topLevelWoNum);
          topLevelMultiMbo.setValue("RECORDCLASS", woClass);
          topLevelMultiMbo.setValue("SITEID", topLevelMbo.getValue("SITEID"));
          topLevelMultiMbo.setValue("ORGID", topLevelMbo.getValue("ORGID"));
          topLevelMultiMbo.setValue("WORKSITEID", topLevelMbo.getValue("SITEID"));
          topLevelMultiMbo.setValue("WORKORGID", topLevelMbo.getValue("ORGID"));
          topLevelMultiMbo.setValue("ASSETNUM", topLevelMbo.getValue("ASSETNUM"));
          topLevelMultiMbo.setValue("TARGETDESC", topLevelMbo.getValue("TARGETDESC"));
          topLevelMultiMbo.setValue("TARGETDESC_LONGDESCRIPTION", topLevelMbo.getValue("TARGETDESC_LONGDESCRIPTION"));
          topLevelMultiMbo.setValue("LOCATION", topLevelMbo.getValue("LOCATION"));
          topLevelMultiMbo.setValue("CINUM", topLevelMbo.getValue("CINUM"));
          // Every top-level order has exactly one multi row, which mirrors its own target and is
          // always primary.
          topLevelMultiMbo.setValue("ISPRIMARY", "1");
        }

        followUpBean.getDataBeanManager().save();
      }
    }
    // The follow-up's WORKLOG relation receives a copy of every log row of the source.
    MobileMboDataBean workLogBean = followUpBean.getDataBean("WORKLOG");
    // Work orders keep logs under WORKLOG and tickets under TKWORKLOG.
    String sourceLogName = "WORKLOG";
    if(currentBean.getName().equalsIgnoreCase("TICKET"))
      sourceLogName = "TKWORKLOG";
    MobileMboDataBean sourceLogBean = currentBean.getDataBean(sourceLogName);
    int logCount = sourceLogBean.count();
    for(int i = 0; i < logCount; i++)
    {
      workLogBean.insert();
      // getValue(i, ...) reads row i without moving the source bean's current record.
      workLogBean.setValue("SITEID", sourceLogBean.getValue(i, "SITEID"));
      // Each copy belongs to the follow-up: its number and class. CREATEDFROMFOLLOWUP marks each
      // copy as created by this action.
      workLogBean.setValue("RECORDKEY", followUpBean.getValue("WONUM"));
      // Number and class are read from followUpBean's current record at this point.
      workLogBean.setValue("CLASS", followUpBean.getValue("WOCLASS"));
      workLogBean.setValue("CREATEBY", sourceLogBean.getValue(i, "CREATEBY"));
      workLogBean.setValue("CREATEDATE", sourceLogBean.getValue(i, "CREATEDATE"));
      workLogBean.setValue("LOGTYPE", sourceLogBean.getValue(i, "LOGTYPE"));
      workLogBean.setValue("CLIENTVIEWABLE", sourceLogBean.getValue(i, "CLIENTVIEWABLE"));
      workLogBean.setValue("DESCRIPTION", sourceLogBean.getValue(i, "DESCRIPTION"));
      workLogBean.setValue("DESCRIPTION_LONGDESCRIPTION", sourceLogBean.getValue(i, "DESCRIPTION_LONGDESCRIPTION"));
      workLogBean.setValue("CREATEDFROMFOLLOWUP", "1");
    }

    // This save stores the follow-up record together with its log copies.
    followUpBean.getDataBeanManager().save();
    // Two relationship records are written: the follow-up on the source, typed by the RELATETYPE
    // default with "FOLLOWUP" as fallback, and the source on the follow-up as "ORIGINATOR". A
    // WORKORDER source uses addRelatedRecToWO for its side and a ticket uses addRelatedRecToTK.
    if(sourceMbo.getName().equalsIgnoreCase("WORKORDER"))
      application.addRelatedRecToWO(sourceMbo.getValue("_ID"), sourceMbo.getValue("WONUM"), sourceMbo.getValue("ORGID"), sourceMbo.getValue("SITEID"), sourceMbo.getValue("WOCLASS"), followUpBean.getValue("_ID"), "WORKORDER", application.getDefaultValue(followUpBean, "RELATETYPE", "FOLLOWUP"), followUpBean.getValue("WONUM"), followUpBean.getValue("ORGID"), followUpBean.getValue("SITEID"), followUpBean.getValue("WOCLASS"));
    else
      application.addRelatedRecToTK(sourceMbo.getValue("_ID"), sourceMbo.getValue("TICKETID"), sourceMbo.getValue("ORGID"), sourceMbo.getValue("SITEID"), sourceMbo.getValue("CLASS"), followUpBean.getValue("_ID"), "WORKORDER", application.getDefaultValue(followUpBean, "RELATETYPE", "FOLLOWUP"), followUpBean.getValue("WONUM"), followUpBean.getValue("ORGID"), followUpBean.getValue("SITEID"), followUpBean.getValue("WOCLASS"));
    if(sourceMbo.getName().equalsIgnoreCase("WORKORDER"))
      application.addRelatedRecToWO(followUpBean.getValue("_ID"), followUpBean.getValue("WONUM"), followUpBean.getValue("ORGID"), followUpBean.getValue("SITEID"), followUpBean.getValue("WOCLASS"), currentBean.getValue("_ID"), "WORKORDER", application.getDefaultValue(followUpBean, "RELATETYPE", "ORIGINATOR"), sourceMbo.getValue("WONUM"), sourceMbo.getValue("ORGID"), sourceMbo.getValue("SITEID"), sourceMbo.getValue("WOCLASS"));
    else
      application.addRelatedRecToWO(followUpBean.getValue("_ID"), followUpBean.getValue("WONUM"), followUpBean.getValue("ORGID"), followUpBean.getValue("SITEID"), followUpBean.getValue("WOCLASS"), currentBean.getValue("_ID"), "TICKET", application.getDefaultValue(followUpBean, "RELATETYPE", "ORIGINATOR"), sourceMbo.getValue("TICKETID"), sourceMbo.getValue("ORGID"), sourceMbo.getValue("SITEID"), sourceMbo.getValue("CLASS"));
    // Positions the cached bean of the follow-up's type on it, so the main page shown next
    // displays the new record.
    setWorklistRecordBean(event, followUpBean);
    return true;
  }

	/**
	 * Copies every specification row of the source bean's <name>SPEC relation into the destination
	 * bean's <name>SPEC relation and saves them. Example: a TICKET source and a WORKORDER
	 * destination copy TICKETSPEC rows into WORKORDERSPEC, each keyed by the destination's WONUM;
	 * a destination with any other name is keyed by TICKETID.
	 */
	private void createSpecRecords(MobileMbo sourceMbo,
			MobileMboDataBean destDataBean, MobileMboDataBean sourceSpecDataBean)
			throws MobileApplicationException {
		String specObjName = new StringBuffer()
				.append(sourceSpecDataBean.getName()).append("SPEC")
				.toString();
		String specDestName = new StringBuffer()
				.append(destDataBean.getName()).append("SPEC")
				.toString();
		String pkIDName;
		if (destDataBean.getName().equals("WORKORDER")) {
			pkIDName = "WONUM";
		} else {
			pkIDName = "TICKETID";
		}
		// The spec relation is taken from the bean passed as third argument, which both callers
		// set to the source record's bean.
		MobileMboDataBean specDataBean = sourceSpecDataBean.getDataBean(specObjName);
		// Clearing the QBE before the reset makes every spec row of the source visible, not only a
		// filtered subset.
		specDataBean.getQBE().reset();
		specDataBean.reset();
		MobileMboDataBean specDestDataBean = destDataBean.getDataBean(specDestName);
		// rowCount is read before inserting, and inserts go to another bean, so each source row is
		// read once.
		int rowCount = specDataBean.count();
		for (int i = 0; i < rowCount; i++) {
			specDestDataBean.insert();
			MobileMbo sourceSpecMbo = specDataBean.getMobileMbo(i);
			MobileMbo specDestMbo = specDestDataBean.getMobileMbo();
			
			/*
			 * Should find a way to drive this list by the persistence list instead of hard-coded.
			 */
				 specDestMbo.setValue(pkIDName, destDataBean.getValue(pkIDName));
				 // Values are copied attribute by attribute from source row i to the newly
				 // inserted destination row.
				 specDestMbo.setValue("ALNVALUE",(sourceSpecMbo.getValue("ALNVALUE")));
				 specDestMbo.setValue("ASSETATTRID",(sourceSpecMbo.getValue("ASSETATTRID")));
				 specDestMbo.setValue("CHANGEBY",(sourceSpecMbo.getValue("CHANGEBY")));
				 specDestMbo.setValue("CHANGEDATE",(sourceSpecMbo.getValue("CHANGEDATE")));
				 specDestMbo.setValue("CLASSSTRUCTUREID",(sourceSpecMbo.getValue("CLASSSTRUCTUREID")));
				 specDestMbo.setValue("DISPLAYSEQUENCE",(sourceSpecMbo.getValue("DISPLAYSEQUENCE")));
				 specDestMbo.setValue("LINKEDTOATTRIBUTE",(sourceSpecMbo.getValue("LINKEDTOATTRIBUTE")));
				 specDestMbo.setValue("LINKEDTOSECTION",(sourceSpecMbo.getValue("LINKEDTOSECTION")));
				 specDestMbo.setValue("MEASUREUNITID",(sourceSpecMbo.getValue("MEASUREUNITID")));
				 specDestMbo.setValue("NUMVALUE",(sourceSpecMbo.getValue("NUMVALUE")));
				 specDestMbo.setValue("ORGID",(sourceSpecMbo.getValue("ORGID")));
				 specDestMbo.setValue("SECTION",(sourceSpecMbo.getValue("SECTION")));
				 specDestMbo.setValue("CLASSSPECID",(sourceSpecMbo.getValue("CLASSSPECID")));
				 specDestMbo.setValue("MANDATORY",(sourceSpecMbo.getValue("MANDATORY")));
				 specDestMbo.setValue("TABLEVALUE",(sourceSpecMbo.getValue("TABLEVALUE")));
				 specDestMbo.setValue("DISPLAY_VALUE",(sourceSpecMbo.getValue("DISPLAY_VALUE")));
				 // DESCRIPTION and DATATYPE are set with false as an extra argument, unlike the
				 // attributes above.
				 specDestMbo.setValue("DESCRIPTION",(sourceSpecMbo.getValue("DESCRIPTION")), false);
				 specDestMbo.setValue("DATATYPE",(sourceSpecMbo.getValue("DATATYPE")), false);
			}
		
		// One save stores all copied rows; with no source rows nothing new is stored.
		specDestDataBean.getDataBeanManager().save();		
		
	}
	
	/**
	 * Create a new followup service request from the current record
	 * @param aUIEvent
	 * 			the triggering event
	 * @return
	 *      result of showing the main page
	 * @throws MobileApplicationException
	 */
	public boolean createfollowupsr(UIEvent aUIEvent) throws MobileApplicationException  {
		WOApp app = (WOApp) UIUtil.getApplication();
		// The class passed on is the TKCLASS default for the current bean, with "SR" as fallback;
		// the main page shown is always the SR one.
		String ticketclass = app.getDefaultValue(UIUtil.getCurrentScreen().getDataBean(), "TKCLASS", "SR");
		createfollowupticket(aUIEvent,ticketclass);		
		return showMainPage(aUIEvent, "SR");
	}

	/**
	 * Create a new followup incident from the current record
	 * @param aUIEvent
	 * 			the triggering event
	 * @return
	 *      result of showing the main page
	 * @throws MobileApplicationException
	 */
	public boolean createfollowupincident(UIEvent aUIEvent) throws MobileApplicationException  {
		WOApp app = (WOApp) UIUtil.getApplication();
		String ticketclass = app.getDefaultValue(UIUtil.getCurrentScreen().getDataBean(), "TKCLASS", "INCIDENT");
		createfollowupticket(aUIEvent,ticketclass);
		return showMainPage(aUIEvent, "INCIDENT");
		
	}
	
	/**
	 * Create a new followup problem from the current record
	 * @param aUIEvent
	 * 			the triggering event
	 * @return
	 *      result of showing the main page
	 * @throws MobileApplicationException
	 */
	public boolean createfollowupproblem(UIEvent aUIEvent) throws MobileApplicationException    {
		WOApp app = (WOApp) UIUtil.getApplication();
		String ticketclass = app.getDefaultValue(UIUtil.getCurrentScreen().getDataBean(), "TKCLASS", "PROBLEM");
		createfollowupticket(aUIEvent,ticketclass);
		return showMainPage(aUIEvent, "PROBLEM");
		
	}

	/**
	 * Builds a follow-up ticket from the current TICKET or WORKORDER record, in the same order as
	 * createfollowupworkorder: a new ticket in its own bean, fields, specifications and multi
	 * asset/location rows copied by source type, the work log copied for either source, one save,
	 * the relationship written both ways, and the cached TICKET bean positioned on the new ticket.
	 */
	public boolean createfollowupticket(UIEvent aUIEvent, String ticketclass) throws MobileApplicationException   {
		
		MobileMboDataBean masterBean = UIUtil.getCurrentScreen().getDataBean();
		WOApp myApp = (WOApp) UIUtil.getApplication();
		MobileMbo masterMbo = masterBean.getMobileMbo();
		Date currentDate = masterBean.getCurrentTime();
		
		MobileMboDataBeanManager myTicketDataBeanManager = new MobileMboDataBeanManager("TICKET");
		MobileMboDataBean masterTicketBean = myTicketDataBeanManager.getDataBean();
		// The ticket number is generated before the insert and used again as RECORDKEY of the
		// copied multi rows.
		String newTicketID = AutoKeyGenerator.generateKey("TICKET");
		masterTicketBean.insert();
		masterTicketBean.setValue("TICKETID", newTicketID);
		// CLASS is stored as the external TKCLASS value of the internal class passed in; the
		// status key below is still chosen from that internal class.
		masterTicketBean.setValue("CLASS", myApp.getExternalValue(masterBean, "TKCLASS", ticketclass));
		String ticketstatusfieldname = "";
		if (ticketclass.equalsIgnoreCase("SR"))
			ticketstatusfieldname = "SRSTATUS";
		else if (ticketclass.equalsIgnoreCase("INCIDENT"))
			ticketstatusfieldname = "INCIDENTSTATUS";
		else if (ticketclass.equalsIgnoreCase("PROBLEM"))
			ticketstatusfieldname = "PROBLEMSTATUS";
		// For an unknown class the key is empty and the status falls back to "NEW".
		masterTicketBean.setValue("STATUS", myApp.getDefaultValue(masterBean, ticketstatusfieldname, "NEW"));
		masterTicketBean.getMobileMbo().setDateValue("STATUSDATE",currentDate);
		masterTicketBean.getMobileMbo().setDateValue("REPORTDATE",currentDate);
		masterTicketBean.getMobileMbo().setDateValue("CHANGEDATE",currentDate);
		
		/* First copy from Ticket if we have one. */
		if (masterBean.getName().equalsIgnoreCase("TICKET")) {
			// A ticket source is recorded as origin with its org, site, class and id.
			masterTicketBean.setValue("ORIGRECORGID", masterMbo.getValue("ORGID"));
			masterTicketBean.setValue("ORIGRECSITEID", masterMbo.getValue("SITEID"));
			masterTicketBean.setValue("ORIGRECORDCLASS", masterMbo.getValue("CLASS"));
			masterTicketBean.setValue("ORIGRECORDID", masterMbo.getValue("TICKETID"));
			
			masterTicketBean.setValue("DESCRIPTION",(masterMbo.getValue("DESCRIPTION")));
			masterTicketBean.setValue("DESCRIPTION_LONGDESCRIPTION", (masterMbo.getValue("DESCRIPTION_LONGDESCRIPTION")));
			masterTicketBean.setValue("SOURCE", masterMbo.getValue("SOURCE"));
			masterTicketBean.setValue("REPORTEDPRIORITY", masterMbo.getValue("REPORTEDPRIORITY"));
			masterTicketBean.setValue("INTERNALPRIORITY", masterMbo.getValue("INTERNALPRIORITY"));
			masterTicketBean.setValue("IMPACT", masterMbo.getValue("IMPACT"));
			masterTicketBean.setValue("URGENCY", masterMbo.getValue("URGENCY"));
			masterTicketBean.setValue("REPORTEDBYID", masterMbo.getValue("REPORTEDBYID"));
			masterTicketBean.setValue("REPORTEDPHONE", masterMbo.getValue("REPORTEDPHONE"));
			masterTicketBean.setValue("REPORTEDEMAIL", masterMbo.getValue("REPORTEDEMAIL"));
			masterTicketBean.setValue("AFFECTEDPERSONID",masterMbo.getValue("AFFECTEDPERSONID"));
			masterTicketBean.setValue("AFFECTEDPHONE",masterMbo.getValue("AFFECTEDPHONE"));
			masterTicketBean.setValue("AFFECTEDEMAIL",masterMbo.getValue("AFFECTEDEMAIL"));
			masterTicketBean.setValue("ORGID", masterMbo.getValue("ORGID"));
			masterTicketBean.setValue("SITEID", masterMbo.getValue("SITEID"));
			masterTicketBean.setValue("ASSETORGID", masterMbo.getValue("ASSETORGID"));
			masterTicketBean.setValue("ASSETSITEID", masterMbo.getValue("ASSETSITEID"));
			masterTicketBean.setValue("ASSETNUM",masterMbo.getValue("ASSETNUM"));
			masterTicketBean.setValue("LOCATION", masterMbo.getValue("LOCATION"));
			masterTicketBean.setValue("CLASSSTRUCTUREID", masterMbo.getValue("CLASSSTRUCTUREID"));
			masterTicketBean.setValue("CLASSSTRUCTURE_HIERARCHYPATH", masterMbo.getValue("CLASSSTRUCTURE_HIERARCHYPATH"));
			masterTicketBean.setValue("CLASSSTRUCTURE_DESCRIPTION", masterMbo.getValue("CLASSSTRUCTURE_DESCRIPTION"));

			masterTicketBean.setValue("COMMODITYGROUP", masterMbo.getValue("COMMODITYGROUP"));
			masterTicketBean.setValue("COMMODITY", masterMbo.getValue("COMMODITY"));
			masterTicketBean.setValue("GLACCOUNT", masterMbo.getValue("GLACCOUNT"));
			masterTicketBean.setValue("VENDOR", masterMbo.getValue("VENDOR"));

			masterTicketBean.setValue("CLASSSTRUCTUREID", masterMbo.getValue("CLASSSTRUCTUREID"));
			/* Now copy the specifications - same for WO and Ticket */
			createSpecRecords(masterMbo, masterTicketBean, masterBean);
			
			/* Now copy the multi asset locations for a ticket*/
			MobileMboDataBean masterMAMlocationDB = masterBean.getDataBean("TKMULTIASSETLOCCI");
			// Multi asset/location rows go from ticket to ticket under the same relation name.
			MobileMboDataBean multiAMLocationDB = masterTicketBean.getDataBean("TKMULTIASSETLOCCI");
			// QBE cleared and bean reset so every source row is copied.
			masterMAMlocationDB.getQBE().reset();
			masterMAMlocationDB.reset();
			int rowCount = masterMAMlocationDB.count();
			for (int i = 0; i < rowCount; i++) {
				multiAMLocationDB.insert();
				MobileMbo multAMLocSrcMbo = masterMAMlocationDB.getMobileMbo(i);
				MobileMbo multAMLocDestMbo = multiAMLocationDB.getMobileMbo();
				
				/*
				 * Should find a way to drive this list by the persistence list instead of hard-coded.
				 */
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ASSETNUM");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "LOCATION");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "CINUM");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "TARGETDESC");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "TARGETDESC_LONGDESCRIPTION");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ISPRIMARY");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "SEQUENCE");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ORGID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "SITEID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "WORKORGID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "WORKSITEID");
					// Copied rows carry the follow-up's external class and the new ticket number.
					multAMLocDestMbo.setValue("RECORDCLASS", myApp.getExternalValue(masterBean, "TKCLASS", ticketclass));
					multAMLocDestMbo.setValue("RECORDKEY", newTicketID);
					multiAMLocationDB.setValue("COPIED", "1");
				}		
			
				// The copied rows are saved once, after the loop.
				multiAMLocationDB.getDataBeanManager().save();		
				
		}
		else if (masterBean.getName().equalsIgnoreCase("WORKORDER")) {
			masterTicketBean.setValue("DESCRIPTION",(masterMbo.getValue("DESCRIPTION")));
			masterTicketBean.setValue("DESCRIPTION_LONGDESCRIPTION", (masterMbo.getValue("DESCRIPTION_LONGDESCRIPTION")));
			masterTicketBean.setValue("ASSETNUM",masterMbo.getValue("ASSETNUM"));
			masterTicketBean.setValue("ASSETORGID", masterMbo.getValue("ASSETORGID"));
			masterTicketBean.setValue("ASSETSITEID", masterMbo.getValue("ASSETSITEID"));
			// The failure code is copied only when the work order has one, and
			// FAILUREREPORTCHANGED "1" is set with it.
			if (!(masterMbo.getValue("FAILURECODE").equals(""))) {
				masterTicketBean.setValue("FAILUREREPORTCHANGED", "1");
				masterTicketBean.setValue("FAILURECODE", masterMbo.getValue("FAILURECODE"));
			}
			masterTicketBean.setValue("LOCATION", masterMbo.getValue("LOCATION"));
			masterTicketBean.setValue("ORIGRECORGID", masterMbo.getValue("ORGID"));
			masterTicketBean.setValue("ORIGRECSITEID", masterMbo.getValue("SITEID"));
			// a work order priority of 5 is mapped to ticket priority 4
			String wopriority = masterMbo.getValue("WOPRIORITY");
			if (wopriority.equals("5"))
				wopriority = "4";
			// Other priorities pass through unchanged: "3" stays "3", while "5" arrives here as
			// "4".
			masterTicketBean.setValue("INTERNALPRIORITY", wopriority);
			masterTicketBean.setValue("ORIGRECORDCLASS", masterMbo.getValue("WOCLASS"));
			masterTicketBean.setValue("ORIGRECORDID", masterMbo.getValue("WONUM"));
			// ORIGWOID keeps the source work order number as well, beside ORIGRECORDID.
			masterTicketBean.setValue("ORIGWOID",masterMbo.getValue("WONUM"));
			masterTicketBean.setValue("OWNER",masterMbo.getValue("OWNER"));
			masterTicketBean.setValue("OWNERGROUP",masterMbo.getValue("OWNERGROUP"));
			masterTicketBean.setValue("CLASSSTRUCTUREID", masterMbo.getValue("CLASSSTRUCTUREID"));
			/* Now copy the specifications  */
			createSpecRecords(masterMbo, masterTicketBean, masterBean);		
			
			/* Now copy the multi asset locations for a workorder*/
			MobileMboDataBean masterMAMlocationDB = masterBean.getDataBean("WOMULTIASSETLOCCI");
			// Work order multi rows are copied into the ticket relation TKMULTIASSETLOCCI.
			MobileMboDataBean multiAMLocationDB = masterTicketBean.getDataBean("TKMULTIASSETLOCCI");
			masterMAMlocationDB.getQBE().reset();
			masterMAMlocationDB.reset();
			int rowCount = masterMAMlocationDB.count();
			for (int i = 0; i < rowCount; i++) {
				multiAMLocationDB.insert();
				MobileMbo multAMLocSrcMbo = masterMAMlocationDB.getMobileMbo(i);
				MobileMbo multAMLocDestMbo = multiAMLocationDB.getMobileMbo();
				
				/*
				 * Should find a way to drive this list by the persistence list instead of hard-coded.
				 */
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ASSETNUM");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "LOCATION");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "CINUM");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "TARGETDESC");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "TARGETDESC_LONGDESCRIPTION");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ISPRIMARY");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "SEQUENCE");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ORGID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "SITEID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "WORKORGID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "WORKSITEID");
					multAMLocDestMbo.setValue("RECORDCLASS", myApp.getExternalValue(masterBean, "TKCLASS", ticketclass));
					multAMLocDestMbo.setValue("RECORDKEY", newTicketID);
					multiAMLocationDB.setValue("COPIED", "1");
					// In this branch each row is saved right after it is copied.
					multiAMLocationDB.getDataBeanManager().save();		
				}		
			}

			// Runs for both source types and for any other bean name: the log copies land in the
			// ticket's TKWORKLOG relation.
			MobileMboDataBean workLogTransferDataBean = masterTicketBean.getDataBean("TKWORKLOG");
			String mWorkLogName =  "WORKLOG";
			if (masterBean.getName().equalsIgnoreCase("TICKET"))
				mWorkLogName = "TKWORKLOG";
			MobileMboDataBean sourceWorkLogTransferDataBean = masterBean.getDataBean(mWorkLogName);
			int rowCount = sourceWorkLogTransferDataBean.count();
			for (int i = 0; i < rowCount; i++) {
				workLogTransferDataBean.insert();
				workLogTransferDataBean.setValue("SITEID", (sourceWorkLogTransferDataBean.getValue(i, "SITEID")));
				// RECORDKEY and CLASS are taken from each source log row as they stand, whereas
				// createfollowupworkorder sets them to the follow-up's number and class.
				workLogTransferDataBean.setValue("RECORDKEY", (sourceWorkLogTransferDataBean.getValue(i, "RECORDKEY")));
				workLogTransferDataBean.setValue("CLASS", (sourceWorkLogTransferDataBean.getValue(i, "CLASS")));
				workLogTransferDataBean.setValue("CREATEBY",(sourceWorkLogTransferDataBean.getValue(i, "CREATEBY")));
				workLogTransferDataBean.setValue("CREATEDATE", (sourceWorkLogTransferDataBean.getValue(i, "CREATEDATE")));
				workLogTransferDataBean.setValue("LOGTYPE", (sourceWorkLogTransferDataBean.getValue(i, "LOGTYPE")));
				workLogTransferDataBean.setValue("CLIENTVIEWABLE",(sourceWorkLogTransferDataBean.getValue(i, "CLIENTVIEWABLE")));
				workLogTransferDataBean.setValue("DESCRIPTION",(sourceWorkLogTransferDataBean.getValue(i, "DESCRIPTION")));
				workLogTransferDataBean.setValue("DESCRIPTION_LONGDESCRIPTION",(sourceWorkLogTransferDataBean.getValue(i,"DESCRIPTION_LONGDESCRIPTION")));
				// CREATEDFROMFOLLOWUP "1" marks each copy; insertlog sets "0" on logs entered by
				// hand.
				workLogTransferDataBean.setValue("CREATEDFROMFOLLOWUP","1");

		}
		// Stores the new ticket together with its log copies.
		masterTicketBean.getDataBeanManager().save();		
		
		// The follow-up is recorded on the source with the RELATETYPE default, "FOLLOWUP" as
		// fallback, and the source on the follow-up with "ORIGINATOR" as fallback.
		if (masterMbo.getName().equalsIgnoreCase("WORKORDER"))
			myApp.addRelatedRecToWO(masterMbo.getValue("_ID"), masterMbo.getValue("WONUM"), masterMbo.getValue("ORGID"), masterMbo.getValue("SITEID"), masterMbo.getValue("WOCLASS"), 
					masterTicketBean.getValue("_ID"), "TICKET", myApp.getDefaultValue(masterTicketBean, "RELATETYPE", "FOLLOWUP"),
					masterTicketBean.getValue("TICKETID"), masterTicketBean.getValue("ORGID"),masterTicketBean.getValue("SITEID"),masterTicketBean.getValue("CLASS"));
		else
			myApp.addRelatedRecToTK(masterMbo.getValue("_ID"), masterMbo.getValue("TICKETID"), masterMbo.getValue("ORGID"), masterMbo.getValue("SITEID"), masterMbo.getValue("CLASS"), 
					masterTicketBean.getValue("_ID"), "TICKET", myApp.getDefaultValue(masterTicketBean, "RELATETYPE", "FOLLOWUP"),
					masterTicketBean.getValue("TICKETID"), masterTicketBean.getValue("ORGID"),masterTicketBean.getValue("SITEID"),masterTicketBean.getValue("CLASS"));
		if (masterMbo.getName().equalsIgnoreCase("WORKORDER")) {
			myApp.addRelatedRecToTK(masterTicketBean.getValue("_ID"), masterTicketBean.getValue("TICKETID"), masterTicketBean.getValue("ORGID"), masterTicketBean.getValue("SITEID"), 
					masterTicketBean.getValue("CLASS"),masterMbo.getValue("_ID"), "WORKORDER", myApp.getDefaultValue(masterTicketBean, "RELATETYPE", "ORIGINATOR"),
					masterMbo.getValue("WONUM"), masterMbo.getValue("ORGID"),masterMbo.getValue("SITEID"),masterMbo.getValue("WOCLASS"));
		}
		else
			myApp.addRelatedRecToTK(masterTicketBean.getValue("_ID"), masterTicketBean.getValue("TICKETID"), masterTicketBean.getValue("ORGID"), masterTicketBean.getValue("SITEID"), 
					masterTicketBean.getValue("CLASS"),masterMbo.getValue("_ID"), "TICKET", myApp.getDefaultValue(masterTicketBean, "RELATETYPE", "ORIGINATOR"),
					masterMbo.getValue("TICKETID"), masterMbo.getValue("ORGID"),masterMbo.getValue("SITEID"),masterMbo.getValue("CLASS"));
		// Positions the cached TICKET bean on the new ticket for the main page shown next.
		setWorklistRecordBean(aUIEvent, masterTicketBean);
		return true;
	}

	/**
	 * Handle capturing the signature at ticket and workorder level
	 * 
	 * @param aUIEvent
	 * @return
	 * @throws MobileApplicationException
	 */
	public boolean capturesignature(UIEvent aUIEvent) throws MobileApplicationException{
		// The control's own bean receives the new row; a control without a bean does nothing and
		// the event still counts as handled.
		AbstractMobileControl ctrl = (AbstractMobileControl) aUIEvent.getCreatingObject();
		MobileMboDataBean dataBean = ctrl.getDataBean();
		if(dataBean != null){
			dataBean.insert();
			// CHANGEDATE takes the bean's current time.
			dataBean.getMobileMbo().setDateValue("CHANGEDATE", dataBean.getCurrentTime());
			// ISSIGNATURE true is the only difference from attachdoc, which inserts the same row
			// with false.
			dataBean.getMobileMbo().setBooleanValue("ISSIGNATURE", true);
		}
		return true;
	}

	/**
	 * Handle attaching a document at ticket and workorder level
	 * 
	 * @param aUIEvent
	 * @return
	 * @throws MobileApplicationException
	 */
	public boolean attachdoc(UIEvent aUIEvent) throws MobileApplicationException{
		AbstractMobileControl ctrl = (AbstractMobileControl) aUIEvent.getCreatingObject();
		MobileMboDataBean dataBean = ctrl.getDataBean();
		if(dataBean != null){
			dataBean.insert();
			dataBean.getMobileMbo().setDateValue("CHANGEDATE", dataBean.getCurrentTime());
			// Same row as capturesignature, except that ISSIGNATURE is false.
			dataBean.getMobileMbo().setBooleanValue("ISSIGNATURE", false);
		}
		return true;
	}

    /**
     * Narrows the pay policy code list passed as event value to codes whose CRAFT equals the CRAFT
     * of the current labor transaction of the record that opened the lookup. Lists opened from
     * other beans stay whole. Returns false.
     */
    public boolean filterppcodevalues(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean pccodes = (MobileMboDataBean) event.getValue();
        PageControl currentScreen = (PageControl) UIUtil.getCurrentScreen();
        // The launching control is the one that opened this page; its bean tells whether the
        // record is a work order or a ticket.
        AbstractMobileControl launchingControl = currentScreen.getLaunchingControl();
        MobileMboDataBean dataBean = launchingControl.getDataBean();
        MobileMboDataBean labtransbean = null;
        if ("WORKORDER".equalsIgnoreCase(dataBean.getName())) {
            labtransbean = dataBean.getDataBean("WOLABTRANS");
        } else if ("TICKET".equalsIgnoreCase(dataBean.getName())) {
            labtransbean = dataBean.getDataBean("TKLABTRANS");
        }
        if (labtransbean != null) {
            // The craft is read from the current row of the labor transaction relation.
            String laborcraft = labtransbean.getValue("CRAFT");
            // loop through pay policy cases. if case craft is not the same as Labors craft, delete it.
            for (int i = pccodes.count() - 1; i >= 0; i--) {
                // Walking from the last row down keeps the indexes of rows still to check valid
                // after a remove. Example: with rows 0 to 3 and row 2 removed, rows 1 and 0 are
                // still at their old indexes when visited.
                if (!(pccodes.getValue(i, "CRAFT").equals(laborcraft))) {
                    pccodes.remove(i);
                }
            }
        }
        return false;
    }
    /**
     * Removes from the status list passed as event value the record's current status and every
     * status the record cannot change to. Returns false.
     */
    public boolean filterstatusvalues(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        if (dataBean != null) {
            // The event value is the status domain list about to be shown.
            MobileMboDataBean statusdomain = (MobileMboDataBean) event.getValue();
            if (dataBean != null) {
                // WOStatusHandler decides allowed moves for the current screen's record.
                WOStatusHandler woStatusHandler = new WOStatusHandler((WOApp) UIUtil.getApplication(), dataBean);
                // Backwards loop so removals do not shift rows still to check. Example: a record
                // in APPR loses the APPR entry itself and every value canChangeStatus rejects as a
                // move from APPR.
                for (int i = statusdomain.count() - 1; i >= 0; i--) {
                    // drop the current status and every status it can't change to
                    if ((dataBean.getValue("STATUS").equals(statusdomain.getValue(i, "VALUE"))) || (woStatusHandler.canChangeStatus(dataBean.getValue("STATUS"),
                                                                                                                                     statusdomain.getValue(i, "VALUE")) == false)) {
                        statusdomain.remove(i);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same filter as filterstatusvalues for tickets, using TKStatusHandler with the status domain
     * of the ticket class.
     */
    public boolean filtertkstatusvalues(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        if (dataBean != null) {
            MobileMboDataBean statusdomain = (MobileMboDataBean) event.getValue();
            if (dataBean != null) {
            	// The ticket class picks the status domain: INCIDENT, PROBLEM and SR map to their
            	// own, and any other class passes an empty domain name to TKStatusHandler.
            	String tkClass =((WOApp) UIUtil.getApplication()).getInternalValue(dataBean, "TKCLASS", dataBean.getValue("CLASS"));
            	String mxDomain = "";
                if (tkClass.equals("INCIDENT")) {
                	mxDomain = "INCIDENTSTATUS";
                }
                else if (tkClass.equals("PROBLEM")) {
                	mxDomain = "PROBLEMSTATUS";
                }
                else if (tkClass.equals("SR")) {
                	mxDomain = "SRSTATUS";
                }
                TKStatusHandler tkStatusHandler = new TKStatusHandler((WOApp) UIUtil.getApplication(), dataBean, mxDomain);
                for (int i = statusdomain.count() - 1; i >= 0; i--) {
                    // drop the current status and every status it can't change to
                    if ((dataBean.getValue("STATUS").equals(statusdomain.getValue(i, "VALUE"))) || (tkStatusHandler.canChangeStatus(dataBean.getValue("STATUS"),
                                                                                                                                     statusdomain.getValue(i, "VALUE")) == false)) {
                        statusdomain.remove(i);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Submits a new service request: validates the screen, checks the e-signature for CREATESREQ,
     * then calls done() on the request and closes the screen.
     */
    public boolean submitSR(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

        // validate the new SR
        if (UIUtil.getCurrentScreen().validateControl() == false) {
            // Validation failure keeps the screen open; the event still counts as handled.
            return true;
        }

        // A passed check submits and closes; a failed one marks the event errored and keeps the
        // screen.
        if (UIUtil.checkESignature(event, dataBean, "CREATESREQ")) {
            // fire the add/use
            dataBean.done();
            UIUtil.getApplication().removeCurrentScreen(false);
        } else {
            // signature is invalid
            event.setEventErrored();
        }

        return true;
    }

    /**
     * Submits a new material request like submitSR, with the e-signature option MATREQ, but sends
     * it only while the cached work order allows it.
     */
    public boolean submitMR(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

        // validate the new MR
        if (UIUtil.getCurrentScreen().validateControl() == false) {
            return true;
        }

        if (UIUtil.checkESignature(event, dataBean, "MATREQ")) {
            // get wo and status... make sure it is in right status to save/send..otherwise do not send.
            MobileMboDataBean workorder = DataBeanCache.findDataBean("WORKORDER");
            // The work order's original status, ORIGSTATUS, is mapped to its internal value.
            // Example: internal COMP saves the request without sending it and shows
            // "mrcantbesent"; APPR sends it.
            String woStatus = ((WOApp) UIUtil.getApplication()).getInternalValue(workorder, "WOSTATUS", workorder.getValue("ORIGSTATUS"));
            // send unless waiting on approval, completed, closed or canceled
            if ((woStatus.equalsIgnoreCase("WAPPR") == false) && (woStatus.equalsIgnoreCase("COMP") == false) && (woStatus.equalsIgnoreCase("CLOSE") == false) &&
                (woStatus.equalsIgnoreCase("CAN") == false)) {
                // fire the add/use
                dataBean.done();
            } else {
                // tell user the MR can't be sent; it is only saved.
                UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("mrcantbesent", new Object[0]));
                // save keeps the request on the device without calling done().
                dataBean.getDataBeanManager().save();
            }
            // Both outcomes close the screen after a passed e-signature.
            UIUtil.getApplication().removeCurrentScreen(false);
        } else {
            // signature is invalid
            event.setEventErrored();
        }

        return true;
    }
    
    public boolean displayMRSend(UIEvent event) throws MobileApplicationException {
        // The send control's visibility is left unchanged.
        return true;
    }

    public boolean displayMROk(UIEvent event) throws MobileApplicationException {
        // OK is shown only while the cached work order is a new record.
        MobileMboDataBean workorder = DataBeanCache.findDataBean("WORKORDER");
        ((AbstractMobileControl) (event.getCreatingObject())).setVisibility(workorder.getMobileMbo().isNew());
        return true;
    }

    /**
     * Starts a labor timer for the current user on the current work order or ticket. On the first
     * pass it looks for the user's running timers, on this record and on any record, and may ask a
     * question; the handler is then called again with the reply. After the e-signature check it
     * inserts an active labor transaction with the user's default craft, moves the record's actual
     * start earlier if needed and marks ISTIMERRUNNING.
     */
    public boolean starttimer(UIEvent event) throws MobileApplicationException {
        boolean multiplelabortimers = false;
        Object creatingobject = event.getCreatingObject();
        // MOBILEWO.MULTILABORTIMERS allows more than one running timer when set to "true" in any
        // case or to "1"; missing or other values keep the single-timer question.
        String multitimers = UIUtil.getApplication().getProperty("MOBILEWO.MULTILABORTIMERS");
        if (multitimers != null) {
            if ((multitimers.toLowerCase().equals("true")) || (multitimers.equals("1"))) {
                multiplelabortimers = true;
            }
        }
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // On the STOPTIMER page the record comes from the control that opened it, as when a timer
        // is stopped and another started.
        if (dataBean.getName().equals("STOPTIMER")) {
            dataBean = ((PageControl) UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
        }
        // if this was launched from a worklist.. .we need to find out which record was selected
        if ((dataBean != null) && (dataBean.getName().equals("WORKLIST"))) {
            // A worklist row stands for a work order or ticket; the cached bean of that type is
            // positioned on it and used from here on.
            dataBean = setWorklistRecordBean(event, dataBean);
        }
        Date currentTime = dataBean.getCurrentTime();
        // Defaults fit work orders: labor rows in WOLABTRANS point back through REFWO and the
        // record starts at ACTSTART.
        String recordIdField = "WONUM";
        String labtransRefIdField = "REFWO";
        String labtransRefIdFieldClass = "";
        String labtransRelationship = "WOLABTRANS";
        String recordActStartField = "ACTSTART";

        // change fields if ticket
        if (dataBean.getName().equalsIgnoreCase("TICKET")) {
            labtransRelationship = "TKLABTRANS";
            labtransRefIdFieldClass = "TICKETCLASS";
            labtransRefIdField = "TICKETID";
            recordIdField = "TICKETID";
            recordActStartField = "ACTUALSTART";
        }
        // Id of the record the timer runs against, from WONUM or TICKETID.
        String recordIdVal = dataBean.getValue(recordIdField);

        MobileMboDataBean labtransbean = dataBean.getDataBean(labtransRelationship);
        // The user's labor code is looked up for the record's organization.
        String labor = WOApp.getUsersLaborcode(dataBean.getValue("ORGID"));
        // if labor is blank, throw exception
        if (labor.equals("")) {
            throw new MobileApplicationException("needlaborcode");
        }
        // When the event has already passed the e-signature, the timer checks are skipped and the
        // insert below runs.
        if (event.hasPassedESig() == false) {
            // Check to see if this user has an active timer on this record
            boolean foundActiveTimer = false;
            for (int i = 0, l = labtransbean.count(); i < l; i++) {
                // For tickets the same number can exist in another class, so the class must match
                // as well.
                boolean sameRecord = labtransbean.getMobileMbo(i).getValue(labtransRefIdField).equals(recordIdVal);
                // tickets also have to match on the class
                if (dataBean.getName().equalsIgnoreCase("TICKET")) {
                    sameRecord = (labtransbean.getMobileMbo(i).getValue(labtransRefIdField).equals(recordIdVal)) &&
                        (labtransbean.getMobileMbo(i).getValue(labtransRefIdFieldClass).equals(dataBean.getValue("CLASS")));
                }
                if (sameRecord &&
                    (labtransbean.getMobileMbo(i).getValue("LABORCODE").equals(labor)) &&
                    (labtransbean.getMobileMbo(i).getValue("TIMERSTATUS").equals(this.getApp().getExternalValue(labtransbean, "TIMERSTATUS", "ACTIVE")))) {
                    foundActiveTimer = true;
                    break;
                }
            }
            // if we have found an active timer
            if (foundActiveTimer) {
                // show a message box to give option of assigning to the other timer, or canceling.
                if (event.getMsgResponse().equals("-1")) {
                    UIUtil.showYESNOCANCELMessageBox(event, MobileMessageGenerator.generate("onetimerrunning", new Object[] {recordIdVal }));
                    event.setEventErrored();
                    //wait for user response
                    return true;
                } else if (event.getMsgResponse().equals("1")) {
                    // stop the running timer, then start a new one
                    if (dataBean.getName().equalsIgnoreCase("WORKORDER")) {
                        UIUtil.gotoPage("stopthenstarttimer", ((AbstractMobileControl) creatingobject));
                    } else if (dataBean.getName().equalsIgnoreCase("TICKET")) {
                        UIUtil.gotoPage("tkstopthenstarttimer", ((AbstractMobileControl) creatingobject));
                    }
                    return true;
                } else if (event.getMsgResponse().equals("0")) {
                    return true;
                } else if (event.getMsgResponse().equals("2")) {
                    // cancel
                    return true;
                }
            }

            // Counts the user's active timers on every work order and then on every ticket, not
            // only this record.
            MobileMboDataBeanManager woLabTransMgr = new MobileMboDataBeanManager("WOLABTRANS");
            MobileMboDataBean woLabTransBean = woLabTransMgr.getDataBean();
            // check across all workorders for a timer that might be running
            woLabTransBean.getQBE().reset();
            woLabTransBean.getQBE().setQbeExactMatch(true);
            woLabTransBean.getQBE().setQBE("LABORCODE", labor);
            woLabTransBean.getQBE().setQBE("TIMERSTATUS", this.getApp().getExternalValue(woLabTransBean, "TIMERSTATUS", "ACTIVE"));
            woLabTransBean.reset();
            int woActiveTimerCount = woLabTransBean.count();


            MobileMboDataBeanManager tkLabTransMgr = new MobileMboDataBeanManager("TKLABTRANS");
            // check across all tickets for a timer that might be running
            MobileMboDataBean tkLabTransBean = tkLabTransMgr.getDataBean();
            tkLabTransBean.getQBE().reset();
            tkLabTransBean.getQBE().setQbeExactMatch(true);
            tkLabTransBean.getQBE().setQBE("LABORCODE", labor);
            tkLabTransBean.getQBE().setQBE("TIMERSTATUS", this.getApp().getExternalValue(woLabTransBean, "TIMERSTATUS", "ACTIVE"));
            tkLabTransBean.reset();
            int tkActiveTimerCount = tkLabTransBean.count();
            
            // Example: one active timer on a work order and none on tickets gives 1, which leads
            // to the single-timer question; 2 or more only shows an info message and goes on to
            // start another timer.
            int activeTimerCount = woActiveTimerCount+tkActiveTimerCount;
            
            if (activeTimerCount == 1) {
                if (event.getMsgResponse().equals("-1")) {
                    // ask how they want to handle. OK cancel?
                    String refwo ="";
                    // Names the record whose timer runs; when the ticket count is 1 its TICKETID
                    // is used.
                    if (woActiveTimerCount == 1) {
                    	refwo = woLabTransBean.getMobileMbo(0).getValue("REFWO");
                    }
                    if (tkActiveTimerCount == 1) {
                    	refwo = tkLabTransBean.getMobileMbo(0).getValue("TICKETID");
                    }
                    	
                    Object[] args = { refwo };
                    
                    // Without multiple timers an OK/CANCEL box is shown; with them a YES/NO/CANCEL
                    // box, the same message as for a timer on this record.
                    if (multiplelabortimers == false) {
                        UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("onetimerrunnomultiple",args));
                    } else {
                        UIUtil.showYESNOCANCELMessageBox(event, MobileMessageGenerator.generate("onetimerrunning", args));
                    }
                    event.setEventErrored();
                    //wait for user response
                    return true;
                }

                // "1" opens the stop-then-start page for the bean where the active timer was
                // found.
                if (event.getMsgResponse().equals("1")) {
                    if (woActiveTimerCount == 1) {
                    	 UIUtil.gotoPage("stopthenstarttimer", ((AbstractMobileControl) creatingobject));
                    }
                    if (tkActiveTimerCount == 1) {
                    	UIUtil.gotoPage("tkstopthenstarttimer", ((AbstractMobileControl) creatingobject));
                    }
                   
                    return true;
                }

                // Only a reply of "2" stops here; any other reply that gets this far, "0"
                // included, falls through and starts a timer.
                if (((multiplelabortimers == false) || (event.getMsgResponse().equals("0") == false)) && (event.getMsgResponse().equals("2"))) {
                    // cancel
                    return true;
                }
            } else if (activeTimerCount > 0) {
                // more than one timer is running: warn the user
                UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("manytimersrunning", new Object[0]));
            }

        }

        // The labor row is added only after the e-signature check for LABACTUALS,STARTTIMER
        // passes; a failed check adds nothing and leaves the event as it is.
        if (UIUtil.checkESignature(event, dataBean, "LABACTUALS,STARTTIMER")) {
            // add the labor trans record
            labtransbean.insert();

            labtransbean.setValue("ORGID", dataBean.getValue("ORGID"));
            labtransbean.setValue("SITEID", dataBean.getValue("SITEID"));
            labtransbean.setValue("LABORCODE", labor);
            // The labor row points at the record through REFWO or TICKETID; for tickets
            // TICKETCLASS also gets the record's class.
            labtransbean.setValue(labtransRefIdField, recordIdVal);

            if (labtransRefIdFieldClass.equalsIgnoreCase("") == false) {
                labtransbean.setValue(labtransRefIdFieldClass, dataBean.getValue("CLASS"));
            }
            // get the users default labor craft rate
            MobileMboDataBeanManager labcraftratemgr = new MobileMboDataBeanManager("LABORCRAFTRATE");
            // A bean of its own looks up the user's default craft rate in the same organization
            // with exact matching.
            MobileMboDataBean labcraftbean = labcraftratemgr.getDataBean();
            labcraftbean.getQBE().reset();
            labcraftbean.getQBE().setQbeExactMatch(true);
            labcraftbean.getQBE().setQBE("ORGID", labtransbean.getValue("ORGID"));
            labcraftbean.getQBE().setQBE("LABORCODE", labor);
            labcraftbean.getQBE().setQBE("DEFAULTCRAFT", "1");
            labcraftbean.reset();
            // first will always be a default

            MobileMbo labcraftmbo = labcraftbean.getMobileMbo(0);

            // check first if there are any rates.
            if (labcraftmbo != null) {
                // Craft, skill level, vendor and contract come from the default rate; with no rate
                // found those fields stay blank.
                labtransbean.setValue("CRAFT", labcraftmbo.getValue("CRAFT"));
                labtransbean.setValue("SKILLLEVEL", labcraftmbo.getValue("SKILLLEVEL"));
                labtransbean.setValue("VENDOR", labcraftmbo.getValue("VENDOR"));
                labtransbean.setValue("CONTRACTNUM", labcraftmbo.getValue("CONTRACTNUM"));
            }

            // The timer status is stored as the external value of ACTIVE, which the scans above
            // compare against.
            labtransbean.setValue("TIMERSTATUS", this.getApp().getExternalValue(labtransbean, "TIMERSTATUS", "ACTIVE"));
            // The start is split into a date part and a time part by WOApp helpers.
            labtransbean.getMobileMbo().setDateValue("STARTDATE", WOApp.getDateFromDate(currentTime));
            labtransbean.getMobileMbo().setDateValue("STARTTIME", WOApp.getTimeFromDate(currentTime));
            labtransbean.setValue("GENAPPRSERVRECEIPT", "0");
            // Actual start could be null.
            if (dataBean.getValue(recordActStartField).equals("")) {
                // The actual start only ever moves earlier. Example: an actual start of 10:00 and
                // a timer started at 09:00 moves it to 09:00; a timer at 11:00 leaves 10:00.
                dataBean.getMobileMbo().setDateValue(recordActStartField, currentTime);
            } else {
                if (dataBean.getMobileMbo().getDateValue(recordActStartField).after(currentTime)) {
                    dataBean.getMobileMbo().setDateValue(recordActStartField, currentTime);
                }

            }
            // Caches the answer that isTimerRunning reads first, so the button and row style
            // switch without scanning labor rows.
            dataBean.setValue("ISTIMERRUNNING", "1");
            // Saves the record and its new labor row through the record's manager.
            dataBean.getDataBeanManager().save();
            // refresh the current screen
            UIUtil.refreshCurrentScreen();

        }

        return true;
    }

    /**
     * Finds an active timer of the current user on the current record and opens the stop page of
     * the record's type; without one it shows "notimersrunning" with the record id.
     */
    public boolean stoptimer(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // if this was launched from a worklist.. .we need to find out which record was selected
        if ((dataBean != null) && (dataBean.getName().equals("WORKLIST"))) {
            // null makes setWorklistRecordBean read the current screen's worklist bean, and the
            // cached record bean it returns is used from here on.
            dataBean = setWorklistRecordBean(event, null);
        }
        String recordIdField = "WONUM";
        String labtransRefIdField = "REFWO";
        String labtransRefIdFieldClass = "";
        String labtransRelationship = "WOLABTRANS";

        // change fields if ticket
        if (dataBean.getName().equalsIgnoreCase("TICKET")) {
            labtransRelationship = "TKLABTRANS";
            labtransRefIdFieldClass = "TICKETCLASS";
            labtransRefIdField = "TICKETID";
            recordIdField = "TICKETID";
        }

        String recordIdVal = dataBean.getValue(recordIdField);

        MobileMboDataBean labtransbean = dataBean.getDataBean(labtransRelationship);
        boolean found = false;
        // A blank labor code throws "needlaborcode", as in starttimer.
        String labor = WOApp.getUsersLaborcode(dataBean.getValue("ORGID"));
        // if labor is blank, throw exception
        if (labor.equals("")) {
            throw new MobileApplicationException("needlaborcode");
        }

        // Same match as starttimer: record id, class for tickets, the user's labor code and an
        // ACTIVE timer status.
        for (int i = 0, l = labtransbean.count(); i < l; i++) {
            // look for an active timer of this user on the record
            boolean sameRecord = labtransbean.getMobileMbo(i).getValue(labtransRefIdField).equals(recordIdVal);
            // tickets also have to match on the class
            if (dataBean.getName().equalsIgnoreCase("TICKET")) {
                sameRecord = (labtransbean.getMobileMbo(i).getValue(labtransRefIdField).equals(recordIdVal)) &&
                    (labtransbean.getMobileMbo(i).getValue(labtransRefIdFieldClass).equals(dataBean.getValue("CLASS")));
            }
            if (sameRecord &&
                (labtransbean.getMobileMbo(i).getValue("LABORCODE").equals(labor)) &&
                (labtransbean.getMobileMbo(i).getValue("TIMERSTATUS").equals(this.getApp().getExternalValue(labtransbean, "TIMERSTATUS", "ACTIVE")))) {
                found = true;
                break;

            }
        }
        // if no timer is running, show a message box.
        if (found == true) {
            // The stop page may stop it: the record's cached answer is dropped, so the next
            // check scans the labor rows again.
            dataBean.setValue("ISTIMERRUNNING", "");
            // Stop pages differ per record type; other bean names open no page.
            if (dataBean.getName().equalsIgnoreCase("WORKORDER")) {
                UIUtil.gotoPage("stoptimer", ((AbstractMobileControl) event.getCreatingObject()));
            } else if (dataBean.getName().equalsIgnoreCase("TICKET")) {
                UIUtil.gotoPage("tkstoptimer", ((AbstractMobileControl) event.getCreatingObject()));
            }
        } else {
            UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("notimersrunning", new Object[] {dataBean.getValue(recordIdField) }));
        }
        return true;
    }

    /**
     * Shows the timer button only where actuals may be entered and sets its states: the off names
     * while this user's timer runs on the record, the on names otherwise. Work order and ticket
     * state names are both applied.
     */
    public boolean toggletimerbuttonstate(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        String[] timerOnStates = new String[] {"timerOnA", "timerOnB", "lr_timerOnB", "timerOnC"};
        String[] timerOffStates = new String[] {"timerOffA", "timerOffB", "lr_timerOffB", "timerOffC"};
        String[] tkTimerOnStates = new String[] {"tktimerOnA"};
        String[] tkTimerOffStates = new String[] {"tktimerOffA"};
        // Beans other than WORKORDER and TICKET keep canallow false and hide the button.
        boolean canallow = false;
        if (dataBean.getName().equalsIgnoreCase("WORKORDER")) {
            canallow = this.canEnterActualsOnWO(dataBean);
        }
        if (dataBean.getName().equalsIgnoreCase("TICKET")) {
            canallow = this.canEnterActualsOnTicket(dataBean);
        }

        if (canallow) {
            ((AbstractMobileControl) (event.getCreatingObject())).setVisibility(true);
            // set state
            // first check to see if timer is running, so we know what image to set it to.

            boolean istimerrunning = false;
            // isTimerRunning answers straight from the ISTIMERRUNNING cache when it holds "0" or
            // "1".
            istimerrunning = this.isTimerRunning(dataBean);
            // adjust states.
            StateControl stateControl = (StateControl) event.getCreatingObject();
            if (istimerrunning) {
                setNewStates(stateControl, timerOffStates);
                // also set the tk states
                setNewStates(stateControl, tkTimerOffStates);
            } else {
                setNewStates(stateControl, timerOnStates);
                // also set the tk states
                setNewStates(stateControl, tkTimerOnStates);
            }
        } else {
            ((AbstractMobileControl) (event.getCreatingObject())).setVisibility(false);
        }

        return true;
    }
    // applies each of the given states to the control
    private void setNewStates(StateControl stateControl, String[] states) throws MobileApplicationException {
        // Each name is passed to setNewState in array order.
        for (int i = 0; i < states.length; i++) {
            stateControl.setNewState(states[i]);
        }
    }

    public boolean displayslaicon(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        boolean styleSla = false;
        // Only SLAAPPLIED "1" shows the icon; any other value hides it.
        if (dataBean.getValue("SLAAPPLIED").equals("1")) {
            styleSla = true;
        }
        ((AbstractMobileControl) (event.getCreatingObject())).setVisibility(styleSla);
        return true;
    }

    /**
     * Answers whether the current user has an active timer on the bean's current record and caches
     * the result in ISTIMERRUNNING. starttimer sets "1" and stoptimer clears it to "", so the
     * first call after a stop scans the labor rows again.
     */
    public boolean isTimerRunning(MobileMboDataBean dataBean) throws MobileApplicationException {
        boolean istimerrunning = false;
        // no current record
        if (dataBean.getCurrentPosition() == -1) {
            // Position -1 means the bean has no current record.
            return false;
        }
        // Cached "0" or "1" answers at once; any other value, such as the "" that stoptimer sets,
        // falls through to the scan.
        if (dataBean.getValue("ISTIMERRUNNING").equals("0")) {
            return false;
        }
        if (dataBean.getValue("ISTIMERRUNNING").equals("1")) {
            return true;
        }
        String recordIdField = "WONUM";
        String labtransRefIdField = "REFWO";
        String labtransRelationship = "WOLABTRANS";

        // change fields if ticket
        if (dataBean.getName().equalsIgnoreCase("TICKET")) {
            labtransRelationship = "TKLABTRANS";
            labtransRefIdField = "TICKETID";
            recordIdField = "TICKETID";
        }

        // no labor transactions means no timer
        MobileMboDataBean labtransbean = dataBean.getDataBean(labtransRelationship);
        // With no labor rows the answer is false and nothing is cached, so the next call checks
        // again.
        if ((labtransbean == null) || (labtransbean.count() == 0)) {
            return false;
        }

        String labor = WOApp.getUsersLaborcode(dataBean.getValue("ORGID"));
        // if labor is blank, return that no timer is running.
        if (labor.equals("")) {
            return istimerrunning;
        }

        String recordIdVal = dataBean.getValue(recordIdField);
        // Verify that that there is an active timer on the record for this user
        for (int i = 0, l = labtransbean.count(); i < l; i++) {
            // A row must match the record id, the class for tickets, the user's labor code and the
            // ACTIVE timer status.
            if ((labtransbean.getMobileMbo(i).getValue(labtransRefIdField).equals(recordIdVal)) &&
                (!dataBean.getName().equalsIgnoreCase("TICKET") || labtransbean.getMobileMbo(i).getValue("TICKETCLASS").equals(dataBean.getValue("CLASS"))) &&
                (labtransbean.getMobileMbo(i).getValue("LABORCODE").equals(labor)) &&
                (labtransbean.getMobileMbo(i).getValue("TIMERSTATUS").equals(this.getApp().getExternalValue(labtransbean, "TIMERSTATUS", "ACTIVE")))) {
                istimerrunning = true;
                break;
            }
        }
        if (istimerrunning) {
            // Stores the result so later calls skip the scan.
            dataBean.setValue("ISTIMERRUNNING", "1");
        } else {
            dataBean.setValue("ISTIMERRUNNING", "0");
        }

        return istimerrunning;
    }

    public boolean setworkliststyle(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // The event value becomes the timer row style only while a timer runs; otherwise it stays
        // as given.
        boolean istimerrunning = isTimerRunning(dataBean);
        // if running, set style
        if (istimerrunning) {
            event.setValue(StyleManager.getStyle("rowtimeron.table", null));
        }
        return true;
    }

    public boolean setassetliststyle(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // The asset list checks the current record of the WOCHILDREN relation.
        boolean istimerrunning = isTimerRunning(dataBean.getDataBean("WOCHILDREN"));
        // if running, set style
        if (istimerrunning) {
            event.setValue(StyleManager.getStyle("rowtimeron.table", null));
        }
        return true;
    }

    // next task id: the seed, or the next interval step above the original id
    public  int getNextTaskID(int originalid,String seedVar,String intervalVar,MobileMboDataBean dataBean) throws MobileApplicationException{
    	
    	// Seed and interval are read with getMaxVar under TASKSEED and TASKINTERVAL.
    	String TaskSeed =((WOApp) UIUtil.getApplication()).getMaxVar(dataBean,"TASKSEED");
    	String TaskInterval =((WOApp) UIUtil.getApplication()).getMaxVar(dataBean,"TASKINTERVAL");
    	
    	
    	int TaskSeedInt = 0;
    	int TaskIntervalInt = 0;
    	
    	
    	// A missing value counts as 0; a non-numeric one makes new Integer throw
    	// NumberFormatException.
    	if (TaskSeed != null){
    	  TaskSeedInt=new Integer(TaskSeed);
    	}
       	
    	if (TaskInterval != null){
    	    TaskIntervalInt=new Integer(TaskInterval);  	
    	}
    	
    	int nextTaskId;
        // Ids below the seed jump to the seed. Example: seed 10, interval 10 and originalid 5 give
        // 10.
        if (originalid < TaskSeedInt) {
            nextTaskId = TaskSeedInt;
        } else {
            // Otherwise the id is rounded down to the seed's grid and one interval is added.
            // Example: seed 10, interval 10, originalid 25: 25 - (15 % 10) + 10 = 25 - 5 + 10 =
            // 30. An interval of 0 reaching this line makes the % throw ArithmeticException.
            nextTaskId = originalid - (originalid - TaskSeedInt) % TaskIntervalInt + TaskIntervalInt;
        }
        
        return nextTaskId;
        
    	
    	}

	// scan4parents()
	// construct tree nodes from top level records
	private Vector scan4Parents(UIEvent iEvent) throws MobileApplicationException 
	{
		// The tree control's bean holds the records to arrange.
		AbstractMobileControl control = (AbstractMobileControl)iEvent.getCreatingObject();
		MobileMboDataBean db = control.getDataBean();
		int count = db.count()-1;
		boolean proceed = db.dataExists(count);
		// A second bean of the same name lets the loop query for parents without moving db off the
		// row being read.
		MobileMboDataBeanManager dbMgr = new MobileMboDataBeanManager(db.getName());
		// second bean of the same type, used to look up the parent record
		MobileMboDataBean slavedb = dbMgr.getDataBean();
		Vector result = new Vector();

		for(int i=0; i<db.count(); i++)
		{
			// Rows the bean cannot be positioned on are skipped.
			if(!db.setCurrentPosition(i))
				continue;
			// A record without PARENT is a root; its node is expandable, keeps db as child bean
			// and gets a panel titled RECORDID and DESCRIPTION with layout treetest1.
			if(db.getMobileMbo().isNull("PARENT")) 
			{
				// hasChildren = true
				TreeNodeData node = new TreeNodeData(db.getCurrentPosition(),db.getName(),db.getValue("RECORDID"),true);
				node.setChildDataBean(db);
				AbstractMobileControl c = control.createDataPanel(control,db.getValue("RECORDID")+" "+db.getValue("DESCRIPTION")
						,null,"treetest1",db);

				node.setDisplayPanel(c);

				result.add(node);
				continue;
			} 
			else
			{
				// Looks for the parent in the same site; only these two QBE attributes are used,
				// and both are set again on every pass.
				slavedb.getQBE().setQBE("RECORDID", db.getValue("PARENT"));
				slavedb.getQBE().setQBE("SITEID", db.getValue("SITEID"));
				slavedb.reset();

				// if the parent is not found, treat it as a top level record
				if(!slavedb.dataExists(0))
				{
					// hasChildren = true
					TreeNodeData node = new TreeNodeData(db.getCurrentPosition(),db.getName(),db.getValue("RECORDID"),true);
					node.setChildDataBean(db);
					AbstractMobileControl c = control.createDataPanel(control,db.getValue("RECORDID")+" "+db.getValue("DESCRIPTION")
							,null,"treetest1",db);

					node.setDisplayPanel(c);

					result.add(node);
					continue;
				}
				// A record whose parent was found gets a node from the five-argument constructor
				// and no display panel.
				result.add(new TreeNodeData(db.getCurrentPosition(),db.getName(),db.getValue("RECORDID")+""+"",false,true));


			} // end else
		}// end db.count loop
		// Nodes follow the row order of the bean.
		return result;
	} // end scan


	private Vector scan4Children(UIEvent iEvent) throws MobileApplicationException
	{
		// The expanded node arrives as event value; its index is its record's row in its child
		// bean.
		TreeNodeData node = (TreeNodeData)iEvent.getValue();
		AbstractMobileControl control = (AbstractMobileControl)iEvent.getCreatingObject();
		
		int location = node.getIndex();
		MobileMboDataBean db = node.getChildDataBean();
		
		if(db != null)
			db.setCurrentPosition(location);

		Vector result = new Vector();
		MobileMboDataBean childrenDB = null;
		
		String titleName = "";
		String panelName = "";
		
		// determine class of top level MBO
		WOApp myapp = (WOApp)UIUtil.getApplication();
		// Works out the record's class, first as a work order class and then, when that lookup
		// gives "", as a ticket class. Example: CLASS "SR" has no WOCLASS mapping, so the TKCLASS
		// mapping is used.
		String childrenclass = myapp.getInternalValue(db,"WOCLASS",db.getValue("CLASS"));
		if(childrenclass.equals(""))
			childrenclass = myapp.getInternalValue(db,"TKCLASS",db.getValue("CLASS"));
		
		// Children are read from a new bean of the node's record, not from db directly, so that
		// the record the tree was opened from stays current; its WOTASKS, WOCHILDREN and
		// WOACTIVITY beans feed the branches below.
		MobileMboDataBean worklistBean = getWorklistRecordBean(iEvent, db);
			
		// work order classes: build nodes for tasks and child work orders
		if(childrenclass.equals("WORKORDER") || childrenclass.equals("ACTIVITY") || childrenclass.equals("CHANGE") || childrenclass.equals("RELEASE") )
		{
			// Pass 0 lists tasks, titled by TASKID with layout treetest2 and no children; pass 1
			// lists child work orders, titled by WONUM with layout treetest1, which can expand in
			// turn.
			for(int c=0; c<2; c++)
			{
				boolean hasChildren = false;
				if(c==0)
				{
					childrenDB = worklistBean.getDataBean("WOTASKS");
					titleName = "TASKID";
					panelName = "treetest2";
					
				}
				else if(c==1)
				{
					childrenDB = worklistBean.getDataBean("WOCHILDREN");
					titleName= "WONUM";
					panelName = "treetest1";
					hasChildren = true;
				}

				// Each relation is reset before reading so its rows are those of the record
				// worklistBean holds.
				childrenDB.reset();
				childrenDB.dataExists(childrenDB.count()-1);

				for( int i=0; i<childrenDB.count(); i++)
				{
					if(!childrenDB.setCurrentPosition(i))
						continue;
					
					// Every node carries the parent's WONUM as display value; scansettreewodata
					// later filters on it to reach a task's work order.
					TreeNodeData n = new TreeNodeData(childrenDB.getCurrentPosition(),childrenDB.getName(),worklistBean.getValue("WONUM"),false);
					n.setChildDataBean(childrenDB);
					n.setHasChildren(hasChildren);
					AbstractMobileControl panel = control.createDataPanel(control,childrenDB.getValue(titleName)+" "+childrenDB.getValue("DESCRIPTION")
							,null,panelName,childrenDB);

					n.setDisplayPanel(panel);
					
					result.add(n);

				} //  loop for one type of children
			} // loop for children types and tasks.
		} // if workorder
		else if(childrenclass.equals("SR") || childrenclass.equals("INCIDENT") || childrenclass.equals("PROBLEM"))
		{
			// ticket class
			childrenDB = worklistBean.getDataBean("WOACTIVITY");
			// Ticket classes list their activities from WOACTIVITY, titled by WONUM, each
			// expandable and carrying the ticket's TICKETID.
			titleName = "WONUM";
			panelName = "treetest2";
			childrenDB.reset();
			childrenDB.dataExists(childrenDB.count()-1);
			
			for(int r=0; r<childrenDB.count(); r++)
			{
				
				if(!childrenDB.setCurrentPosition(r))
					continue;
				TreeNodeData n = new TreeNodeData(childrenDB.getCurrentPosition(),childrenDB.getName(),worklistBean.getValue("TICKETID"),false);
				n.setChildDataBean(childrenDB);
				n.setHasChildren(true);
				
				AbstractMobileControl panel = control.createDataPanel(control,childrenDB.getValue(titleName)+" "+childrenDB.getValue("DESCRIPTION")
						,null,panelName,childrenDB);

				n.setDisplayPanel(panel);
				result.add(n);
			}
		} // end children tickets from activity
		
		
		// Classes that are neither work order nor ticket classes get an empty Vector.
		return result;

	} // end scan4Children

	private void scansettreewodata(UIEvent iEvent) throws MobileApplicationException
	{
		// Positions the beans behind the chosen tree node: a child work order becomes the cached
		// bean's record; a task makes its top-level bean show only its work order and makes the
		// task row current. Other node types change nothing.
		TreeNodeData node = (TreeNodeData)iEvent.getValue();
		
		// position the bean of the selected node
		MobileMboDataBean db = node.getChildDataBean();
		db.setCurrentPosition(node.getIndex());
		MobileMboDataBean worklistBean = null;
		
		String type = node.getType();
		if(type.equals("WOCHILDREN"))
		{
			// A child work order is looked up and positioned like any worklist record.
			worklistBean = setWorklistRecordBean(iEvent, db);
			return;
		}
		else if(type.equals("WOTASKS"))
		{
			// find the top level bean and filter it on the work order of this node
			worklistBean = db.getParentBean();
			// Climbs to the bean with no parent, the top of the relation chain.
			while(worklistBean.getParentBean() != null)
			{
				worklistBean = worklistBean.getParentBean();
			}
			// The first reset clears earlier filters; the second loads the bean filtered on the
			// work order number the node carries, the WONUM set by scan4Children.
			worklistBean.getQBE().reset();
			worklistBean.reset();
			worklistBean.getQBE().setQBE("WONUM", node.getDisplayValue());
			worklistBean.setSecondaryFilter(true);
			worklistBean.reset();
			// The only matching work order becomes current before its task relation is positioned.
			worklistBean.setCurrentPosition(0);
			if(node.getType().equals("WOTASKS")) 
			 	worklistBean.getDataBean("WOTASKS").setCurrentPosition(node.getIndex());
		}
		else
		{
			return;
		}
	}

	// FORM: planned labor list
	public boolean refreshplannedlabortable(UIEvent iEvent) throws MobileApplicationException
	{
		// Fills the display column PLAN for every planned labor row and saves. Example: a row with
		// blank LABORCODE, CRAFT "C1" and SKILLLEVEL "S2" shows "C1 S2"; a row with LABORCODE "L7"
		// shows "L7".
		MobileMboDataBean db = ((TableControl)iEvent.getCreatingObject()).getDataBean();

		int count = db.count();
		for(int i=0; i<count; i++)
		{
			if (db.getMobileMbo(i).getValue("LABORCODE").equals(""))
			{
				db.getMobileMbo(i).setValue("PLAN",db.getMobileMbo(i).getValue("CRAFT")+" "+db.getMobileMbo(i).getValue("SKILLLEVEL"),false);
			}
			else
			{
				db.getMobileMbo(i).setValue("PLAN",db.getMobileMbo(i).getValue("LABORCODE"),false);
			}
		}
		db.getDataBeanManager().save();
		return true;
	}

	// FORM: planned Material list
	public boolean refreshplannedmattable(UIEvent iEvent) throws MobileApplicationException
	{
		// Fills ITEMNUMDISPLAY with the item number, or with the description for a row without
		// item, then saves.
		MobileMboDataBean db = ((TableControl)iEvent.getCreatingObject()).getDataBean();

		int count = db.count();
		for(int i=0; i<count; i++)
		{
			if(db.getMobileMbo(i).getValue("ITEMNUM").equals("")) {
				db.getMobileMbo(i).setValue("ITEMNUMDISPLAY",db.getMobileMbo(i).getValue("DESCRIPTION"),false);
			} else {
				db.getMobileMbo(i).setValue("ITEMNUMDISPLAY",db.getMobileMbo(i).getValue("ITEMNUM"),false);
			}
    	}
    	db.getDataBeanManager().save();
		return true;   
	}
	
	// FORM: actual Material list
	public boolean refreshactualmattable(UIEvent iEvent) throws MobileApplicationException
	{
		// Same display rule as refreshplannedmattable, set without the extra false argument and
		// without saving.
		MobileMboDataBean db = ((TableControl)iEvent.getCreatingObject()).getDataBean();

		int count = db.count();
		for(int i=0; i<count; i++)
		{
			if(db.getMobileMbo(i).getValue("ITEMNUM").equals("")) {
				db.getMobileMbo(i).setValue("ITEMNUMDISPLAY",db.getMobileMbo(i).getValue("DESCRIPTION"));
			} else {
				db.getMobileMbo(i).setValue("ITEMNUMDISPLAY",db.getMobileMbo(i).getValue("ITEMNUM"));
			}
    	}
		return true;   
	}

	// ACTION: Create SR
	// make button invisible if new
	public boolean cancreatesr(UIEvent iEvent) throws MobileApplicationException
	{
		// Shown for a saved work order; hidden when there is no record or it is new. Other screens
		// leave the control as it was.
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();


		if(db != null) if(db.getName().equals("WORKORDER"))
		{
			boolean status = true;
			if(db.getMobileMbo()==null || db.getMobileMbo().isNew() )
				status = false;

			((AbstractMobileControl)iEvent.getCreatingObject()).setVisibility(status);
		}
		return true;
	}

	// ACTION: RequestMaterial
	// Make button visible only if workorder exists.
	// Also make invisible for WOStatus = 'WAPPR', 'CAN' or 'CLOSE'
	public boolean canrequestmaterial(UIEvent iEvent) throws MobileApplicationException
	{
		// Starts hidden, so every screen other than a saved work order hides the button.
		boolean status = false;
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();
		if(db != null) if(db.getName().equals("WORKORDER"))
		{
			status = true;
			if(db.getMobileMbo()==null || db.getMobileMbo().isNew() ) {
				status = false;
			} else {
				WOApp myapp = (WOApp)UIUtil.getApplication();
                // The status is compared as its internal WOSTATUS value, without case.
                String woStatus = myapp.getInternalValue(db, "WOSTATUS", db.getValue("STATUS"));
				if(woStatus.equalsIgnoreCase("WAPPR") || woStatus.equalsIgnoreCase("CLOSE") || woStatus.equalsIgnoreCase("CAN"))
					status = false;
			}
		}
		((AbstractMobileControl)iEvent.getCreatingObject()).setVisibility(status);
		return true;
	}
	
	// ACTION: create follow-up
	// hidden for new records and for activities
	public boolean cancreatefollowup(UIEvent iEvent) throws MobileApplicationException
	{
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();
		// On a ticket labor page the ticket is the parent bean.
		if(db != null && db.getName().equals("TKLABTRANS")) {
			db = db.getParentBean();
		}
		
		if(db != null)  if(db.getName().equals("WORKORDER") || db.getName().equals("TICKET"))
		{
			boolean status = true;
			if(db.getMobileMbo()==null || db.getMobileMbo().isNew() )
				status = false;
			// ACTIVITY work orders never show the follow-up button.
			if(status && db.getName().equalsIgnoreCase("WORKORDER")) {
				WOApp myapp = (WOApp)UIUtil.getApplication();
				String woClass = myapp.getInternalValue(db,"WOCLASS",db.getValue("WOCLASS"));
				
				if(woClass.equalsIgnoreCase("ACTIVITY")) 
					status = false;
			}
			((AbstractMobileControl)iEvent.getCreatingObject()).setVisibility(status);
		}
		return true;
	}

	// hide the control when there are no SR records
	public boolean displaySRTab(UIEvent iEvent) throws MobileApplicationException
	{
			// The tab is hidden only when the SR bean has no rows; with rows its visibility is
			// left as it was.
			MobileMboDataBeanManager bbm = new MobileMboDataBeanManager("SR");
			MobileMboDataBean db = bbm.getDataBean();

			if(db.count()==0)
			{
				AbstractMobileControl panel = (AbstractMobileControl)iEvent.getCreatingObject();
				panel.setVisibility(false);
			}
		return true;
	}

	// can enter actuals on worklist record?
	// Button: EnterActuals
	public boolean canenteractuals(UIEvent iEvent) throws MobileApplicationException
	{
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();
		if(db != null && db.getName().equals("WORKLIST")) {
			// getWorklistRecordBean returns a separate bean for the worklist row, so the cached
			// bean other handlers use stays where it was.
			db = getWorklistRecordBean(iEvent, null);
		}
		
		if(db != null) if(db.getName().equals("WORKORDER") || db.getName().equals("TICKET"))
		{
			if(db.getName().equals("WORKORDER")) 
			{
				((AbstractMobileControl)iEvent.getCreatingObject()).setVisibility(canEnterActualsOnWO(db));
			} 
			else if(db.getName().equals("TICKET")) 
			{
				((AbstractMobileControl)iEvent.getCreatingObject()).setVisibility(canEnterActualsOnTicket(db));
			}
		}
		return true;
	}
	
	public boolean canEnterActualsOnWO(MobileMboDataBean db) throws MobileApplicationException
	{
		WOApp myapp = (WOApp)UIUtil.getApplication();
		String woStatus = myapp.getInternalValue(db,"WOSTATUS",db.getValue("STATUS"));
		// All three must hold. Example: HISTORYFLAG "0", status APPR and WOACCEPTSCHARGES "1"
		// allow actuals; the same record in WAPPR does not.
		if(db.getValue("HISTORYFLAG").equals("0") && !woStatus.equals("WAPPR") && woAcceptsCharges(db))
		{
			return true;
		} 
		else
		{
			return false;
		}
	}
	
	public boolean canEnterActualsOnTicket(MobileMboDataBean db) throws MobileApplicationException
	{
		WOApp myapp = (WOApp)UIUtil.getApplication();
		String tkClass = myapp.getInternalValue(db,"TKCLASS",db.getValue("CLASS"));
		// Unknown ticket classes leave the status attribute empty.
		String statusAttribute = "";
		if(tkClass.equals("INCIDENT")) {
			statusAttribute = "INCIDENTSTATUS";
		} else if(tkClass.equals("PROBLEM")) {
			statusAttribute = "PROBLEMSTATUS";
		} else if(tkClass.equals("SR")) {
			statusAttribute = "SRSTATUS";
		}
		String tkStatus = myapp.getInternalValue(db,statusAttribute,db.getValue("STATUS"));
		// New tickets, history tickets, and tickets that accept no charges take no actuals.
		if(db.getValue("HISTORYFLAG").equals("0") && !tkStatus.equals("NEW") && tkAcceptsCharges(db))
		{
			return true;
		} 
		else
		{
			return false;
		}
	}
	
	public boolean woAcceptsCharges(MobileMboDataBean db) throws MobileApplicationException
	{
		if(db.getValue("WOACCEPTSCHARGES").equals("1")) {
			return true;
		} else
		{
			// A work order that accepts no charges itself still qualifies when any of its tasks
			// does.
			MobileMboDataBean childrenDB = db.getDataBean("WOTASKS");
			int count = childrenDB.count();
			for(int i=0; i<count; i++)
			{	
				if(childrenDB.getMobileMbo(i).getValue("WOACCEPTSCHARGES").equals("1"))
					return true;
			}
		}
		return false;
	}
	
	public boolean tkAcceptsCharges(MobileMboDataBean db) throws MobileApplicationException
	{
		// All tickets accept charges.
		return true;
	}

	// can change the failure code?
	// Button: Change code
	// visible when the record is not history and the textbox is not blank.
	public boolean canChangeFailureCode(UIEvent iEvent) throws MobileApplicationException
	{
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();
		
		// Applies to WORKORDER and TICKET screens only; others leave the button as it was.
		if(db != null) if(db.getName().equals("WORKORDER") || db.getName().equals("TICKET"))
		{
			boolean status = true;
			if(db.getValue("HISTORYFLAG").equals("1")) {
				status = false;
			}
			
			// The button sits two controls below its textbox, and a blank textbox hides it; when
			// that control is not a textbox the check is skipped.
			if(status && ((AbstractMobileControl)iEvent.getCreatingObject()).getParentControl().getParentControl() instanceof TextboxControl) {
				TextboxControl control = (TextboxControl)((AbstractMobileControl)iEvent.getCreatingObject()).getParentControl().getParentControl();
				String value = control.getControlValue();
				if(value == null || value.equals("")) {
					status = false;
				}
			}
			((AbstractMobileControl)iEvent.getCreatingObject()).setVisibility(status);
		}
		return true;
	}
	
	// can change the failure code?
	// Button: Change code link
	// visible when the record is not history, the textbox is not blank
	// and the failure code of the last level is ''.
	public boolean canChangeFailureCodeLink(UIEvent iEvent) throws MobileApplicationException
	{
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();
		if(db != null) if(db.getName().equals("WORKORDER") || db.getName().equals("TICKET"))
		{
			boolean status = true;
			if(db.getValue("HISTORYFLAG").equals("1"))
				status = false;
			// The link sits three controls below its textbox.
			if(status && ((AbstractMobileControl)iEvent.getCreatingObject()).getParentControl().getParentControl().getParentControl() instanceof TextboxControl) {
				TextboxControl control = (TextboxControl)((AbstractMobileControl)iEvent.getCreatingObject()).getParentControl().getParentControl().getParentControl();
				String value = control.getControlValue();
				if(value == null || value.equals("")) {
					status = false;
				}
			}
			WOFailCodeEventHandler failCodeHandler = new WOFailCodeEventHandler();
			int levels = failCodeHandler.getFailRepLevels(db);
			// The last level's attribute name ends with the level count. Example: with three
			// levels FAILURECODE3 is read, and a value there hides the link.
			if(status && !db.getValue("FAILURECODE" + levels).equals(""))
				status = false;
			
			((AbstractMobileControl)iEvent.getCreatingObject()).setVisibility(status);
		}
		return true;
	}
	
	// put the asset WO failure report into the dummy mbo structures on WORKORDER.
	// FORM: asset failure code report
	public boolean initassetwofailurereport(UIEvent iEvent) throws MobileApplicationException
	{
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();
		MobileMboDataBean repdb = db.getDataBean("ASSETWOFAILREPORT");
		WOFailCodeEventHandler failCodeHandler = new WOFailCodeEventHandler();
		// First blanks FAILURECODE1 up to FAILURECODE<levels> on the record, then copies report
		// row i-1 into FAILURECODE<i>. Example: two report rows fill FAILURECODE1 and
		// FAILURECODE2, and a third level stays blank.
		for(int l=1; l<=failCodeHandler.getFailRepLevels(db); l++)
		{
			db.setValue("FAILURECODE" + l,"");
		}
	
		int count = repdb.count();
		for(int i=1; i<count+1; i++)
		{
			db.setValue("FAILURECODE"+i,repdb.getMobileMbo(i-1).getValue("FAILURECODE"));
		}
		return true;
	} // initassetwofailurereport()
	
	// put the location WO failure report into the dummy mbo structures on WORKORDER.
	// FORM: location failure code report
	public boolean initlocwofailurereport(UIEvent iEvent) throws MobileApplicationException
	{
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();
		// Same as initassetwofailurereport but from the location's report rows.
		MobileMboDataBean repdb = db.getDataBean("LOCWOFAILREPORT");
		WOFailCodeEventHandler failCodeHandler = new WOFailCodeEventHandler();
		for(int l=1; l<=failCodeHandler.getFailRepLevels(db); l++)
		{
			db.setValue("FAILURECODE" + l,"");
		}
	
		int count = repdb.count();
		for(int i=1; i<count+1; i++)
		{
			db.setValue("FAILURECODE"+i,repdb.getMobileMbo(i-1).getValue("FAILURECODE"));
		}
		return true;
	} // initlocwofailurereport()
	
	// can delete records that are new.
	// Button: delete
	public boolean candeleteactual(UIEvent iEvent) throws MobileApplicationException
	{
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();
		if(db != null)
		{
			boolean status = false;
			// Delete shows only when there is no record or the record is new.
			if(db.getMobileMbo()==null || db.getMobileMbo().isNew() ){
				status = true;
			}
			
			((AbstractMobileControl)iEvent.getCreatingObject()).setVisibility(status);
		}
		return true;
	}
	
	// delete a new record, save and close the page.
	public boolean deleteactual(UIEvent iEvent) throws MobileApplicationException
	{
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();
		// Only a new record can be deleted here; otherwise nothing happens and the page stays
		// open.
		if(db != null && db.getMobileMbo() != null && db.getMobileMbo().isNew())
		{
			db.delete();
			db.getDataBeanManager().save();
			// After the reset the material rows get ITEMNUMDISPLAY again by the rule of
			// refreshactualmattable.
			db.reset();
			if (db.getName().equals("WOMATTRANS"))
			{
				int count = db.count();
				for(int i=0; i<count; i++) {
					if(db.getMobileMbo(i).getValue("ITEMNUM").equals("")) {
						db.getMobileMbo(i).setValue("ITEMNUMDISPLAY",db.getMobileMbo(i).getValue("DESCRIPTION"));
					} else {
						db.getMobileMbo(i).setValue("ITEMNUMDISPLAY",db.getMobileMbo(i).getValue("ITEMNUM"));
					}
				}
			}
			UIUtil.closePage();
		}
		return true;
	}
	
	// Button: selectvalues: class search
	public boolean selectclassesvalues(UIEvent iEvent) throws MobileApplicationException
	{
		// The CLASS QBE of the launching bean receives the ticked VALUE entries, and the lookup
		// screen then closes.
		setQbeValues("CLASS", "VALUE");
		UIUtil.getApplication().removeCurrentScreen(true);
		return true;
	}
	
	// Button: selectvalues: status search
	public boolean selectstatusvalues(UIEvent iEvent) throws MobileApplicationException
	{
		setQbeValues("STATUS", "VALUE");
		UIUtil.getApplication().removeCurrentScreen(true);
		return true;
	}
	
	// Button: selectvalues: WORKTYPE search
	public boolean selectworktypevalues(UIEvent iEvent) throws MobileApplicationException
	{
		// The WORKTYPE QBE takes the ticked WORKTYPE values.
		setQbeValues("WORKTYPE", "WORKTYPE");
		UIUtil.getApplication().removeCurrentScreen(true);
		return true;
	}
	
	// Button: selectvalues: ASSETNUM search
	public boolean selectassetvalues(UIEvent iEvent) throws MobileApplicationException
	{
		setQbeValues("ASSETNUM", "ASSETNUM");
		UIUtil.getApplication().removeCurrentScreen(true);
		return true;
	}
	
	// Button: selectvalues: LOCATION search
	public boolean selectlocationvalues(UIEvent iEvent) throws MobileApplicationException
	{
		setQbeValues("LOCATION", "LOCATION");
		UIUtil.getApplication().removeCurrentScreen(true);
		return true;
	}

    // -------------------------------------------------------------------------------------
    // begin event handling
    // -------------------------------------------------------------------------------------

	public boolean selectfcvalues(UIEvent e)
		throws MobileApplicationException
    {
		setQbeValues("FAILURECODE","FAILURECODE");
    	UIUtil.getApplication().removeCurrentScreen(true);
    	return true;
    }


	public boolean selectlaborvalues(UIEvent e)
		throws MobileApplicationException
    {
		// The QBE attribute "WOPLANNEDLABOR.LABORCODE" receives the ticked LABORCODE values.
		setQbeValues("WOPLANNEDLABOR.LABORCODE","LABORCODE");
    	UIUtil.getApplication().removeCurrentScreen(true);
    	return true;
    }

    // used by the labor and failure code multiselect: joins the selected rows' values
    // with commas and sets them as a QBE on the launching bean
    public boolean setQbeValues(String qbeAttribute,String valueAttribute)
    throws MobileApplicationException
    {
       MobileMboDataBean multiSelectDB   = UIUtil.getCurrentScreen().getDataBean();
       // The launching bean is the list the filter applies to; it is not reset here.
       MobileMboDataBean launchingDB  	 = ((PageControl)UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();

       // The result is a comma-joined list of the selected rows' valueAttribute values in row order. For
       // example, selecting rows 1 and 3 gives "v1,v3". If no row is selected, the QBE is set to
       // an empty string.
       String newQBEValue="";
       // Rows are read in order, which sets the order inside the joined text.
       int rowCount = multiSelectDB.count();
       for (int i=0;i<rowCount;i++)
       {
          if (multiSelectDB.getMobileMbo(i).isSelected()) {
             if (!newQBEValue.equals(""))
                newQBEValue=newQBEValue+",";
             newQBEValue=newQBEValue+ multiSelectDB.getValue(i,valueAttribute)+"";
          }
       }
       // the ticked values match whole values: APPR does not pick up WAPPR
       launchingDB.getQBE().setQbeExactMatch(true);
       launchingDB.getQBE().setQBE(qbeAttribute,newQBEValue);
       return true;
    }


	public boolean canattachdocs(UIEvent e)
    throws MobileApplicationException
    {

       // Attach shows on a work order page unless there is no record or it is read only.
       MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
       if (dataBean != null && dataBean.getName().equals("WORKORDER"))	
       {
       		boolean enabled=true;
       		if (dataBean.getMobileMbo()==null || dataBean.getMobileMbo().isReadOnly())
       			enabled=false;	
       		((AbstractMobileControl)e.getCreatingObject()).setVisibility(enabled);
		}
        return true;
    }

    public boolean initLocOpOnlyLookup(UIEvent e) throws
    MobileApplicationException
    {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // Limits the location lookup to the LOCTYPE default, with "OPERATING" as fallback, and
        // reloads it; returns false.
        dataBean.getQBE().setQBE("TYPE",((WOApp) UIUtil.getApplication()).getDefaultValue(dataBean,"LOCTYPE","OPERATING"));
        dataBean.reset();
        return false;
    }

    public boolean caninsertlog(UIEvent e)
    throws MobileApplicationException
    {
      MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
      // Hidden for history records of work orders and tickets; other screens leave it as it was.
      if (dataBean!=null && (dataBean.getName().equals("WORKORDER") || dataBean.getName().equals("TICKET"))) {
         boolean enabled=true;
         if (dataBean.getValue("HISTORYFLAG").equals("1"))
            enabled=false;
         ((AbstractMobileControl)e.getCreatingObject()).setVisibility(enabled);
      }
      return true;
    }

    public boolean insertlog(UIEvent e)
    throws MobileApplicationException
    {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        if (dataBean != null) {
           if (dataBean.getName().equals("WORKLOG") || dataBean.getName().equals("TKWORKLOG") )
           {
              dataBean.insert();
              // The log type default comes from LOGTYPE with "CLIENTNOTE" as fallback.
              dataBean.setValue("LOGTYPE",((WOApp)UIUtil.getApplication()).getDefaultValue(dataBean,"LOGTYPE","CLIENTNOTE"));

              dataBean.setValue("CREATEBY",((WOApp)UIUtil.getApplication()).getCurrentUser());
              dataBean.getMobileMbo().setDateValue("CREATEDATE",dataBean.getCurrentTime());
              // "0" marks a log entered by hand; copies made by the follow-up handlers carry "1".
              dataBean.setValue("CREATEDFROMFOLLOWUP","0");
              if (dataBean.getName().equals("WORKLOG")) {
                 // The owner bean supplies the number and class the log belongs to.
                 dataBean.setValue("RECORDKEY",dataBean.getOwner().getValue("WONUM"));
                 dataBean.setValue("CLASS",dataBean.getOwner().getValue("WOCLASS"));
              } else if (dataBean.getName().equals("TKWORKLOG")) {
                 dataBean.setValue("RECORDKEY",dataBean.getOwner().getValue("TICKETID"));
                 dataBean.setValue("CLASS",dataBean.getOwner().getValue("CLASS"));
              }
              // CLIENTVIEWABLE can be changed while the log is new; initWorkLogDetail locks it
              // once the log is saved.
              dataBean.getMobileMbo().setReadOnly("CLIENTVIEWABLE",false);
           }
           // Refreshes even when the bean is not a log bean.
           UIUtil.refreshCurrentScreen();
        }
        return true;
    }

    public boolean candeletelog(UIEvent e)
    throws MobileApplicationException
    {
      MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
      if (dataBean!=null ){
	      boolean enabled=false;
      	  // Delete shows only for a new log not yet marked to be saved.
      	  if (dataBean.getMobileMbo()!=null &&
			  dataBean.getMobileMbo().isNew() && !dataBean.getMobileMbo().isToBeSaved())
    	  	enabled=true;
      	  ((AbstractMobileControl)e.getCreatingObject()).setVisibility(enabled);
      }
      return true;
    }

    public boolean deletelog(UIEvent e)
    throws MobileApplicationException
    {
       MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
       if (dataBean!=null && dataBean.getMobileMbo().isNew()) {
          dataBean.delete();
          dataBean.getDataBeanManager().save();
          dataBean.reset();
          UIUtil.closePage();
       }
       return true;
    }

    public boolean initWorkLogDetail(UIEvent e)
    throws MobileApplicationException
    {
      MobileMboDataBean dataBean = ((PageControl)e.getCreatingObject()).getDataBean();
      if (dataBean!=null && dataBean.getMobileMbo()!=null)
      {
         // Saved logs lock CLIENTVIEWABLE and new ones keep it editable.
         if (dataBean.getMobileMbo()!=null && !dataBean.getMobileMbo().isNew())
           dataBean.getMobileMbo().setReadOnly("CLIENTVIEWABLE",true);
         else
           dataBean.getMobileMbo().setReadOnly("CLIENTVIEWABLE",false);
      }
      return true;
    }

    public boolean submitCommunication(UIEvent e)
    throws MobileApplicationException
    {
      MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
      if (!UIUtil.getCurrentScreen().validateControl()) {
         return true;
      }

      // CREATECOMM is the e-signature option; a failure marks the event errored and keeps the
      // screen.
      if (UIUtil.checkESignature(e, dataBean, "CREATECOMM"))
      {
         dataBean.done();
         UIUtil.getApplication().removeCurrentScreen(false);
      }
      else
        e.setEventErrored();
      return true;
    }
    public boolean cancreatecommunication(UIEvent e)
    throws MobileApplicationException
    {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // From a child screen the cached WORKORDER bean is used.
        if (dataBean != null && !dataBean.getName().equals("WORKORDER"))
           dataBean = DataBeanCache.findDataBean("WORKORDER");
        if (dataBean!=null && dataBean.getName().equals("WORKORDER")) {
           boolean enabled=true;
           if (dataBean.getMobileMbo().isNew())
              enabled=false;
           // Hidden for new work orders and for internal status CLOSE.
           String cwostatus=((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,"WOSTATUS",dataBean.getValue("STATUS"));
           if (cwostatus.equals("CLOSE"))
              enabled=false;
           ((AbstractMobileControl)e.getCreatingObject()).setVisibility(enabled);
        }
        return true;
    }
    public boolean cancreatetkcommunication(UIEvent e)
    throws MobileApplicationException
    {
       MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
       if (dataBean != null && !dataBean.getName().equals("TICKET"))
          dataBean = DataBeanCache.findDataBean("TICKET");
       if (dataBean!=null && dataBean.getMobileMbo()!=null && dataBean.getName().equals("TICKET")) {
          boolean enabled=true;
          if (dataBean.getMobileMbo().isNew())
             enabled=false;
          String statusfield="";
          String tkclass = ((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,"TKCLASS",dataBean.getValue("CLASS"));
          if (tkclass.equalsIgnoreCase("SR"))
             statusfield="SRSTATUS";
          else if (tkclass.equalsIgnoreCase("INCIDENT"))
             statusfield="INCIDENTSTATUS";
          else if (tkclass.equalsIgnoreCase("PROBLEM"))
             statusfield="PROBLEMSTATUS";
          // Ticket statuses come from the class's own domain; CLOSED hides the button.
          String cstatus = ((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,statusfield,dataBean.getValue("STATUS"));

          if (cstatus.equals("CLOSED"))
             enabled=false;
          ((AbstractMobileControl)e.getCreatingObject()).setVisibility(enabled);
       }
       return true;
    }

    public boolean displayCOMMTab(UIEvent e)
    throws MobileApplicationException
    {
      MobileMboDataBeanManager mgr = new MobileMboDataBeanManager("COMMLOG");
      MobileMboDataBean db = mgr.getDataBean();
      // getErrorCount rather than count: the tab shows only when COMMLOG has rows in error.
      int cnt = db.getErrorCount();
      if (cnt==0)
          ((AbstractMobileControl)e.getCreatingObject()).setVisibility(false);
        return true;
    }

    public boolean initcommlog(UIEvent e)
    throws MobileApplicationException
    {
        MobileMboDataBean dataBean = ((TableControl)e.getCreatingObject()).getDataBean();
        if (dataBean!=null) {
           // The table lists only rows in error.
           dataBean.setErrorFilter();
        }
        return true;
    }

    public boolean displayMRTab(UIEvent e) throws MobileApplicationException
    {
        MobileMboDataBeanManager mgr = new MobileMboDataBeanManager("MR");
        MobileMboDataBean db = mgr.getDataBean();
        // The MR tab shows whenever any material request exists.
        int cnt = db.count();
        if (cnt>0)
        ((AbstractMobileControl)e.getCreatingObject()).setVisibility(true);
        else
        ((AbstractMobileControl)e.getCreatingObject()).setVisibility(false);
       return true;
    }

    public boolean initmr(UIEvent e)
    throws MobileApplicationException
    {
       MobileMboDataBean wpallflags = WOApp.getWpAllFlags();
       MobileMboDataBean dataBean = ((TableControl)e.getCreatingObject()).getDataBean();
       if (dataBean!=null) {
          // SHOWMRERRORSONLY "1" keeps only rows in error; otherwise the QBE and the internal _ERR
          // filter are cleared before reloading.
          if (wpallflags.getValue("SHOWMRERRORSONLY").equals("1"))
            dataBean.setErrorFilter();
          else {
             dataBean.getQBE().reset();
             dataBean.setInternalQBE("_ERR", null);
             dataBean.reset();
          }
       }
       return true;
   }


    public boolean canmovemodify(UIEvent e)
    throws MobileApplicationException
    {
       MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
	   // The asset and location page groups never show move/modify.
	   if (UIUtil.getCurrentScreen().getPageGroup()!=null)
       {
       		String pagegrpid=UIUtil.getCurrentScreen().getPageGroup().getId();
       		if (pagegrpid.equalsIgnoreCase("assetgroup")
    		   ||pagegrpid.equalsIgnoreCase("locgroup")) 
    		{
    			((AbstractMobileControl)e.getCreatingObject()).setVisibility(false);
    			return true;
    		} 
       }

       // From an asset or location page the record is the one whose control opened it.
       if (dataBean != null && (dataBean.getName().equals("ASSET") || dataBean.getName().equals("LOCATIONS")))
           dataBean = ((PageControl)UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
        // Tickets never show it.
        if (dataBean != null && dataBean.getName().equals("TICKET")) {
        	((AbstractMobileControl)e.getCreatingObject()).setVisibility(false);
        	return true;
        }
        if (dataBean != null && !dataBean.getName().equals("WORKORDER"))
           dataBean = DataBeanCache.findDataBean("WORKORDER");
       if (dataBean!=null && dataBean.getName().equals("WORKORDER")) {
          boolean enabled=true;
          MobileMboDataBean mdb= dataBean.getDataBean("WOMULTIASSETLOCCI");
          // On woresults a work order without multi asset/location rows hides the control.
          if ((mdb==null || mdb.count()==0) && UIUtil.getCurrentScreen().getId().equals("woresults"))
             enabled=false;
          AbstractMobileControl ctrl = (AbstractMobileControl)e.getCreatingObject();
          // Uses the original status: COMP or CLOSE hides it.
          String cwostatus = ((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,"WOSTATUS",dataBean.getValue("ORIGSTATUS"));
          if (cwostatus.equals("COMP") || cwostatus.equals("CLOSE"))
             enabled=false;
             // On a swap work order only the moveSwapAsset control and the wolocspecs and
             // wocispecs cases stay enabled; the event value is read as a String.
             if(dataBean.getValue("WOISSWAP")!=null && dataBean.getValue("WOISSWAP").equals("1") && !ctrl.getValue("event").equalsIgnoreCase("moveSwapAsset") &&
                !((String)e.getValue()).equals("wolocspecs") && !((String)e.getValue()).equals("wocispecs"))
                enabled=false;
          ctrl.setVisibility(enabled);
       }
       return true;
    }

    public boolean woadhocdownloadAssetWO(UIEvent e)
    throws MobileApplicationException
    {
        return downloadAdHocWO(e);
    }
    public boolean woadhocdownloadLocWO(UIEvent e)
    throws MobileApplicationException
    {
        return downloadAdHocWO(e);
    }

    public boolean downloadAdHocWO(UIEvent e)
    throws MobileApplicationException
    {
        MobileMboDataBean dataBean = ((AbstractMobileControl)e.getCreatingObject()).getDataBean();
        // The key is read from the listed row before the bean is swapped for the cached WORKORDER
        // bean.
        MobileMbo mbo = dataBean.getMobileMbo();
        if (dataBean.getName().equalsIgnoreCase("ASSET_WOS") || dataBean.getName().equalsIgnoreCase("LOC_WOS"))
           dataBean=MobileWOAppEventHandler.getCachedDataBean("WORKORDER");
        // The listed row's getId() turned into text is the key of the record to download.
        return downloadAdHocRecord(e,dataBean,(mbo.getId()+""));
    }
    public boolean woadhocdownloadAssetTK(UIEvent e)
    throws MobileApplicationException
    {
        return downloadAdHocTK(e);
    }

    public boolean woadhocdownloadLocTK(UIEvent e)
    throws MobileApplicationException
    {
        return downloadAdHocTK(e);
    }

    public boolean downloadAdHocTK(UIEvent e)
    throws MobileApplicationException
    {
        MobileMboDataBean dataBean = ((AbstractMobileControl)e.getCreatingObject()).getDataBean();
        MobileMbo mbo = dataBean.getMobileMbo();
        // Ticket rows from asset or location lists swap to the cached TICKET bean, which
        // downloadAdHocRecord maps to entity TICKET.
        if (dataBean.getName().equalsIgnoreCase("ASSET_TICKETS") || dataBean.getName().equalsIgnoreCase("LOC_TICKETS"))
            dataBean=MobileWOAppEventHandler.getCachedDataBean("TICKET");
        return downloadAdHocRecord(e,dataBean,(mbo.getId()+""));
    }


    // -------------------------------------------------------------------------------------
    //  inventory availability event handling
    // -------------------------------------------------------------------------------------

    public boolean initInvAvailability(UIEvent e) throws MobileApplicationException
    {
        PageControl pageCntrl = (PageControl) (e.getCreatingObject());
        MobileMboDataBean dataBean = pageCntrl.getDataBean();
        // Runs when the page opens, with the page's own bean.
        refreshInvAvailability(e, dataBean);
        return true;
    }

    public boolean refreshInvAvailability(UIEvent e) throws MobileApplicationException
    {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        refreshInvAvailability(e, dataBean);
        return true;
    }

    public boolean refreshInvAvailability(UIEvent e, MobileMboDataBean dataBean) throws MobileApplicationException
    {
        // Without a bean there is nothing to refresh.
        if (dataBean == null) {
            return true;
        }
        dataBean.getQBE().reset();
        // The bean is marked online before its query is set and loaded.
        dataBean.setOnline(true);
        dataBean.getQBE().setQbeExactMatch(true);
        // The cached MR line supplies the item or tool and its item set.
        MobileMboDataBean mrLines = DataBeanCache.findDataBean("MRLINE");
        String linetype = ((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,"MRLINETYPE",mrLines.getValue("LINETYPE"));
        // ITEM lines query their ITEM value and TOOL lines their TOOL value, both as ITEMNUM;
        // other line types add no item filter.
        if (linetype.equals("ITEM"))
           dataBean.getQBE().setQBE("ITEMNUM",mrLines.getValue("ITEM"));
        else if (linetype.equals("TOOL"))
           dataBean.getQBE().setQBE("ITEMNUM",mrLines.getValue("TOOL"));

        dataBean.getQBE().setQBE("ITEMSETID", mrLines.getValue("ITEMSETID"));
        dataBean.reset();

        Hashtable indexes = new Hashtable();
        Hashtable dups = new Hashtable();
        double tempHolder;
        int rowCount = dataBean.count();
        // The loop walks rows from last to first. Each LOCATION^SITEID key remembers the lowest
        // index seen so far. When a lower row repeats a key, that row's QTY becomes its own
        // AVBLBALANCE plus the remembered row's QTY (its running total), and the remembered row is
        // marked as a duplicate. For example, row 0 (A^S, 5) and row 2 (A^S, 3) leave row 0 with QTY 8 and
        // mark row 2.
        for (int i=rowCount-1; i>=0;i--)
        {
           // Every row first shows its own available balance.
           dataBean.setValue(i,"QTY",dataBean.getValue(i,"AVBLBALANCE"));
           String locsiteKey = dataBean.getValue(i,"LOCATION") + "^" + dataBean.getValue(i,"SITEID");
           if (i==(rowCount-1))
               indexes.put(locsiteKey,""+i);
           else {
              if (indexes.containsKey(locsiteKey)) {
                  //aggregate
                  int index = new Integer((String)indexes.get(locsiteKey)).intValue();
                  double oldbal= CDCMobileMboDataFormatter.stringToDouble(dataBean.getValue(index,"QTY"));
                  double balance= CDCMobileMboDataFormatter.stringToDouble(dataBean.getValue(i,"AVBLBALANCE"));
                  tempHolder = oldbal+balance;
                  dataBean.setValue(i,"QTY",tempHolder+"");
                  // Marks the higher-index row, now counted in row i, for removal.
                  dups.put(index+"",index+"");
              }
              // The key now points at row i, so a further lower row adds to i's running total.
              // Example: rows 0, 1 and 2 of one location with balances 5, 2 and 3: row 1 shows 5,
              // then row 0 shows 10, and rows 1 and 2 are removed.
              indexes.put(locsiteKey,""+i);
           }
        }
        // remove duplicates
        for (int i=rowCount-1; i>=0;i--)
        {
           // Removing from the highest index down keeps the remaining indexes valid.
           if (dups.containsKey(""+i))
               dataBean.remove(i);
        }

        return true;
    }

    public boolean selectInvAvailability(UIEvent e) throws MobileApplicationException
    {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        MobileMboDataBean mrlines = DataBeanCache.findDataBean("MRLINE");
        if (dataBean != null) {
           // The chosen storeroom goes into the MR line's STORELOC and STORELOCSITE before the
           // page closes.
           mrlines.setValue("STORELOC",dataBean.getValue("LOCATION"));
           mrlines.setValue("STORELOCSITE",dataBean.getValue("SITEID"));
        }
        UIUtil.closePage();
        return true;
    }

    public boolean setitemqbe(UIEvent e)
    throws MobileApplicationException
    {
        MobileMboDataBean dataBean = ((PageControl)e.getCreatingObject()).getDataBean();
        if (dataBean!=null) {
           // The item type is read with getSynonymValues under ITEMTYPE, with "ITEM" as value.
           String itemtype = ((WOApp)UIUtil.getApplication()).getSynonymValues(dataBean,"ITEMTYPE","ITEM");

           MobileMboDataBean wodb = ((PageControl)e.getCreatingObject()).getLaunchingControl().getDataBean();
           if (wodb!=null) {
              // Items are filtered by the inventory statuses ACTIVE and PENDOBS as translated for
              // the work order's bean.
              new ItemFilter(dataBean).applyInventoryFilter("ITEMINVENTORY",ItemFilter.translateItemStatusName(wodb,new String[] {"ACTIVE","PENDOBS"}));
              MobileMboQBE qbe = dataBean.getQBE();
              qbe.reset();
              qbe.setQbeExactMatch(true);
              // The lookup parameter WORKORDER/ORGID, DISPLAY_IN_LOOKUP "1" and the item type
              // narrow the list.
              qbe.setLookupParameter("WORKORDER","ORGID","");
              qbe.setQBE("DISPLAY_IN_LOOKUP","1");
              qbe.setQBE("ITEMTYPE",itemtype);
           }
           dataBean.reset();
           // Every row starts with quantity "1.00".
           for (int i=0; i<dataBean.count(); i++)
              dataBean.setValue(i,"QTY","1.00");
        }
        return true;
    }

	public boolean canchangestatus(UIEvent e)
    throws MobileApplicationException
    {
       MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
       if (dataBean != null && !dataBean.getName().equals("WORKORDER"))
           dataBean = DataBeanCache.findDataBean("WORKORDER");
       if (dataBean!=null && dataBean.getName().equals("WORKORDER")) {
          boolean enabled=true;
          String cwostatus = ((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,"WOSTATUS",dataBean.getValue("STATUS"));
       	  // Status change hides for COMP, CLOSE and CAN.
       	  if (cwostatus.equals("COMP") || cwostatus.equals("CLOSE") || cwostatus.equals("CAN"))
          	enabled=false;
          ((AbstractMobileControl)e.getCreatingObject()).setVisibility(enabled);
       }
       return true;
    }

    public boolean canchangetaskstatus(UIEvent e)
    throws MobileApplicationException
    {
       MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
       // From another screen the cached WOTASKS bean is used.
       if (dataBean != null && !dataBean.getName().equals("WOTASKS"))
           dataBean = DataBeanCache.findDataBean("WOTASKS");
       if (dataBean!=null && dataBean.getName().equals("WOTASKS")) {
          boolean enabled=true;
          String cwostatus = ((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,"WOSTATUS",dataBean.getValue("STATUS"));
          if (cwostatus.equals("COMP") || cwostatus.equals("CLOSE") || cwostatus.equals("CAN") )
             enabled=false;
          ((AbstractMobileControl)e.getCreatingObject()).setVisibility(enabled);
       }
       return true;
    }

    /*
     * Capture Signature event handler. Allow the user to capture the signature unless the
     * WO status is "CLOSE"
     */
    public boolean cancapturesignature(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // Non-WORKORDER screens use the cached WORKORDER bean.
        dataBean = dataBean != null && !dataBean.getName().equals("WORKORDER") ? DataBeanCache.findDataBean("WORKORDER") : dataBean;
        if (dataBean != null && dataBean.getName().equals("WORKORDER")) {
            boolean isVisible = true;
            WOApp app = (WOApp) UIUtil.getApplication();
            String status = app.getInternalValue(dataBean, "WOSTATUS", dataBean.getValue("STATUS"));

            if (status.equals("CLOSE")) {
                isVisible = false;
            }
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(isVisible);
        }

        return true;
    }

    // Implement contextualized asset lookup. When the user navigates to the asset lookup page from within a WO details context,
    // we fetch the WO asset, if any, and use the asset's assetnum as a parameter to the Asset lookup.
    public boolean initWOAssetPage(UIEvent event) throws MobileApplicationException {
        PageControl assetPage = (PageControl) event.getCreatingObject();
        MobileMboDataBean assetBean = assetPage.getDataBean();

        if (assetBean != null) {
            String assetNumAttrib = "ASSETNUM";
            // The current screen's bean supplies the asset number and site.
            MobileMboDataBean wobean = UIUtil.getCurrentScreen().getDataBean();

            String assetpageGroup = null;
            if (UIUtil.getCurrentScreen().getPageGroup() != null) {
                assetpageGroup = UIUtil.getCurrentScreen().getPageGroup().getDataBean().getName();
            }

            // On the asset page group the lookup keeps its current query.
            if (assetpageGroup != null && assetpageGroup.equalsIgnoreCase("ASSET")) {
                // no recycling
            } else {
                // we need to rebuild the lookup for this object.
                // Reset the lookup bean's QBE.
                assetBean.getQBE().reset();
                assetBean.getQBE().setQbeExactMatch(true);

                // If the associated WO asset value is empty, build the query for ASSETNUM = ~NULL~
                // Otherwise, just use the value in the WO's asset.
                if (wobean.getValue(assetNumAttrib).equals("")) {
                    assetBean.getQBE().setQBE(assetNumAttrib, "~NULL~");
                } else {
                    assetBean.getQBE().setQBE(assetNumAttrib, wobean.getValue(assetNumAttrib));
                }
                // Assets are also limited to the record's site.
                assetBean.getQBE().setQBE("SITEID", wobean.getValue("SITEID"));

                // Reset the bean in order for the changes in the QBE to take effect.
                assetBean.reset();

                // Only move to the first record when the lookup found one.
                if (assetBean.getMobileMbo(0) != null) {
                    assetBean.setCurrentPosition(0);
                }
            }
        }

        return true;
    }

    // Implement contextualized location lookup. When the user navigates to the location lookup page from within a WO details context,
    // we fetch the WO location, if any, and use the location's location as a parameter to the Location lookup.
    public boolean initWOLocPage(UIEvent event) throws MobileApplicationException {
        PageControl locPage = (PageControl) event.getCreatingObject();
        MobileMboDataBean locBean = locPage.getDataBean();

        if (locBean != null) {
            String locAttrib = "LOCATION";
            MobileMboDataBean wobean = UIUtil.getCurrentScreen().getDataBean();

            String locpageGroup = null;
            if (UIUtil.getCurrentScreen().getPageGroup() != null) {
                locpageGroup = UIUtil.getCurrentScreen().getPageGroup().getDataBean().getName();
            }

            // On the locations page group the lookup keeps its current query.
            if (locpageGroup != null && locpageGroup.equalsIgnoreCase("LOCATIONS")) {
                // no recycling
            } else {
                // we need to rebuild the lookup for this object.
                // Reset the lookup bean's QBE.
                locBean.getQBE().reset();
                locBean.getQBE().setQbeExactMatch(true);

                // If the associated WO location value is empty, build the query for LOCATION = ~NULL~
                // Otherwise, just use the value in the WO's location.
                if (wobean.getValue(locAttrib).equals("")) {
                    locBean.getQBE().setQBE(locAttrib, "~NULL~");
                } else {
                    locBean.getQBE().setQBE(locAttrib, wobean.getValue(locAttrib));
                }
                locBean.getQBE().setQBE("SITEID", wobean.getValue("SITEID"));

                // Reset the bean in order for the changes in the QBE to take effect.
                locBean.reset();

                // Only move to the first record when the lookup found one.
                if (locBean.getMobileMbo(0) != null) {
                    locBean.setCurrentPosition(0);
                }
            }
        }

        return true;
    }

    // Button of the asset and location lookups: the record's asset or location (the attribute the
    // button's value names) is where the lookup starts, not its limit, so all of the site's are listed.
    public boolean lookupallofsite(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean lookupBean = UIUtil.getCurrentScreen().getDataBean();
        // Example: an event value of "ASSETNUM" removes the asset filter, while the SITEID filter
        // set by initWOAssetPage stays.
        lookupBean.getQBE().setQBE((String) event.getValue(), null);
        lookupBean.reset();
        UIUtil.refreshCurrentScreen();
        return true;
    }

    // Event handler for the WO/Ticket tabs that handles the toggle of the
    // Show MR errors only field.
    public boolean toggleShowMRErrors(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean mrbean;

        mrbean = DataBeanCache.findDataBean("MR");
        // Pending MR changes are saved before the filter changes.
        mrbean.getDataBeanManager().save();
        MobileMboDataBean wpflagBean = WOApp.getWpAllFlags();
        // Without the flags record nothing else happens.
        if (wpflagBean == null)
            return true;

        // The event value is the field's text; "true" in any case turns the filter on.
        String showMRErrorsOnly = (String) event.getValue();
        boolean enablefilter = false;
        if (showMRErrorsOnly != null && showMRErrorsOnly.equalsIgnoreCase("true")) {
            enablefilter = true;
        }
        if (enablefilter) {
            mrbean.setErrorFilter();
            wpflagBean.setValue("SHOWMRERRORSONLY", "1");
        } else {
            mrbean.getQBE().reset();
            mrbean.setInternalQBE("_ERR", null);
            mrbean.reset();
            wpflagBean.setValue("SHOWMRERRORSONLY", "0");
        }
        // Persists the flag, which initmr reads when the MR table opens again.
        wpflagBean.getDataBeanManager().save();

        // The bean is reset again after the flag is saved, so the filtered or unfiltered rows are
        // reloaded, and shown.
        mrbean.reset();
        UIUtil.refreshCurrentScreen();

        return true;
    }

    // Applies the error filter, goes to the page given as the event value and then to the tab
    // named by the control's "targettabid" property.
    public boolean gotoerrorpage(UIEvent event) throws MobileApplicationException {

        AbstractMobileControl creatingObj = (AbstractMobileControl) event.getCreatingObject();
        String tabID = creatingObj.getStringValue("targettabid");
        // woresultsT6 persists the flag so initmr also filters the MR table.
        if (tabID.equals("woresultsT6")) { //this is the MR results tab: set the container page properties accordingly.
            MobileMboDataBean wpflagBean = WOApp.getWpAllFlags();
            wpflagBean.setValue("SHOWMRERRORSONLY", "1");
            wpflagBean.getDataBeanManager().save();
        }

        MobileMboDataBean dataBean = creatingObj.getDataBean();
        // The creating control's bean shows only rows in error.
        dataBean.setErrorFilter();

        UIUtil.gotoPage((String) event.getValue(), (AbstractMobileControl) event.getCreatingObject());

        // After the page change, a gototab event sent down the new screen opens the tab named by
        // the control's targettabid.
        UIEvent tabEvent = new UIEvent(this, "gototab", null, creatingObj.getStringValue("targettabid"));
        UIUtil.getCurrentScreen().sendEventDown(tabEvent);

        return true;
    }

    public boolean initmovetoloclookup(UIEvent event) throws MobileApplicationException {

        // Nothing to prepare; the lookup opens as it is.
        return true;
    }

    // Hides the control on asset/location pages and for tickets.
    public boolean iswobased(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        if (UIUtil.getCurrentScreen().getPageGroup() != null) {
            String pageGroupStr = UIUtil.getCurrentScreen().getPageGroup().getId();
            if (pageGroupStr.equalsIgnoreCase("assetgroup") || pageGroupStr.equalsIgnoreCase("locgroup")) {
                ((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
                return true;
            }
        }
        // Other records leave the control's visibility unchanged; this handler only hides.
        if (dataBean != null
                && (dataBean.getName().equals("ASSET") || dataBean.getName().equals("LOCATIONS")))
            dataBean = ((PageControl) UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
        if (dataBean != null && dataBean.getName().equals("TICKET")) {
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
            return true;
        }
        return true;
    }

    /*
     * Shows the control only for work order, activity, change or release classes.
     */
    public boolean isworkorder(UIEvent event) throws MobileApplicationException {

        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        if (dataBean != null) {

            boolean isVisible = false;
            WOApp app = (WOApp) UIUtil.getApplication();
            // The class is read from CLASS. Example: a record of class CHANGE shows the control
            // and positions the cached WORKORDER bean on it.
            String woclass = app.getInternalValue(dataBean, "WOCLASS", dataBean.getValue("CLASS"));

            if (woclass.equals("WORKORDER") || woclass.equals("ACTIVITY") || woclass.equals("CHANGE")
                    || woclass.equals("RELEASE")) {
                isVisible = true;
                // Positions the cached work order bean on the record while the control is shown.
                setWorklistRecordBean(event, null);
            }
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(isVisible);
        }
        return true;
    }

    /*
     * Shows the control only for the change class; a hidden required input is made optional.
     */
    public boolean ischange(UIEvent event) throws MobileApplicationException {

        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

        if (dataBean != null) {

            boolean isVisible = false;
            WOApp app = (WOApp) UIUtil.getApplication();
            String woclass = app.getInternalValue(dataBean, "WOCLASS", dataBean.getValue("WOCLASS"));

            if (woclass.equals("CHANGE")) {
                isVisible = true;
            }
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(isVisible);

            if (event.getCreatingObject() instanceof InputControl) {
                InputControl field = (InputControl) event.getCreatingObject();
                // A hidden field stops being required, so no value is demanded for it; nothing
                // here sets it required again.
                if (field.isRequired() && !isVisible) {
                    field.setRequired(isVisible);
                }
            }

        }
        return true;
    }

    /*
     * Shows the control only for the change or release classes.
     */
    public boolean ischangeorrelease(UIEvent event) throws MobileApplicationException {

        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

        if (dataBean != null) {
            // On the areas affected list the work order is the parent bean.
            if (dataBean.getName().equalsIgnoreCase("AREASAFFECTED")) {
                dataBean = dataBean.getParentBean();
            }
            boolean isVisible = false;
            WOApp app = (WOApp) UIUtil.getApplication();
            String woclass = app.getInternalValue(dataBean, "WOCLASS", dataBean.getValue("WOCLASS"));

            if (woclass.equals("CHANGE") || woclass.equals("RELEASE")) {
                isVisible = true;
            }
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(isVisible);

        }

        return true;
    }

    /*
     * Shows the control only for the work order or activity classes; a hidden required input is made optional.
     */
    public boolean iswooractivity(UIEvent event) throws MobileApplicationException {

        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

        if (dataBean != null) {

            boolean isVisible = false;
            WOApp app = (WOApp) UIUtil.getApplication();
            String woclass = app.getInternalValue(dataBean, "WOCLASS", dataBean.getValue("WOCLASS"));

            if (woclass.equals("WORKORDER") || woclass.equals("ACTIVITY"))
                isVisible = true;
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(isVisible);
            if (event.getCreatingObject() instanceof InputControl) {
                InputControl field = (InputControl) event.getCreatingObject();
                if (field.isRequired() && !isVisible) {
                    field.setRequired(isVisible);
                }
            }
        }

        return true;
    }

    /*
     * Shows the control only for the release class; a hidden required input is made optional.
     */
    public boolean isrelease(UIEvent event) throws MobileApplicationException {

        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

        if (dataBean != null) {

            boolean isVisible = false;
            WOApp app = (WOApp) UIUtil.getApplication();
            String woclass = app.getInternalValue(dataBean, "WOCLASS", dataBean.getValue("WOCLASS"));

            if (woclass.equals("RELEASE"))
                isVisible = true;
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(isVisible);
            if (event.getCreatingObject() instanceof InputControl) {
                InputControl field = (InputControl) event.getCreatingObject();
                if (field.isRequired() && !isVisible) {
                    field.setRequired(isVisible);
                }
            }
        }
        return true;
    }

    /*
     * Shows the control only for the incident, problem or service request ticket classes.
     */
    public boolean isticket(UIEvent event) throws MobileApplicationException {

        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

        if (dataBean != null) {

            boolean isVisible = false;
            WOApp app = (WOApp) UIUtil.getApplication();
            String tkclass = app.getInternalValue(dataBean, "TKCLASS", dataBean.getValue("CLASS"));

            if (tkclass.equals("INCIDENT") || tkclass.equals("PROBLEM") || tkclass.equals("SR")) {
                isVisible = true;
            }
            // Positions the cached bean for every record, shown or hidden.
            setWorklistRecordBean(event, null);
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(isVisible);
        }

        return true;
    }

    /*
     * Returns a new WORKORDER or TICKET bean positioned on the record related to the given bean.
     * Filtered on "_ID" when the record has a _RECID, otherwise on its number and class.
     */
    public MobileMboDataBean getWorklistRecordBean(UIEvent event, MobileMboDataBean dataBean) throws MobileApplicationException {
        // recIDFilter is true when the record has no _RECID.
        boolean recIDFilter = false;
        String dataBeanName = "";

        if (dataBean == null) {
            dataBean = UIUtil.getCurrentScreen().getDataBean();
        }

        MobileMbo mbo = dataBean.getMobileMbo();
        if (mbo != null) {
            String recId = mbo.getValue("_RECID");
            // A blank _RECID means filtering by number and class; otherwise the record is matched
            // by _ID equal to _RECID.
            if (recId == null || recId.equalsIgnoreCase("")) {
                recIDFilter = true;
            }

            String className = "";
            // WORKORDER and WOCHILDREN keep the class in WOCLASS, every other bean in CLASS.
            if (dataBean.getName().equalsIgnoreCase("WORKORDER") || dataBean.getName().equalsIgnoreCase("WOCHILDREN")) {
                className = dataBean.getValue("WOCLASS");
            } else if (dataBean.getName().equalsIgnoreCase("TICKET")) {
                className = dataBean.getValue("CLASS");
            } else {
                className = dataBean.getValue("CLASS");
            }

            WOApp app = (WOApp) UIUtil.getApplication();
            String woclass = app.getInternalValue(dataBean, "WOCLASS", className);
            String tkclass = app.getInternalValue(dataBean, "TKCLASS", className);

            // Example: a worklist row with CLASS "INCIDENT" maps to no work order class, matches a
            // ticket class and is looked up in a TICKET bean.
            if (woclass.equalsIgnoreCase("WORKORDER") || woclass.equalsIgnoreCase("CHANGE") || woclass.equalsIgnoreCase("ACTIVITY")
                    || woclass.equalsIgnoreCase("RELEASE")) {
                dataBeanName = "WORKORDER";
            } else if (tkclass.equalsIgnoreCase("SR") || tkclass.equalsIgnoreCase("INCIDENT") || tkclass.equalsIgnoreCase("PROBLEM")) {
                dataBeanName = "TICKET";
            }

            MobileMboDataBean corrDataBean = null;
            // A new bean on each call, so positioning it changes nothing other handlers see;
            // setWorklistRecordBean is the cached variant.
            corrDataBean = new MobileMboDataBeanManager(dataBeanName).getDataBean();
            corrDataBean.getQBE().reset();
            corrDataBean.getQBE().setQbeExactMatch(true);
            if (recIDFilter) {
                if (dataBeanName.equalsIgnoreCase("WORKORDER")) {
                    corrDataBean.getQBE().setQBE("WONUM", dataBean.getMobileMbo().getValue("WONUM"));
                    corrDataBean.getQBE().setQBE("WOCLASS", dataBean.getMobileMbo().getValue("WOCLASS"));
                } else if (dataBeanName.equalsIgnoreCase("TICKET")) {
                    corrDataBean.getQBE().setQBE("TICKETID", dataBean.getMobileMbo().getValue("TICKETID"));
                    corrDataBean.getQBE().setQBE("CLASS", dataBean.getMobileMbo().getValue("CLASS"));
                }
            } else {
                corrDataBean.getQBE().setQBE("_ID", recId);
            }

            corrDataBean.reset();
            // Position 0 is the single match the exact filter selects.
            corrDataBean.setCurrentPosition(0);

            return corrDataBean;
        } else {
            // null when the bean has no current record.
            return null;
        }
    }

    /*
     * Positions the cached WORKORDER or TICKET bean on the record related to the given bean.
     * Filtered on "_ID" when the record has a _RECID, otherwise on its number and class.
     */
    public MobileMboDataBean setWorklistRecordBean(UIEvent event, MobileMboDataBean dataBean) throws MobileApplicationException {
        boolean recIDFilter = false;
        String dataBeanName = "";

        if (dataBean == null) {
            dataBean = UIUtil.getCurrentScreen().getDataBean();
        }

        MobileMbo mbo = dataBean.getMobileMbo();
        if (mbo != null) {
            String recId = mbo.getValue("_RECID");
            if (recId == null || recId.equalsIgnoreCase("")) {
                recIDFilter = true;
            }

            String className = "";
            if (dataBean.getName().equalsIgnoreCase("WORKORDER") || dataBean.getName().equalsIgnoreCase("WOCHILDREN")) {
                className = dataBean.getValue("WOCLASS");
            } else if (dataBean.getName().equalsIgnoreCase("TICKET")) {
                className = dataBean.getValue("CLASS");
            } else {
                className = dataBean.getValue("CLASS");
            }

            WOApp app = (WOApp) UIUtil.getApplication();
            String woclass = app.getInternalValue(dataBean, "WOCLASS", className);
            String tkclass = app.getInternalValue(dataBean, "TKCLASS", className);

            if (woclass.equalsIgnoreCase("WORKORDER") || woclass.equalsIgnoreCase("CHANGE") || woclass.equalsIgnoreCase("ACTIVITY")
                    || woclass.equalsIgnoreCase("RELEASE")) {
                dataBeanName = "WORKORDER";
            } else if (tkclass.equalsIgnoreCase("SR") || tkclass.equalsIgnoreCase("INCIDENT") || tkclass.equalsIgnoreCase("PROBLEM")) {
                dataBeanName = "TICKET";
            }

            // The cached bean's QBE is replaced, so every handler using it afterwards sees only
            // this record until someone resets the QBE, as markalldone does.
            MobileMboDataBean corrDataBean = getCachedDataBean(dataBeanName);
            corrDataBean.getQBE().reset();
            corrDataBean.getQBE().setQbeExactMatch(true);
            if (recIDFilter) {
                if (dataBeanName.equalsIgnoreCase("WORKORDER")) {
                    corrDataBean.getQBE().setQBE("WONUM", dataBean.getMobileMbo().getValue("WONUM"));
                    corrDataBean.getQBE().setQBE("WOCLASS", dataBean.getMobileMbo().getValue("WOCLASS"));
                } else if (dataBeanName.equalsIgnoreCase("TICKET")) {
                    corrDataBean.getQBE().setQBE("TICKETID", dataBean.getMobileMbo().getValue("TICKETID"));
                    corrDataBean.getQBE().setQBE("CLASS", dataBean.getMobileMbo().getValue("CLASS"));
                }
            } else {
                corrDataBean.getQBE().setQBE("_ID", recId);
            }

            corrDataBean.reset();
            corrDataBean.setCurrentPosition(0);

            return corrDataBean;
        } else {
            return null;
        }
    }

    /*
     * Launch point to the WorkOrder or Ticket MAIN page.
     */
    public boolean gotoworklistmainpage(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = setWorklistRecordBean(event, null);
        // Shows womain for WORKORDER and ticketmain for every other bean.
        String targetPageID = dataBean.getName();
        String targetScreen = null;

        if (targetPageID.equalsIgnoreCase("WORKORDER")) {
            targetScreen = "womain";
        } else {
            targetScreen = "ticketmain";
        }
        if (targetScreen != null)
            UIUtil.showPage(targetScreen);

        return true;
    }

    /*
     * When the class of the given bean differs from the class shown on the current screen,
     * shows the page and tab mapped for the new class that match the current tab.
     */
    public boolean gotoworklistview(UIEvent event, MobileMboDataBean bean) throws MobileApplicationException {
        // The view switch first positions the cached bean on the target record.
        setWorklistRecordBean(event, bean);

        String curBeanType = UIUtil.getCurrentScreen().getDataBean().getName();
        String oldClass = null;
        if (curBeanType.equalsIgnoreCase("WORKORDER")) {
            oldClass = UIUtil.getCurrentScreen().getDataBean().getValue("WOCLASS");
        } else if (curBeanType.equalsIgnoreCase("TICKET")) {
            oldClass = UIUtil.getCurrentScreen().getDataBean().getValue("CLASS");
        }

        // On a child screen the class comes from the parent record.
        if (oldClass == null && UIUtil.getCurrentScreen().getDataBean().getParentBean() != null) {
            String parentBeanType = UIUtil.getCurrentScreen().getDataBean().getParentBean().getName();
            if (parentBeanType.equalsIgnoreCase("WORKORDER")) {
                oldClass = UIUtil.getCurrentScreen().getDataBean().getParentBean().getValue("WOCLASS");
            } else if (parentBeanType.equalsIgnoreCase("TICKET")) {
                oldClass = UIUtil.getCurrentScreen().getDataBean().getParentBean().getValue("CLASS");
            }
        }

        String className = "";
        if (bean.getName().equalsIgnoreCase("WORKORDER")) {
            className = bean.getValue("WOCLASS");
        } else if (bean.getName().equalsIgnoreCase("TICKET")) {
            className = bean.getValue("CLASS");
        } else {
            className = bean.getValue("CLASS");
        }

        // Only a class change navigates; the same class, compared without case, or no class found
        // returns at once.
        if (oldClass != null && !oldClass.equalsIgnoreCase(className)) {
            String targetPageID = null;
            String targetScreen = UIUtil.getCurrentScreen().getId();
            String targetFullPageInfo = null;

            String oldTabID = null;
            TabGroupControl currentTabGroup = UIUtil.getTabGroup(UIUtil.getCurrentScreen());
            if (currentTabGroup != null) {
                oldTabID = currentTabGroup.getCurrentTab().getId();
            }

            // The lookup value is the lower-cased screen id, followed by ^ and the tab id when a
            // tab group exists.
            targetFullPageInfo = targetScreen.toLowerCase();
            if (oldTabID != null)
                targetFullPageInfo += "^" + oldTabID;

            Hashtable htPT = WOApp.getHtPageTabMap();

            Enumeration enumeration = htPT.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();

                // Map keys are class^tab and values page^tab; the first key whose value equals the
                // current page and tab wins, in Hashtable order. Example: with "workorder^plans"
                // mapping to "womain^t3" and the user on womain tab t3, a move to class CHANGE
                // looks up "change^plans", else "change^main".
                if (!((String) htPT.get(key)).equalsIgnoreCase(targetFullPageInfo))
                    continue;
                StringTokenizer tokenizer = new StringTokenizer(key, "^", false);

                // the key's second token is the tab; look up the same tab for the new class, else its main entry
                tokenizer.nextToken();
                String tabId = tokenizer.nextToken();
                if (htPT.containsKey(className.toLowerCase() + "^" + tabId)) {
                    targetPageID = (String) htPT.get(className.toLowerCase() + "^" + tabId);
                } else {
                    targetPageID = (String) htPT.get(className.toLowerCase() + "^" + "main");
                }
                break;
            }
            String destPageName = null;
            String destTabName = null;
            if (targetPageID != null) {
                // The target value splits into a page and an optional tab.
                StringTokenizer tokenizer = new StringTokenizer(targetPageID, "^", false);
                if (tokenizer.hasMoreElements()) {
                    destPageName = tokenizer.nextToken();
                    if (tokenizer.hasMoreElements()) {
                        destTabName = tokenizer.nextToken();
                    }
                } else {
                    destPageName = targetPageID;
                }
            }
            if (destPageName != null) {
                UIUtil.showPage(destPageName);
                if (destTabName != null) {
                    // The tab is chosen by sending a gototab event down the new screen.
                    UIEvent tabEvent = new UIEvent(this, "gototab", null, destTabName);
                    UIUtil.getCurrentScreen().sendEventDown(tabEvent);
                }
            }
        } else
            return true;

        return true;
    }

	public boolean showMainPage(UIEvent re, String category)
			throws MobileApplicationException
	{
		Object oShowPage = null;
		String strShowTab = null;
		Hashtable ht = WOApp.getHtPageTabMap();
		// Example: category "SR" looks up "sr^main"; a value "pageA^tab1" shows pageA and then
		// tab1, while "pageA" alone shows only the page. Without such a key nothing is shown.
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
			if (oShowPage != null)
			{
				UIUtil.showPage((String) oShowPage);
				// if a specific tab was specified, show that when the page is
				// shown
				if (strShowTab != null)
				{
					UIEvent uiEvent = new UIEvent(this, "gototab", null,
							strShowTab);
					UIUtil.getCurrentScreen().sendEventDown(uiEvent);
				}
			}
		}
		return true;
	}

	public static MobileMboDataBean getCachedDataBean(String dbname)
			throws MobileApplicationException
	{
		// The first call for a name creates and caches the bean; every later call gets the same
		// instance, so QBE and position changes are shared.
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
		// beans other than WORKLIST take the default handling alone
		if (!((AbstractMobileControl) re.getCreatingObject()).getDataBean()
				.getName().equalsIgnoreCase("WORKLIST"))
		{
			// Beans other than WORKLIST are handled entirely by the base class.
			return super.deletenew(re);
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
				// The cached WORKLIST bean goes to setWorklistRecordBean on the app's event
				// handler, which positions the cached WORKORDER or TICKET bean on the row's
				// record.
				MobileMboDataBean wl = DataBeanCache.findDataBean("WORKLIST");
				MobileMboDataBean wlRec = ((MobileWOAppEventHandler) UIUtil.getAppEventHandler()).setWorklistRecordBean(null, wl);
				if (wlRec != null)
				{
					// The record itself is deleted and saved, not only the worklist row.
					wlRec.delete();
					wlRec.getDataBeanManager().save();
				}
				// The work list is rebuilt, then the control's bean reloads so the deleted row is
				// gone.
				getApp().buildWorkList();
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
		// beans other than WORKLIST take the default handling alone
		if (!((AbstractMobileControl) re.getCreatingObject()).getDataBean()
				.getName().equalsIgnoreCase("WORKLIST"))
		{
			return super.undochanges(re);
		}

		// a response of "-1" falls back to the default handling
		if (re.getMsgResponse().equals("-1"))
			return super.undochanges(re);

		if (re.getMsgResponse().equals("1"))
		{
			// null makes the current screen's worklist bean pick the record; its changes are
			// undone in the cached record bean.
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
			// The base handling runs first for other beans, and the worklist record handling below
			// runs for every bean.
			super.submit(re);
		}
		if (re.getCreatingObject() instanceof AbstractMobileControl)
		{
			MobileMboDataBean wl = setWorklistRecordBean(re, null);
			if (wl != null)
			{
				String wonum = wl.getValue("WONUM");
				// Parent submit applies to a record with a WOCLASS value and a blank PARENT.
				boolean parentSubmit = (!wl.getMobileMbo().isNull("WOCLASS") && wl.getValue("PARENT").equals("")) ? true : false;
				// done() submits the record itself first.
				wl.done();
				if (parentSubmit)
				{
					// save the current QBE so it can be restored afterwards
					MobileMboQBE qbe = new MobileMboQBE();
					MobileMboQBE wlQBE = wl.getQBE();
					// Copies the current QBE attributes and exact-match flag so the filter can be
					// restored once the children are handled.
					for (Enumeration eSaveQBE = wlQBE.getQBEAttributes(); eSaveQBE.hasMoreElements();)
					{
						String attr = (String) eSaveQBE.nextElement();
						qbe.setQBE(attr, wlQBE.getQBE(attr));
					}
					qbe.setQbeExactMatch(wlQBE.isQbeExactMatch());
					wlQBE.reset();
					wlQBE.setQBE("PARENT", wonum);
					// only children that are neither done nor in error
					wlQBE.setQBE("_DONE", "0");
					// Only children that are neither done nor in error are loaded.
					wlQBE.setQBE("_ERR", "0");
					// Example: work order 1001 with three open children loads three rows, and
					// done() is called three times, once per row counted before the loop.
					wl.reset();
					// submit the children of the parent as well
					for (int i = wl.count(); i > 0; --i)
						wl.done();
					wlQBE = wl.getQBE();
					// Restores the saved filter and reloads so the bean shows what it showed
					// before.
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
				// giveup runs on the cached record bean, not on the worklist row.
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
			// The ticket is inserted into the cached TICKET bean that the e-signature check ran
			// against, then the SR main page is shown.
			insertticket(re, "SR");
			return showMainPage(re, "SR");
		}
		else
		{
			// A failed e-signature marks the event errored and inserts nothing.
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
			// The work order goes into the cached WORKORDER bean checked above; the class passed
			// to insertworkorder is only the fallback of the WOCLASS default.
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
		if (m != null && !m.getName().equals("TICKET"))
			m = DataBeanCache.findDataBean("TICKET");
		// Always shown when a ticket is found; other screens leave it unchanged.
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
		// The page depends on the cached ticket's internal class: SR, INCIDENT and PROBLEM each
		// have their own change-status page.
		String sClass = ((WOApp) UIUtil.getApplication()).getInternalValue(m,
				"TKCLASS", m.getValue("CLASS"));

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
		// From another screen the cached WOACTIVITY bean is used.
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
					|| thestatus.equals("CAN"))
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
			// One time value keeps the status, report and change dates equal.
			Date newDate = m.getCurrentTime(); // Use a consistent screen date
			// get a new workorder number
			String sNewWO = AutoKeyGenerator.generateKey("WOACTIVITY");
			// Numbers come from the WOACTIVITY key generator.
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
			m.getMobileMbo().setReadOnly("MEASUREMENTVALUE", true);
			m.getMobileMbo().setReadOnly("MEASUREDATE", true);
		}
		// Refreshes even when the screen is not an activity list.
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
		// Only new activities can be deleted.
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
		// Hidden while the row is new or modified.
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
		// The activity's WORKORDERID is the download key.
		return downloadAdHocRecord(re, m, m.getMobileMbo().getValue(
				"WORKORDERID"));
	}

	public boolean gotowo(UIEvent re) throws MobileApplicationException
	{
		MobileMboDataBean mdb = ((AbstractMobileControl) re
				.getCreatingObject()).getDataBean();
		if (mdb == null)
			return true;

		// Looks for a local copy by WONUM and SITEID in a bean of its own.
		MobileMboDataBean wos = (new MobileMboDataBeanManager("WORKORDER")).getDataBean();
		wos.getQBE().reset();
		wos.getQBE().setQbeExactMatch(true);
		wos.getQBE().setQBE("WONUM", mdb.getValue("WONUM"));
		wos.getQBE().setQBE("SITEID", mdb.getValue("SITEID"));
		wos.reset();
		// Only a local copy is opened; otherwise nothing happens.
		if (wos.getMobileMbo(0) != null)
		{
			gotoworklistview(re, wos);
			// Rebuilding the cache after the switch makes the beans under the shown record load
			// again.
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
		// once the record is shown, the relation's page (and its current row) is gone
		return downloadAdHocRecord(re, m, m.getMobileMbo() == null ? "" : m.getMobileMbo().getValue(
				"RELATEDRECKEYID"));
	}

	/**
	 * Goes to the related record; records from WORELTICKETS and TKRELTICKETS
	 * are looked up as tickets, all others as work orders.
	 */
	public boolean gotorelrec(UIEvent re) throws MobileApplicationException
	{
		MobileMboDataBean mdb = ((AbstractMobileControl) re
				.getCreatingObject()).getDataBean();
		if (mdb == null)
			return true;

		// Related tickets come from WORELTICKETS or TKRELTICKETS; all other relations point at
		// work orders.
		String beanName = "WORKORDER";
		// determine if the related record is a ticket class
		if (mdb.getName().equalsIgnoreCase("WORELTICKETS")
				|| mdb.getName().equalsIgnoreCase("TKRELTICKETS"))
			beanName = "TICKET";
		MobileMboDataBean wos = (new MobileMboDataBeanManager(beanName)).getDataBean();
		wos.getQBE().reset();
		wos.getQBE().setQbeExactMatch(true);
		// RELATEDRECKEYID holds the related record's _ID.
		wos.getQBE().setQBE("_ID", mdb.getMobileMbo().getValue("RELATEDRECKEYID"));
		wos.reset();
		if (wos.getMobileMbo(0) != null)
		{
			// gotoworklistview switches page and tab on a class change; showMainPage then opens
			// the class's main page in any case.
			gotoworklistview(re, wos);
			// the related record's page shows a relation, not a record: the record's main page is gone to
			showMainPage(re, wos.getValue(beanName.equals("TICKET") ? "CLASS" : "WOCLASS"));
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
		// Asset and location ticket lists look up TICKETID and CLASS, work order lists WONUM and
		// SITEID; any other bean leaves wos null and the control shown.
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
		String beanName = "WORKORDER";
		boolean gotorel = false;
		// determine if the related record is a ticket class
		if (mdb.getName().equalsIgnoreCase("WORELTICKETS")
				|| mdb.getName().equalsIgnoreCase("TKRELTICKETS"))
			beanName = "TICKET";
		MobileMboDataBean wos = (new MobileMboDataBeanManager(beanName)).getDataBean();
		wos.getQBE().reset();
		wos.getQBE().setQbeExactMatch(true);
		wos.getQBE().setQBE("_ID", mdb.getMobileMbo().getValue("RELATEDRECKEYID"));
		wos.reset();
		// A local copy selects the go-to states, otherwise the ad hoc download states.
		if (wos.getMobileMbo(0) != null)
			gotorel = true;
		((AbstractMobileControl) re.getCreatingObject()).setVisibility(true);
		StateControl ss = (StateControl) re.getCreatingObject();
		if (gotorel)
		{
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

    /**
     * Relates the work orders ticked on the lookup to the record that opened it, in both
     * directions, after an e-signature check for RELATEREC.
     */
    public boolean selectrelwovalues(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();
        MobileMboDataBean originBean = ((PageControl) UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
        String relationBeanName = "WORELWOS";
        if (originBean.getName().equalsIgnoreCase("TICKET"))
            relationBeanName = "TKRELWOS";
        // WORELWOS for a work order origin, TKRELWOS for a ticket.
        MobileMboDataBean relatedWos = originBean.getDataBean(relationBeanName);

        //Check for E-Signature
        if (UIUtil.checkESignature(event, originBean, "RELATEREC")) {
            int count = currentBean.count();
            for (int j = 0; j < count; j++) {
                // The first pass checks every ticked row; any failure shows a message and returns
                // before anything is added, leaving the screen open.
                if (currentBean.getMobileMbo(j).isSelected()) {

                    //if parent wo is selected then error
                    if (originBean.getName().equalsIgnoreCase("WORKORDER")) {
                        // A work order cannot be related to itself: number, class, org and site
                        // all equal, compared without case.
                        if ((originBean.getValue("WONUM").equalsIgnoreCase(currentBean.getMobileMbo(j).getValue("WONUM")))
                                && (originBean.getValue("WOCLASS").equalsIgnoreCase(currentBean.getMobileMbo(j).getValue("WOCLASS")))
                                && (originBean.getValue("ORGID").equalsIgnoreCase(currentBean.getMobileMbo(j).getValue("ORGID")))
                                && (originBean.getValue("SITEID").equalsIgnoreCase(currentBean.getMobileMbo(j).getValue("SITEID")))) {
                            UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("NoOwnParent", new Object[]{originBean.getValue("WONUM")}));
                            return true;
                        }
                    }

                    //check for duplicates
                    int relatedCount = relatedWos.count();
                    for (int i = 0; i < relatedCount; i++) {
                        // A row already related through the same four values stops the whole
                        // selection.
                        if (currentBean.getMobileMbo(j).getValue("WONUM").equalsIgnoreCase(relatedWos.getMobileMbo(i).getValue("RELATEDRECWONUM"))
                                && (currentBean.getMobileMbo(j).getValue("WOCLASS").equalsIgnoreCase(relatedWos.getMobileMbo(i).getValue("RELATEDRECWOCLASS")))
                                && (currentBean.getMobileMbo(j).getValue("ORGID").equalsIgnoreCase(relatedWos.getMobileMbo(i).getValue("RELATEDRECORGID")))
                                && (currentBean.getMobileMbo(j).getValue("SITEID").equalsIgnoreCase(relatedWos.getMobileMbo(i).getValue("RELATEDRECSITEID")))) {
                            UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("woalreadyrelated", new Object[]{currentBean.getMobileMbo(j).getValue("WONUM")}));
                            return true;
                        }
                    }
                }
            }
            //ok add the relationship
            int rowCount = currentBean.count();
            for (int i = 0; i < rowCount; i++) {
                if (currentBean.getMobileMbo(i).isSelected()) {
                    String relatedrecord = currentBean.getMobileMbo(i).getValue("_ID");
                    // Online rows carry the server key in WORKORDERID; offline rows use their
                    // local _ID.
                    if (currentBean.isOnline())
                        relatedrecord = currentBean.getMobileMbo(i).getValue("WORKORDERID");

                    //Relationship added for the originBean
                    if (originBean.getName().equalsIgnoreCase("WORKORDER"))
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToWO(originBean.getMobileMbo().getValue("_ID"), originBean.getValue("WONUM"), originBean.getValue(
                                                                                                                                                                        "ORGID"),
                                                                            originBean.getValue("SITEID"), originBean.getValue("WOCLASS"), relatedrecord, "WORKORDER",
                                                                            "", currentBean.getMobileMbo(i).getValue("WONUM"), currentBean.getMobileMbo(i).getValue("ORGID"),
                                                                            currentBean.getMobileMbo(i).getValue("SITEID"), currentBean.getMobileMbo(i).getValue("WOCLASS"));
                    else
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToTK(originBean.getMobileMbo().getValue("_ID"), originBean.getValue("TICKETID"), originBean.getValue(
                                                                                                                                                                            "ORGID"),
                                                                            originBean.getValue("SITEID"), originBean.getValue("CLASS"), relatedrecord, "WORKORDER",
                                                                            "", currentBean.getMobileMbo(i).getValue("WONUM"), currentBean.getMobileMbo(i).getValue("ORGID"),
                                                                            currentBean.getMobileMbo(i).getValue("SITEID"), currentBean.getMobileMbo(i).getValue("WOCLASS"));
                    //Relationship added for the related bean
                    String wokey = "_ID";
                    // The reverse record, on the related work order, uses the same key choice and
                    // names the origin as WORKORDER or TICKET.
                    if (currentBean.isOnline())
                        wokey = "WORKORDERID";
                    if (originBean.getName().equalsIgnoreCase("WORKORDER")) {
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToWO(currentBean.getMobileMbo(i).getValue(wokey), currentBean.getMobileMbo(i).getValue("WONUM"), currentBean.getMobileMbo(
                                                                                                                                                                                                 i).getValue("ORGID"),
                                                                            currentBean.getMobileMbo(i).getValue("SITEID"), currentBean.getMobileMbo(i).getValue("WOCLASS"), originBean.getMobileMbo().getValue("_ID"),
                                                                            "WORKORDER", "", originBean.getValue("WONUM"), originBean.getValue("ORGID"), originBean.getValue("SITEID"),
                                                                            originBean.getValue("WOCLASS"));
                    } else {
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToWO(currentBean.getMobileMbo(i).getValue(wokey), currentBean.getMobileMbo(i).getValue("WONUM"), currentBean.getMobileMbo(
                                                                                                                                                                                                 i).getValue("ORGID"),
                                                                            currentBean.getMobileMbo(i).getValue("SITEID"), currentBean.getMobileMbo(i).getValue("WOCLASS"), originBean.getMobileMbo().getValue("_ID"),
                                                                            "TICKET", "", originBean.getValue("TICKETID"), originBean.getValue("ORGID"), originBean.getValue("SITEID"),
                                                                            originBean.getValue("CLASS"));
                    }
                }
            }
            // _MODIFIED "1" marks the origin so the save stores it with its new relations.
            originBean.setValue("_MODIFIED", "1");
            originBean.getDataBeanManager().save();
            // true closes the lookup screen.
            UIUtil.getApplication().removeCurrentScreen(true);
        } else {
            event.setEventErrored();
        }
        return true;
    }

    public boolean selectreltkvalues(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();
        MobileMboDataBean originBean = ((PageControl) UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
        // WORELTICKETS or TKRELTICKETS, chosen by origin type.
        String relationBeanName = "WORELTICKETS";
        if (originBean.getName().equalsIgnoreCase("TICKET"))
            relationBeanName = "TKRELTICKETS";
        MobileMboDataBean relatedTks = originBean.getDataBean(relationBeanName);

        //Check for E-Signature
        if (UIUtil.checkESignature(event, originBean, "RELATEREC")) {
            int count = currentBean.count();
            for (int j = 0; j < count; j++) {
                if (currentBean.getMobileMbo(j).isSelected()) {
                    if (originBean.getName().equalsIgnoreCase("TICKET")) {
                        if ((originBean.getValue("TICKETID").equalsIgnoreCase(currentBean.getMobileMbo(j).getValue("TICKETID")))
                                && (originBean.getValue("CLASS").equalsIgnoreCase(currentBean.getMobileMbo(j).getValue("CLASS")))
                                && (originBean.getValue("ORGID").equalsIgnoreCase(currentBean.getMobileMbo(j).getValue("ORGID")))
                                && (originBean.getValue("SITEID").equalsIgnoreCase(currentBean.getMobileMbo(j).getValue("SITEID")))) {
                            UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("NoOwnParent", new Object[]{originBean.getValue("TICKETID")}));
                            return true;
                        }
                    }
                    //check for duplicates
                    int relatedCount = relatedTks.count();
                    for (int i = 0; i < relatedCount; i++) {
                        // Ticket duplicates compare RELATEDRECKEY and RELATEDRECCLASS with
                        // TICKETID and CLASS, plus org and site.
                        if (currentBean.getMobileMbo(j).getValue("TICKETID").equalsIgnoreCase(relatedTks.getMobileMbo(i).getValue("RELATEDRECKEY"))
                                && (currentBean.getMobileMbo(j).getValue("CLASS").equalsIgnoreCase(relatedTks.getMobileMbo(i).getValue("RELATEDRECCLASS")))
                                && (currentBean.getMobileMbo(j).getValue("ORGID").equalsIgnoreCase(relatedTks.getMobileMbo(i).getValue("RELATEDRECORGID")))
                                && (currentBean.getMobileMbo(j).getValue("SITEID").equalsIgnoreCase(relatedTks.getMobileMbo(i).getValue("RELATEDRECSITEID")))) {
                            UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("tkalreadyrelated", new Object[]{currentBean.getMobileMbo(j).getValue("TICKETID")}));
                            return true;
                        }
                    }
                }
            }
            //ok add the relationship
            int rowCount = currentBean.count();
            for (int i = 0; i < rowCount; i++) {
                if (currentBean.getMobileMbo(i).isSelected()) {
                    String relatedrecord = currentBean.getMobileMbo(i).getValue("_ID");
                    // Online rows carry the server key in TICKETUID.
                    if (currentBean.isOnline())
                        relatedrecord = currentBean.getMobileMbo(i).getValue("TICKETUID");
                    //Relationship added for the originBean
                    if (originBean.getName().equalsIgnoreCase("WORKORDER"))
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToWO(originBean.getMobileMbo().getValue("_ID"), originBean.getValue("WONUM"), originBean.getValue(
                                                                                                                                                                        "ORGID"),
                                                                            originBean.getValue("SITEID"), originBean.getValue("WOCLASS"), relatedrecord, "TICKET",
                                                                            "", currentBean.getMobileMbo(i).getValue("TICKETID"), currentBean.getMobileMbo(i).getValue("ORGID"),
                                                                            currentBean.getMobileMbo(i).getValue("SITEID"), currentBean.getMobileMbo(i).getValue("CLASS"));
                    else
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToTK(originBean.getMobileMbo().getValue("_ID"), originBean.getValue("TICKETID"), originBean.getValue(
                                                                                                                                                                                "ORGID"),
                                                                            originBean.getValue("SITEID"), originBean.getValue("CLASS"), relatedrecord, "TICKET",
                                                                            "", currentBean.getMobileMbo(i).getValue("TICKETID"), currentBean.getMobileMbo(i).getValue("ORGID"),
                                                                            currentBean.getMobileMbo(i).getValue("SITEID"), currentBean.getMobileMbo(i).getValue("CLASS"));
                    //Relationship added for the related bean
                    String wokey = "_ID";
                    if (currentBean.isOnline())
                        wokey = "TICKETUID";
                    if (originBean.getName().equalsIgnoreCase("WORKORDER")) {
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToTK(currentBean.getMobileMbo(i).getValue(wokey), currentBean.getMobileMbo(i).getValue("TICKETID"), currentBean.getMobileMbo(
                                                                                                                                                                                             i).getValue("ORGID"),
                                                                            currentBean.getMobileMbo(i).getValue("SITEID"), currentBean.getMobileMbo(i).getValue("CLASS"), originBean.getMobileMbo().getValue("_ID"),
                                                                            "WORKORDER", "", originBean.getValue("WONUM"), originBean.getValue("ORGID"), originBean.getValue("SITEID"),
                                                                            originBean.getValue("WOCLASS"));
                    } else {
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToTK(currentBean.getMobileMbo(i).getValue(wokey), currentBean.getMobileMbo(i).getValue("TICKETID"), currentBean.getMobileMbo(
                                                                                                                                                                                             i).getValue("ORGID"),
                                                                            currentBean.getMobileMbo(i).getValue("SITEID"), currentBean.getMobileMbo(i).getValue("CLASS"), originBean.getMobileMbo().getValue("_ID"),
                                                                            "TICKET", "", originBean.getValue("TICKETID"), originBean.getValue("ORGID"), originBean.getValue("SITEID"),
                                                                            originBean.getValue("CLASS"));
                    }
                }
            }
            originBean.setValue("_MODIFIED", "1");
            originBean.getDataBeanManager().save();
            UIUtil.getApplication().removeCurrentScreen(true);
        } else {
            event.setEventErrored();
        }
        return true;
    }

    public boolean candeleterelatedrecord(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();

        boolean enable = false;

        if (currentBean.getMobileMbo() != null) {
            // The parent bean is the record whose relations are listed.
            MobileMboDataBean parentBean = currentBean.getParentBean();

            if (currentBean.getMobileMbo().isNew())//show delete relationship button for userinitiated new relationship
                enable = true;
            // These two checks must stay after the isNew test so they can override it. They use
            // equals, so unlike the selection checks they are case-sensitive. The first covers
            // work order relations and the second covers ticket relations; a record with no
            // original record has none to keep (the attributes a relation lacks read as blank).
            boolean hasorig = !parentBean.getValue("ORIGRECORDID").equals("");
            if (hasorig && parentBean.getValue("ORIGRECORDID").equals(currentBean.getMobileMbo().getValue("RELATEDRECWONUM"))
                    && parentBean.getValue("ORIGRECORDCLASS").equals(currentBean.getMobileMbo().getValue("RELATEDRECWOCLASS")))
                enable = false;
            if (hasorig && parentBean.getValue("ORIGRECORDID").equals(currentBean.getMobileMbo().getValue("RELATEDRECKEY"))
                    && parentBean.getValue("ORIGRECORDCLASS").equals(currentBean.getMobileMbo().getValue("RELATEDRECCLASS")))
                enable = false;
        }

        ((AbstractMobileControl) event.getCreatingObject()).setVisibility(enable);
        return true;
    }

    public boolean deleterelatedrecord(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();
        if (currentBean != null && currentBean.getMobileMbo().isNew()) {
            MobileMbo thisrecord = currentBean.getMobileMbo();

            boolean bothsideblank = false;
            // WORELWOS and WORELTICKETS rows belong to a work order; others belong to a ticket.
            if (thisrecord.getName().equalsIgnoreCase("WORELWOS") || thisrecord.getName().equalsIgnoreCase("WORELTICKETS"))
                bothsideblank = true;

            boolean relatedrecwoispresent = false;
            // A filled RELATEDRECWOCLASS means the related record is a work order.
            if (!thisrecord.getValue("RELATEDRECWOCLASS").equalsIgnoreCase(""))
                relatedrecwoispresent = true;

            String relationbeanname = "";
            // The opposite row's bean: work order to work order WORELWOS, work order to ticket
            // TKRELWOS, ticket to work order WORELTICKETS, ticket to ticket TKRELTICKETS.
            if (bothsideblank) {
                if (relatedrecwoispresent) {
                    relationbeanname = "WORELWOS";
                } else {
                    relationbeanname = "TKRELWOS";
                }
            } else {
                if (relatedrecwoispresent) {
                    relationbeanname = "WORELTICKETS";
                } else {
                    relationbeanname = "TKRELTICKETS";
                }
            }
            MobileMboDataBeanManager relationbeanmanager = new MobileMboDataBeanManager(relationbeanname);

            MobileMboDataBean relationbean = relationbeanmanager.getDataBean();
            //Look for the Opposite Mbo of the Relation

            relationbean.getQBE().reset();
            relationbean.getQBE().setQbeExactMatch(true);
            // The query uses exact matching on the related record's own key, class, org and site.
            // For a work order these come from RELATEDRECWONUM and RELATEDRECWOCLASS, and for a
            // ticket from RELATEDRECKEY and RELATEDRECCLASS. The opposite row also points back to
            // this row's record.
            if (relatedrecwoispresent) {
                relationbean.getQBE().setQBE("RECORDKEY", thisrecord.getValue("RELATEDRECWONUM"));
                relationbean.getQBE().setQBE("CLASS", thisrecord.getValue("RELATEDRECWOCLASS"));
                relationbean.getQBE().setQBE("ORGID", thisrecord.getValue("RELATEDRECORGID"));
                relationbean.getQBE().setQBE("SITEID", thisrecord.getValue("RELATEDRECSITEID"));
            } else {
                relationbean.getQBE().setQBE("RECORDKEY", thisrecord.getValue("RELATEDRECKEY"));
                relationbean.getQBE().setQBE("CLASS", thisrecord.getValue("RELATEDRECCLASS"));
                relationbean.getQBE().setQBE("ORGID", thisrecord.getValue("RELATEDRECORGID"));
                relationbean.getQBE().setQBE("SITEID", thisrecord.getValue("RELATEDRECSITEID"));
            }
            // Example: a new WORELWOS row of work order 1001, class WORKORDER, pointing at 1002
            // queries WORELWOS for RECORDKEY 1002 with RELATEDRECWONUM 1001 and RELATEDRECWOCLASS
            // WORKORDER.
            relationbean.getQBE().setQBE(bothsideblank ? "RELATEDRECWONUM" : "RELATEDRECKEY", thisrecord.getValue("RECORDKEY"));
            relationbean.getQBE().setQBE(bothsideblank ? "RELATEDRECWOCLASS" : "RELATEDRECCLASS", thisrecord.getValue("CLASS"));
            relationbean.reset();
            // Only the first match is deleted; with none, only this row goes.
            if (relationbean.getMobileMbo(0) != null) {
                relationbean.getMobileMbo(0).delete();
                relationbean.getDataBeanManager().save();
            }

            // This row is deleted, saved and the bean reloaded before the page closes.
            currentBean.delete();
            currentBean.getDataBeanManager().save();
            currentBean.reset();
            UIUtil.closePage();
        }
        return true;
    }

    public boolean canAddRelatedRecord(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();

        if (currentBean != null) {
            boolean enabled = true;
            // Hidden while there is no record or it is new.
            if (currentBean.getMobileMbo() == null || currentBean.getMobileMbo().isNew()) {
                enabled = false;
            }
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(enabled);
        }
        return true;
    }

    public boolean candeleterelatedasset(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();

        if (currentBean != null) {
            boolean enable = false;

            if (currentBean.getMobileMbo() == null || currentBean.getMobileMbo().isNew())
                enable = true;
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(enable);
        }
        return true;
    }

    public boolean deleterelatedasset(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();

        if (currentBean != null) {
            // candeleterelatedasset shows this button only for new rows.
            currentBean.delete();
            currentBean.getDataBeanManager().save();
            UIUtil.closePage();
        }
        return true;
    }

    /**
     * Downloads one record on request, in steps. The first call asks for confirmation; after "1"
     * it starts a worker thread and is called again per thread status, downloading inside the
     * thread and then copying the record into the work list and showing its main page. mbokey is
     * the record key the caller passes.
     */
    public boolean downloadAdHocRecord(UIEvent event, MobileMboDataBean dataBean, String mbokey) throws MobileApplicationException {

        // no answer yet: ask the user to confirm the download
        if (event.getMsgResponse().equals("-1")) {
            UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("adhocdownload", null));
            return true;
        } else if (event.getMsgResponse().equals("1")) {

            switch (event.getThreadStatus()) {
            case -1:
                // start the download in a worker thread
                UIUtil.startWorkerThread(this, event);
                break;

            case 0:
                UIUtil.refreshCurrentScreen();
                break;

            case 1:
                // download the record in the worker thread
                if (dataBean.getMobileMbo() == null)
                    return true;

                String entityname = "WORKORDER";
                // Ticket relations, ticket lists and the TICKET bean download as TICKET;
                // everything else as WORKORDER.
                if ((dataBean.getName().equalsIgnoreCase("WORELTICKETS")) || (dataBean.getName().equalsIgnoreCase("TKRELTICKETS")) ||
                    (dataBean.getName().equalsIgnoreCase("ASSET_TICKETS")) || (dataBean.getName().equalsIgnoreCase("LOC_TICKETS")) ||
                    (dataBean.getName().equalsIgnoreCase("TICKET")))
                    entityname = "TICKET";

                // The event's progress observer reports the download's progress.
                UIUtil.getApplication().downloadAdHocMobileMbo(event.getProgressObserver(), entityname, "", mbokey);

                break;

            case 2:
                // download finished: add the record to the worklist and show it
                if (dataBean.getMobileMbo() == null)
                    return true;

                entityname = "WORKORDER";
                if ((dataBean.getName().equalsIgnoreCase("WORELTICKETS")) || (dataBean.getName().equalsIgnoreCase("TKRELTICKETS")) ||
                    (dataBean.getName().equalsIgnoreCase("ASSET_TICKETS")) || (dataBean.getName().equalsIgnoreCase("LOC_TICKETS")) ||
                    (dataBean.getName().equalsIgnoreCase("TICKET")))
                    entityname = "TICKET";

                // The downloaded record is found again locally by _ID equal to mbokey.
                MobileMboDataBeanManager mbodatabeanmgr = new MobileMboDataBeanManager(entityname);
                MobileMboDataBean mbodatabeanofdownloadedrecord = mbodatabeanmgr.getDataBean();
                mbodatabeanofdownloadedrecord.getQBE().reset();
                mbodatabeanofdownloadedrecord.getQBE().setQbeExactMatch(true);
                mbodatabeanofdownloadedrecord.getQBE().setQBE("_ID", mbokey);
                mbodatabeanofdownloadedrecord.reset();
                MobileMbo downloadedRecord = mbodatabeanofdownloadedrecord.getMobileMbo(0);

                if (downloadedRecord != null) {
                    MobileMboDataBean worklistbean = getCachedDataBean("WORKLIST");
                    ((WOApp) UIUtil.getApplication()).copyMboToWorkList(worklistbean, mbodatabeanofdownloadedrecord, downloadedRecord);
                    // Copied into the cached WORKLIST bean and saved, so the list shows it.
                    worklistbean.getDataBeanManager().save();

                    // Then the cached record bean is positioned on it and the main page of its
                    // type shown.
                    setWorklistRecordBean(event, mbodatabeanofdownloadedrecord);
                    String navpage = "womain";
                    if (entityname.equalsIgnoreCase("TICKET"))
                        navpage = "ticketmain";
                    UIUtil.showPage(navpage);
                    // as after going to a record: the beans under the one shown are taken again
                    DataBeanCache.rebuild();
                }
                break;

            case 3:
                // the worker thread failed
                UIUtil.refreshCurrentScreen();
                UIUtil.showExceptionMessage(event.getException(), null, 0);
                break;

            }
        }
        return true;

    }

	/**
	 * This method is called when the initialize pproject pop up set all the classes that exist in the Worklist
	 * table and insert them to the Lov table
	 */
	public boolean initAllClasses(UIEvent evt) throws MobileApplicationException 
	{
		//Get the validate table  from the dropdown
		PageControl linePage = (PageControl)evt.getCreatingObject();
		// The page's bean is the LOV table being filled.
		MobileMboDataBean mainDataBean = linePage.getDataBean();
		if(mainDataBean != null){
			//If the lov table exist, delete all the LOVs It is just to make sure, all the LOVs are deleted. 
			//Something may have gone wrong, that's why the table has not been cleaned so cleaning here
			mainDataBean.reset();
			int count = mainDataBean.count();
			// Removes every row locally and saves before refilling.
			for(int k = 0; k < count; k++)
			{
				mainDataBean.deleteLocal(k);
			}
			//Save the bean
			mainDataBean.getDataBeanManager().save();

			//Add all the worklist classes
			Hashtable h = new Hashtable();
			MobileMboDataBeanManager mgr = new MobileMboDataBeanManager("WORKLIST");
			MobileMboDataBean dataBean = mgr.getDataBean();
			// count now holds the worklist size.
			count = dataBean.count();
			String wClass = null;
			for(int j = 0; j < count; j++)
			{
				wClass = dataBean.getValue(j, "CLASS");
				// The Hashtable keeps each class once, in first-seen order of the worklist.
				// Example: classes WORKORDER, SR, WORKORDER give two LOV rows, WORKORDER then SR.
				if(h.containsKey(wClass))
				{
					continue;
				}
				else
				{
					mainDataBean.insert();
					mainDataBean.setValue("VALUE", wClass, false);
					h.put(wClass, wClass);
				}
			}
			mainDataBean.getDataBeanManager().save();
		}
		return true;
	}
	/**
	 * This method is called when the initialize all statuses pop up set all the statuses  that exist in the Worklist
	 * table and insert them to the Lov table 
	 */
	public boolean initAllStatuses(UIEvent evt) throws MobileApplicationException 
	{
		boolean cleanUpOnError = false;
		//Get the data bean
		MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
		//If the data bean is empty, it means this is the case executed from menu option initialize control for desktop
		if(dataBean.count() == 0)
		{
			// A placeholder row exists from this insert until the deleteLocal below; the LOV bean
			// is read in between.
			dataBean.insert(0);
			cleanUpOnError = true;
		}
		//Get the validate table  from the dropdown
		PageControl linePage = (PageControl)evt.getCreatingObject();
		MobileMboDataBean mainDataBean = linePage.getDataBean();
		if(cleanUpOnError)
		{
			//Delete the mobile mbo
			dataBean.deleteLocal(0);
			// The placeholder is removed and saved before the LOV is rebuilt.
			dataBean.getDataBeanManager().save();
		}
		if(mainDataBean != null){
			//If the lov table exist, delete all the LOVs It is just to make sure, all the LOVs are deleted. 
			//Something may have gone wrong, that's why the table has not been cleaned so cleaning here
			mainDataBean.reset();
			int count = mainDataBean.count();
			for(int k = 0; k < count; k++)
			{
				mainDataBean.deleteLocal(k);
			}
			//Save the bean
			mainDataBean.getDataBeanManager().save();

			//Add all the worklist statuses
			Hashtable h = new Hashtable();
			MobileMboDataBeanManager mgr = new MobileMboDataBeanManager("WORKLIST");
			MobileMboDataBean worklistBean = mgr.getDataBean();
			count = worklistBean.count();
			String wStatus = null;
			for(int j = 0; j < count; j++)
			{
				// Same distinct-value fill as initAllClasses, with STATUS values.
				wStatus = worklistBean.getValue(j, "STATUS");
				if(h.containsKey(wStatus))
				{
					continue;
				}
				else
				{
					mainDataBean.insert();
					mainDataBean.setValue("VALUE", worklistBean.getValue(j, "STATUS"), false);
					h.put(wStatus, worklistBean.getValue(j, "STATUS"));
				}
			}
			mainDataBean.getDataBeanManager().save();
		}
		return true;
	}
	
    
    /**
     * Goes to the SLA information page of the current worklist record.
     */
    public boolean gotoslapage(UIEvent evt) throws MobileApplicationException {
        boolean ret = true;
        //Get the current page's data bean
        MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();
        
        // Only worklist screens navigate; elsewhere nothing happens.
        if((currentBean != null) && currentBean.getName().equals("WORKLIST")){
            //Get the worklist record
        	currentBean=setWorklistRecordBean(evt,null);
          
            String pageIdToGo = "displayslainfo";
            // Tickets use tkdisplayslainfo and work orders displayslainfo.
            if (currentBean.getName().equals("TICKET")){
                pageIdToGo="tkdisplayslainfo";
            }
            UIUtil.gotoPage(pageIdToGo, (AbstractMobileControl)evt.getCreatingObject());
        }
        return ret;
    }

	
    /*
     * Copies the location, description, priority and type of the selected asset into the record.
     * When the asset has a location, the location's description, priority and type are copied too.
     */
    public boolean relatedassetchanged(UIEvent evt) throws MobileApplicationException
    {
      MobileMboDataBean dataBean = ((AbstractMobileControl)evt.getCreatingObject()).getDataBean();
      // Nothing to fill without a bean or a chosen asset.
      if(dataBean == null)
      {
        return true;
      }
      if(evt.getValue() == null)
      {
        return true;
      }

	  // A bean of its own for the asset lookup, with exact match on site and asset number.
	  MobileMboDataBeanManager dataBeanMgr = new MobileMboDataBeanManager("ASSET");
	  MobileMboDataBean clonedDataBean = dataBeanMgr.getDataBean();
	  
      clonedDataBean.getQBE().reset();
      clonedDataBean.getQBE().setQbeExactMatch(true);
      clonedDataBean.getQBE().setQBE("SITEID", dataBean.getValue("SITEID"));
      clonedDataBean.getQBE().setQBE("ASSETNUM",(String)evt.getValue());
      clonedDataBean.reset();
      // Values are filled only for exactly one match; none or several leave the record as it was.
      if(clonedDataBean.count()==1)
      {
        dataBean.setValue("LOCATION", clonedDataBean.getMobileMbo(0).getValue("LOCATION"));
        dataBean.setValue("ASSET_DESCRIPTION", clonedDataBean.getMobileMbo(0).getValue("DESCRIPTION"));
        dataBean.setValue("ASSETPRIORITY", clonedDataBean.getMobileMbo(0).getValue("PRIORITY"));
        dataBean.setValue("ASSETTYPE", clonedDataBean.getMobileMbo(0).getValue("ASSETTYPE"));
        // When the asset has a location, that location's description, priority and type are looked
        // up the same way.
        if(!dataBean.getValue("LOCATION").equals(""))
        {
          dataBeanMgr = new MobileMboDataBeanManager("LOCATIONS");
          clonedDataBean = dataBeanMgr.getDataBean();
          clonedDataBean.getQBE().reset();
          clonedDataBean.getQBE().setQbeExactMatch(true);
          clonedDataBean.getQBE().setQBE("SITEID", dataBean.getValue("SITEID"));
          clonedDataBean.getQBE().setQBE("LOCATION",dataBean.getValue("LOCATION"));
          clonedDataBean.reset();
          if(clonedDataBean.count()==1)
          {
            dataBean.setValue("LOCATION_DESCRIPTION", clonedDataBean.getMobileMbo(0).getValue("DESCRIPTION"));
            dataBean.setValue("LOCPRIORITY", clonedDataBean.getMobileMbo(0).getValue("LOCPRIORITY"));
            dataBean.setValue("LOCTYPE", clonedDataBean.getMobileMbo(0).getValue("TYPE"));
          }
        }
      }
      return true;
    }

    public boolean relatedlocassetchanged(UIEvent evt) throws MobileApplicationException
    {

      MobileMboDataBean dataBean = ((AbstractMobileControl)evt.getCreatingObject()).getDataBean();
      if(dataBean == null)
      {
        return true;
      }
      if(evt.getValue() == null)
      {
        return true;
      }

	  // As relatedassetchanged, but starting from the chosen location.
	  MobileMboDataBeanManager dataBeanMgr = new MobileMboDataBeanManager("LOCATIONS");
      MobileMboDataBean clonedDataBean = dataBeanMgr.getDataBean();
      clonedDataBean.getQBE().reset();
      clonedDataBean.getQBE().setQbeExactMatch(true);
      clonedDataBean.getQBE().setQBE("SITEID", dataBean.getValue("SITEID"));
      clonedDataBean.getQBE().setQBE("LOCATION",(String)evt.getValue());
      clonedDataBean.reset();
      if(clonedDataBean.count()==1)
      {
        dataBean.setValue("LOCATION_DESCRIPTION", clonedDataBean.getMobileMbo(0).getValue("DESCRIPTION"));
        dataBean.setValue("LOCPRIORITY", clonedDataBean.getMobileMbo(0).getValue("LOCPRIORITY"));
        dataBean.setValue("LOCTYPE", clonedDataBean.getMobileMbo(0).getValue("TYPE"));
      }
      return true;
    }
	/**
	 * When user clicks OK on  the Add Related Asset Page. If there is no related Asset no save the workorder
	 */
	public boolean validaterelatedasset(UIEvent evt) throws MobileApplicationException 
	{
		//Get hold of the current page and its data bean
		MobileMboDataBean dataBean  = UIUtil.getCurrentScreen().getDataBean();

		// RELATEASET is the e-signature option; a failure marks the event errored and saves
		// nothing.
		if(UIUtil.checkESignature(evt, dataBean, "RELATEASET"))
		{
			// check for the assetnum or location should not be null
			if(dataBean.getValue("ASSETNUM").equals("") && dataBean.getValue("LOCATION").equals("") )
			{
				//Show the message to prompt user to enter the asset number or location
				UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("NeedAssetOrLocation", null));
				// At least one of asset or location is needed; the event is marked errored so the
				// page stays.
				evt.setEventErrored();

				return true;

			}
			//Save the data bean
			dataBean.getDataBeanManager().save();
		}
		else
		{
			evt.setEventErrored();
		}
		return true;
	}
    /**
     * select the siteid of the site selection page
     */
    public boolean selectsiteid(UIEvent evt) throws MobileApplicationException {
        boolean ret = true;
        //Get hold of the current page and its databean
        PageControl currentPage = (PageControl)UIUtil.getCurrentScreen();
        MobileMboDataBean currentBean = currentPage.getDataBean();
        // The launching bean is the record that opened the site selection.
        MobileMboDataBean launchingPageDataBean = currentPage.getLaunchingControl().getDataBean();
        launchingPageDataBean.setValue("SITEID", currentBean.getValue("SITEID"));
        launchingPageDataBean.setValue("ORGID", currentBean.getValue("ORGID"));
        // cancelPage closes the selection page after the values are copied.
        UIUtil.cancelPage();
        return ret;
    }
    public boolean markalldone(UIEvent evt) throws MobileApplicationException 
	{
		//Get the flag which says whether user has already provided his responses or not
		String responseFlag = evt.getMsgResponse();
		// "-1" means the user has not answered yet, so the confirmation box is shown first.
		if (responseFlag.equals("-1"))
		{
			UIUtil.showOKCANCELMessageBox(evt, MobileMessageGenerator.generate("markalldone", new Object[0]));
			return true;
		}
		if(responseFlag.equals("1"))
		{
			//Get the tread status
			switch (evt.getThreadStatus()) 
			{
            // Status -1 starts the worker thread, 1 runs inside it, 0 and 2 refresh, and 3 shows
            // the error.
            case -1:
                //Start agent thread
                UIUtil.startWorkerThread(this, evt);
                break;
            case 0:
                // Finally, refresh the display, clear the thread
                UIUtil.refreshCurrentScreen();
                break;
            case 3:
                // On error, immediately refresh the display
                UIUtil.refreshCurrentScreen();
                UIUtil.showExceptionMessage(evt.getException(),null, 0);
                break;
            case 1:
                //Get work order data bean
				MobileMboDataBean woDB = getCachedDataBean("WORKORDER");
				//Get ticket data bean
				MobileMboDataBean ticketDB = getCachedDataBean("TICKET");
				// all their records, not the one setWorklistRecordBean narrowed them to
				woDB.getQBE().reset();
				woDB.reset();
				ticketDB.getQBE().reset();
				ticketDB.reset();
				// Only modified records count; with none, nothing is submitted and the screen just
				// refreshes.
				int cntWO = woDB.getModifiedCount();
				int cntTicket = ticketDB.getModifiedCount();
				if(cntWO > 0 || cntTicket > 0)
				{
					//Get the progress observer
					ProgressObserver observer = evt.getProgressObserver();
					if (observer != null) 
					{
						//Set the message
						observer.setWorkProgressMessage(MobileMessageGenerator.generate("markalldoneprogress", new Object[0]));
					}
					if(cntWO > 0)
					{
						// doneAll submits every modified work order in the bean.
						woDB.doneAll();
					}
					if(cntTicket > 0)
					{
						ticketDB.doneAll();
					}

				}
				// Falls through to refresh the current screen
			case 2 :
                // If the thread has been cancelled, just refresh the current screen
                UIUtil.refreshCurrentScreen();
				
			}
		}
		//Return
		return true;
	}

	   public boolean initservicegrouplookup(UIEvent evt) throws MobileApplicationException
	    {
	        //Get the lov databean
	        MobileMboDataBean lovDataBean = ((PageControl)evt.getCreatingObject()).getDataBean();
	        // "~NULL~" selects groups with no parent, the top level.
	        lovDataBean.getQBE().setQBE("PARENT", "~NULL~");
	        lovDataBean.reset();
	        return false;
	    }


	    public boolean validateservicegroup(UIEvent evt) throws MobileApplicationException
	    {
	        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
	        // From the commodities lookup the record is the one that opened it.
	        if(dataBean.getName().equalsIgnoreCase("COMMODITIES"))
	        {
	            dataBean = ((PageControl)UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
	        }
	        // Choosing a group on a ticket clears its commodity.
	        if(dataBean.getName().equalsIgnoreCase("TICKET"))
	        {
	            //Reset commodity
	            dataBean.setValue("COMMODITY", "");
	            //Refresh the current page
	            UIUtil.refreshCurrentScreen();
	           
	        }
	        return false;
	    }



	    public boolean initservicelookup(UIEvent evt) throws MobileApplicationException
	    {
	        boolean ret = false;
	        //Get the lov databean
	        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
	        MobileMboDataBean lovDataBean = ((PageControl)evt.getCreatingObject()).getDataBean();
	        // Without a group every commodity with a parent is listed ("!=~NULL~"); with one, only
	        // its children. Example: group "G1" gives the QBE "=G1".
	        if(dataBean.getValue("COMMODITYGROUP").equalsIgnoreCase(""))
	        {
	            lovDataBean.getQBE().setQBE("PARENT", "!=~NULL~");
	        }
	        else
	        {
	            lovDataBean.getQBE().setQBE("PARENT", "=" + dataBean.getValue("COMMODITYGROUP"));
	        }
	        lovDataBean.reset();
	        return ret;
	    }

		public boolean validateservice(UIEvent evt) throws MobileApplicationException
		{
			MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
			if(dataBean.getName().equalsIgnoreCase("COMMODITIES"))
			{
				dataBean = ((PageControl)UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
			}
			String commodity = (String)evt.getValue();
			// A blank or missing value changes nothing.
			if(commodity != null && !commodity.equals(""))
			{
				MobileMboDataBeanManager mgr = new MobileMboDataBeanManager("COMMODITIES");

				MobileMboDataBean commoditiesDataBean = mgr.getDataBean();
				MobileMboQBE qbe = commoditiesDataBean.getQBE();
				qbe.reset();
				qbe.setQbeExactMatch(true);
				qbe.setQBE("COMMODITY", commodity);
				commoditiesDataBean.reset();
				if(commoditiesDataBean.getMobileMbo(0) != null)
				{
					// The group becomes the commodity's PARENT.
					dataBean.setValue("COMMODITYGROUP", commoditiesDataBean.getValue(0, "PARENT"));
					UIUtil.refreshCurrentScreen();
					
				}
			}
			return false;
		}


	public boolean insertrelasset(UIEvent evt) throws MobileApplicationException 
	{
		//Get the current screen
		MobileMboDataBean insertBean = UIUtil.getCurrentScreen().getDataBean();
		//Check for null
		if(insertBean != null)
		{
			//Insert a new asset
			insertBean.insert();
		}
		// Refreshes even when there was no bean.
		UIUtil.refreshCurrentScreen();
		return true;
	}
	/**
	 * Enables barcode scanning on the actuals table when actuals can be entered on the work order or ticket
	 */
	public boolean actualenablebc(UIEvent evt) throws MobileApplicationException 
	{
		//Get the current screen
		MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
		if(dataBean != null && dataBean.getName().equals("WORKLIST"))
		{
							//Get the work order data bean
				dataBean = setWorklistRecordBean(evt, null);
		}

		// Barcode scanning follows the same rule as entering actuals; other beans disable it.
		boolean enableBarCode = false;
		if(dataBean != null && (dataBean.getName().equals("WORKORDER") || dataBean.getName().equals("TICKET")))
		{
			if(dataBean.getName().equals("WORKORDER")){
				enableBarCode = canEnterActualsOnWO(dataBean);
			}else if(dataBean.getName().equals("TICKET")){
				enableBarCode = canEnterActualsOnTicket(dataBean);
			}
		}
		//Get the actuals control
		TableControl actualTable = (TableControl)evt.getCreatingObject();
		//Set the barcode enabled on the table control
		actualTable.setBarcodeEnabled(enableBarCode);
		return true;
	}
	
    /* Creates or updates the primary multi-asset record of the current work order. */

	public boolean createPrimaryMultiEntry(UIEvent evt) throws MobileApplicationException 
	{

		boolean ret = true;
		//Get the WO Data Bean
		MobileMboDataBean woDataBeanLoc = UIUtil.getCurrentScreen().getDataBean();

		MobileMboDataBean multiBean = null;
		
		// The work order's multi asset/location relation.
		multiBean = woDataBeanLoc.getDataBean("WOMULTIASSETLOCCI");


		//Get the Activelocation Field
		String activeAssetNum = woDataBeanLoc.getValue("ASSETNUM");
		String activeLocation = woDataBeanLoc.getValue("LOCATION");
		String activeCI =  woDataBeanLoc.getValue("CINUM");

		// Set QBE to look for the primary record in the WO
		MobileMboQBE qbe = multiBean.getQBE();
		qbe.reset();
		// Loads only the primary row.
		qbe.setQBE("ISPRIMARY","1");
		multiBean.reset();

		// The work order's save flags are recorded before the multi bean is saved, and put back
		// afterwards.
		boolean woToBeInserted = woDataBeanLoc.getMobileMbo().isToBeInserted();
		boolean woToBeUpdated = woDataBeanLoc.getMobileMbo().isToBeUpdated();
		boolean woToBeDeleted = woDataBeanLoc.getMobileMbo().isToBeDeleted();
	
		/* For an existing work order, or when no asset, location or CI was entered,
		   copy the target values to the primary record if one was found */
	

		if((!woDataBeanLoc.getMobileMbo().isNew()) || (UIUtil.isNull(activeAssetNum)) && (UIUtil.isNull(activeLocation)) && (UIUtil.isNull(activeCI)))
		{
			// && binds tighter than ||, so this branch covers an existing work order, or one with
			// asset, location and CI all blank; it updates the primary row if one exists and
			// creates none.
			if (multiBean.count() > 0)
			{
				multiBean.setValue("ASSETNUM",activeAssetNum);
				multiBean.setValue("LOCATION",activeLocation);
				multiBean.setValue("CINUM",activeCI);
				multiBean.setValue("TARGETDESC", woDataBeanLoc.getValue("TARGETDESC"));
				multiBean.setValue("TARGETDESC_LONGDESCRIPTION", woDataBeanLoc.getValue("TARGETDESC_LONGDESCRIPTION"));
				multiBean.getDataBeanManager().save();
			}
		}
	
		/* For a new work order with an asset, location or CI entered,
		   create the primary record if it does not exist */

		else {
			woDataBeanLoc.getMobileMbo().getLongValue("_RECID");
			// A new work order with any target value gets a primary row only when none exists yet.
			if(multiBean.count() == 0){
			
			qbe.reset();
			multiBean.reset();
			multiBean.insert();
			
			// Example: new work order 1001 of class WORKORDER with ASSETNUM "A1" gets a primary
			// row keyed 1001/WORKORDER with ASSETNUM A1 and ISPRIMARY "1".
			multiBean.setValue("RECORDKEY", woDataBeanLoc.getValue("WONUM"));
			multiBean.setValue("RECORDCLASS", woDataBeanLoc.getValue("WOCLASS"));
			multiBean.setValue("SITEID", woDataBeanLoc.getValue("SITEID"));
			multiBean.setValue("ORGID", woDataBeanLoc.getValue("ORGID"));
			multiBean.setValue("WORKSITEID", woDataBeanLoc.getValue("SITEID"));
			multiBean.setValue("WORKORGID", woDataBeanLoc.getValue("ORGID"));		
			multiBean.setValue("ASSETNUM",woDataBeanLoc.getValue("ASSETNUM"));
			multiBean.setValue("LOCATION",woDataBeanLoc.getValue("LOCATION"));
			multiBean.setValue("CINUM",woDataBeanLoc.getValue("CINUM"));	
			multiBean.setValue("TARGETDESC", woDataBeanLoc.getValue("TARGETDESC"));
			multiBean.setValue("TARGETDESC_LONGDESCRIPTION", woDataBeanLoc.getValue("TARGETDESC_LONGDESCRIPTION"));
			multiBean.setValue("ISPRIMARY","1");
		
			multiBean.getDataBeanManager().save();
			}
		}

		// Preserve wo flags so that unWantedsave can be prevented

		woDataBeanLoc.getMobileMbo().setToBeInserted(woToBeInserted);
		woDataBeanLoc.getMobileMbo().setToBeDeleted(woToBeDeleted);
		woDataBeanLoc.getMobileMbo().setToBeUpdated(woToBeUpdated);

		// The QBE is cleared at the end so later readers of the relation see every row, not only
		// the primary.
		qbe.reset();
		return ret;
	}
	
	/**
	 * Goes to the move or swap asset details page, depending on whether the work order is a swap
	 */
	public boolean moveSwapAsset(UIEvent evt) throws MobileApplicationException{
		//get the dataBean
		MobileMboDataBean dataBean = ((AbstractMobileControl)evt.getCreatingObject()).getDataBean();
		//Check if this is the workorder bean, if not get the workorder bean
		if(!dataBean.getName().equals("WORKORDER")){
			dataBean = DataBeanCache.findDataBean("WORKORDER");
		}
		String pageId=null;
		//Check the wo is a swap
		if(dataBean.getValue("WOISSWAP")!= null && dataBean.getValue("WOISSWAP").equals("1")){
			// WOISSWAP "1" opens the swap page, any other value the move page.
			pageId="woswapasset_details";

		}else{
			pageId="womoveasset_details";

		}
		
		UIUtil.gotoPage(pageId,(AbstractMobileControl)evt.getCreatingObject());
		return true;
	}
		
	/**
	 * This method is used on the filter save.  
	 * On the work order filter page we intercept the multi asset info and append it
	 * to the QBE of Record to be filtered on. 
	 */
	public boolean filter(UIEvent evt) throws MobileApplicationException{

		boolean ret=true;
		AbstractMobileControl thisControl = (AbstractMobileControl)evt.getCreatingObject();
		MobileMboDataBean currentBean = thisControl.getDataBean();

		// Only the wofilter page turns an asset filter into a record id filter through the multi
		// asset table.
		if("wofilter".equalsIgnoreCase(thisControl.getPage().getId()))
		{
			// if this is the WO page then we need to reset the MultiAssetFilter
			if ((currentBean.getQBE().getQBE("ASSETNUM") != null))
				setMultiAssetFilter(currentBean);			
		}
				
		if( currentBean != null)
		{
			currentBean.reset();
			// setFiltered(true) is what refreshwos checks before applying the multi asset filter
			// again.
			currentBean.setFiltered(true);
			currentBean.getMobileMbo(0);
		}
		// The result of the base closepage is returned.
		ret = closepage(evt);
		
		return ret;
	}
	
	
	/** This method sets the multi-asset filter for woList.  What we do is pull
	 *  in the QBE's filtered and then get a list of WO's from the Multi-asset table,
	 *  and put the list into the QBE for filter.
	 * @throws MobileApplicationException
	 */
	private void setMultiAssetFilter(MobileMboDataBean workOrderBC) throws MobileApplicationException {
		String filteredWOs="";
		//Get the wos from the primary asset
		String filterRecord = getWOListByMultiAsset("ASSETNUM",workOrderBC.getQBE().getQBE("ASSETNUM"));
		
		//Get the related assets based on the primary asset
		String replaceFilterRecord = getWOListByMultiAsset("REPLACEASSETNUM", workOrderBC.getQBE().getQBE("ASSETNUM"));
		

			// Example: work orders "1001,1002" by asset and "1005" by replace asset join to
			// "1001,1002,1005"; an existing RECORDID QBE of "1009" is then appended after a comma.
			if (!filterRecord.equals("") && !replaceFilterRecord.equals(""))
			{
				filterRecord = filterRecord +",";
			}
		
			filterRecord= filterRecord+replaceFilterRecord;
			
		if (workOrderBC.getQBE().getQBE("RECORDID") != null)
			filterRecord= filterRecord+","+workOrderBC.getQBE().getQBE("RECORDID");
		
		//Set the filters to the WO record
		if (!filterRecord.equals(""))
		{	
			// The joined list replaces RECORDID and the asset filter is blanked, so records match
			// by id.
			workOrderBC.getQBE().setQBE("RECORDID",filterRecord);
			
			//Reset the ASSETNUM QBE 
			workOrderBC.getQBE().setQBE("ASSETNUM","");
		}
		//When the filter record is blank the record id QBE is left unchanged.
			
		return;
		
	}
	/**This method gets a list of WO's based on the QBE field passed in and the value passed in for that QBE field
	 * @param multiFieldQBE
	 * @param assetVal
	 * @return String
	 * @throws MobileApplicationException
	 */
	private String getWOListByMultiAsset(String multiFieldQBE, String assetVal) throws MobileApplicationException{
		
		String filterRecord="";
		//Obtain the multiAsset Data Bean
		MobileMboDataBeanManager mbManager = new MobileMboDataBeanManager("WOMULTIASSETLOCCI");
		MobileMboDataBean multiAssetMBO  = mbManager.getDataBean();
		
		//Set the QBE for multiasset			
		multiAssetMBO.getQBE().reset();
		multiAssetMBO.getQBE().setQbeExactMatch(true);
		multiAssetMBO.getQBE().setQBE(multiFieldQBE,assetVal);
		
		//Reset the BC to get the MBOS based on the multiasset QBE
		multiAssetMBO.reset();
		
		//Loop through Multiasset list, parsing out each record key value for the QBE
		for (int i=0; i<multiAssetMBO.count(); i++)
		{
			
			// Each row adds its RECORDKEY and a comma, and repeated keys are kept. Example: keys
			// 1001, 1001 and 1003 give "1001,1001,1003" once the last comma is cut.
			filterRecord=filterRecord + multiAssetMBO.getValue(i,"RECORDKEY")+",";				
		}
		if (!filterRecord.equals(""))
			// Get rid of the extra comma put in at the end of the loop
			filterRecord=filterRecord.substring(0,filterRecord.length()-1);
		return filterRecord;
	}
	
	
	/* On the work order main or results page, caches the multi-asset bean of the
	work order as WOMULTI when it is not cached yet, then goes to the page. */
	
	public boolean gotoSpecsPage(UIEvent evt) throws MobileApplicationException
	{
		String currentPage= 
			((AbstractMobileControl)evt.getCreatingObject()).getPage().getId();

		// Only the work order main and results pages cache the relation; once WOMULTI is cached,
		// later calls keep that first bean.
		if(currentPage.equals("womain") || currentPage.equals("woresults"))
		{
			//Find the WOMULTI cached if it exists
			MobileMboDataBean wosByMultiAssetBC = DataBeanCache.findDataBean("WOMULTI");
			
			//Find the cached WO list
			MobileMboDataBean woListBC = DataBeanCache.findDataBean("WORKORDER");

			//see if the WOMULTI BC exists in cache, if not, then load it directly
			if ((wosByMultiAssetBC==null) && (woListBC!=null))
			{
				//Obtain the multi asset child from the current WO in focus...
				MobileMboDataBean multiDB = woListBC.getDataBean("WOMULTIASSETLOCCI");
			
				//There onwards, cache this bean
				DataBeanCache.cacheDataBean("WOMULTI",multiDB);
			}
		}
			
		// The base gotopage finishes the navigation.
		return gotopage(evt);
	}
	
	/*
	Hides the submit button when the record has a parent value.
	*/
	
	public boolean canSubmit(UIEvent evt) throws MobileApplicationException
	{
		// Get the TK Data bean
		MobileMboDataBean tckMboDBean = ((AbstractMobileControl)evt.getCreatingObject()).getDataBean();
		
		//Get the parent value
		String parentValue = tckMboDBean.getValue("PARENT").trim();
		// PARENT is trimmed, so a blank value counts as empty. The button shows again for a row
		// without a parent.
		((AbstractMobileControl)evt.getCreatingObject()).setVisibility(parentValue.equals(""));
		
		return true;
	}// End of canSubmit()

	/*
	Delete (deletenew) on the work list deletes the row's record: shown only for a record made on the device.
	*/
	public boolean candeletenew(UIEvent evt) throws MobileApplicationException
	{
		// Example: _RECID -3 shows the button, 42 hides it, and a bean with no record hides it
		// too.
		MobileMboDataBean wl = ((AbstractMobileControl)evt.getCreatingObject()).getDataBean();
		((AbstractMobileControl)evt.getCreatingObject()).setVisibility(wl.getMobileMbo() != null && wl.getMobileMbo().getLongValue("_RECID") < 0);
		return true;
	}

	/*
	The work list page's init: the list shows the records as saved or deleted since the last sync.
	*/
	public boolean buildworklist(UIEvent evt) throws MobileApplicationException
	{
		// Rebuilds through WOApp each time the page initialises.
		getApp().buildWorkList();
		return true;
	}
	
	public boolean openTicketAndCommunication(UIEvent evt) throws MobileApplicationException {
		// open the worklist record's main page
		gotoworklistmainpage(evt);

		// create the ticket communication action
		PageControl pCtrl = (PageControl) UIUtil.getCurrentScreen();
		// An initpage event with "createtkcomm" is sent to the page just shown.
		UIUtil.sendEvent(new UIEvent(pCtrl, "initpage", "createtkcomm", ""));				
		
		return false;
	}

	/**
	 * The cast assumes the running application is a WOApp.
	 */
	private WOApp getApp() {
		//Get the application
		return (WOApp)UIUtil.getApplication();
	}
}
