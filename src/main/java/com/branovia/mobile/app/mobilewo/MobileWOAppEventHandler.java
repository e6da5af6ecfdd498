package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.AppEventHandler;
import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.app.MobileDeviceAppSession;
import com.branovia.mobile.mbo.MobileMboQBE;
import com.branovia.mobile.persist.RDOException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Routes each UI event of the work order application to the handler method for its name. Names it
 * does not recognise fall through to AppEventHandler.
 */
public class MobileWOAppEventHandler extends AppEventHandler
{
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
  	// This value is returned only when an insert event is held back because data is not yet
  	// refreshed. Every matched event returns its handler's own result instead.
  	boolean ret = true;
  	
  	// A null event is passed to the base class before any name lookup, so the name comparisons
  	// below never see it.
  	if (event == null) return super.performEvent(event);
  	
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
    	// The insert event is swallowed but still reported as handled (true). isDataRefreshed has
    	// already started the one-time refresh, so the user must repeat the action once it
    	// finishes. Because of the short-circuit &&, the refresh check runs only for these six
    	// insert events, never for other names.
    	ret = true;
    }
    else
    {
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
         // Task status filtering deliberately shares the work order handler. Changing
         // filterstatusvalues affects both event names.
         return filterstatusvalues(event);
      } 
      else if (eventName.equalsIgnoreCase("filtertkstatusvalues"))
      {
         // Ticket status values use their own handler, unlike task status values above.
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
        // The tree scan result is handed back on the event itself. The event always reports
        // success, whatever the scan finds.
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
      else if (eventName.equalsIgnoreCase("openTicketAndCommunication"))
      {
    	  return openTicketAndCommunication(event);
      }
    	else
      {
      	// Any name not listed above is left to the base handler, which decides the return value.
      	return super.performEvent(event);
      }
    }
    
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
    boolean ret = true;
    
    // Assumes the session attribute APPLICATION holds a CDCMobileDeviceUIApplication. Any other
    // type makes this cast throw ClassCastException.
    CDCMobileDeviceUIApplication app = (CDCMobileDeviceUIApplication) MobileDeviceAppSession.getSession().getAttribute("APPLICATION");
    if (!app.isAllDataRefreshedOnce())
    {
      ret = false;
      // Fires the refresh and returns false right away. The result reflects the state before this
      // call, not whether the refresh has since succeeded.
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
      // With no data bean on the current screen nothing is refreshed, yet the event still reports
      // success.
      MobileMboDataBean bean = UIUtil.getCurrentScreen().getDataBean();
      if (bean != null)
      {
        // if the datasource in this data bean is filtered, we need to filter through the multi asset CI's
        if (bean.isFiltered())
        {
          // get AssetNum and Location from the QBE
          String assetNum = bean.getQBE().getQBE("ASSETNUM");
          // If the filter sets neither ASSETNUM nor LOCATION, the filtered bean is not reset here
          // at all.
          String location = bean.getQBE().getQBE("LOCATION");
          // if either are set, we need to look at the multi asset CI's
          if (assetNum != null || location != null)
          {
            // A record can reference several assets or locations through the multi asset/location
            // tables, so a plain ASSETNUM/LOCATION filter would miss it. Matching parent ids from
            // both tables are collected first.
            StringBuffer sb = new StringBuffer();
            // Each call returns ids as "id," pairs, or "" when nothing matches.
            String woRecIdString = queryMultiAssetLocCITable("WOMULTIASSETLOCCI", assetNum, location);
            String tkRecIdString = queryMultiAssetLocCITable("TKMULTIASSETLOCCI", assetNum, location);
            
            // Example: "12,15," from the work order table plus "40," from the ticket table gives
            // "12,15,40,", which the next step cuts to "12,15,40". When both are empty the trimmed
            // length is 0 and recIds becomes null.
            sb.append(woRecIdString).append(tkRecIdString);
            // drop the trailing comma
            String recIds = sb.toString().trim().length() > 0 ? sb.substring(0, sb.length()-1) : null;
  
            // The same id may appear once from each table. Both lists are appended unchanged.
            if (recIds != null)
            {
              // Need to clear out Asset/Location and filter by record ID before calling reset()
              bean.getQBE().setQBE("ASSETNUM", null);
              bean.getQBE().setQBE("LOCATION", null);   
              bean.getQBE().setQBE("_RECID", recIds);

              // The reset is what runs the query, so this is the only point where the QBE state
              // matters.
              bean.reset();

              // now put back ASSETNUM and LOCATION
              bean.getQBE().setQBE("ASSETNUM", assetNum);
              bean.getQBE().setQBE("LOCATION", location);
            }
            else
            {
              // no multi asset/location matches, just reset the bean
              bean.reset();
            }
          }
        }
        else
        {
          // not filtered so perform standard reset
          int currentPosition = bean.getCurrentPosition();
          bean.reset();
          bean.setCurrentPosition(currentPosition);
        }
      }
      return true;    
  }
  
  // queries table based in tableId and will return a comma separated string of parent ids for the asset/loc passed in
  private String queryMultiAssetLocCITable(String tableId, String assetNum, String location) throws MobileApplicationException, RDOException
  {
    StringBuffer sb = new StringBuffer();

    // A fresh manager per call gives a bean whose QBE is not shared with the screen's bean.
    MobileMboDataBeanManager mboManager = new MobileMboDataBeanManager(tableId);
    MobileMboDataBean bean = mboManager.getDataBean();
    MobileMboQBE qbe = bean.getQBE();
    // Clearing first ensures no earlier criteria on this bean narrow the lookup.
    qbe.reset();
    // Exact match is needed so that, for example, an asset filter of "11" does not also pick up
    // "110".
    qbe.setQbeExactMatch(true);
    // Both fields are always set together. A null one is passed to setQBE as null.
    qbe.setQBE("ASSETNUM", assetNum);
    qbe.setQBE("LOCATION", location);
    // The reset runs the query that count and getMobileMbo read below.
    bean.reset();

    int bcCount = bean.count();
    // Several rows can share one parent, for example one record with three assets, so a set
    // removes duplicate parent ids.
    Set parentIds = new HashSet();
    if (bcCount > 0)
    {
      for (int i=0; i<bcCount; i++)
      {
        long parentId = bean.getMobileMbo(i).getLongValue("_PARENTID");
        // Ids are kept as strings because they are only used to build the filter text.
        parentIds.add(new Long(parentId).toString());
      }
      // HashSet iteration order is unspecified, so the order of ids in the result can vary. Only
      // membership is meaningful.
      for (Iterator iterator = parentIds.iterator(); iterator.hasNext();)
      {
        String parentId = (String)iterator.next();
        // The trailing comma after the last id is expected by refreshwos, which strips exactly one
        // character from the combined string.
        sb.append(parentId).append(",");
      }
    }
    
    // Returns "" rather than null when nothing matches, so the caller can concatenate both table
    // results directly.
    return sb.toString();
  }
}
