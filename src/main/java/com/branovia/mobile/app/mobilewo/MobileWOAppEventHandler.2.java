package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.AppEventHandler;
import com.branovia.mobile.ui.AutoKeyGenerator;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobileapp.WOApp;

import java.util.Date;

public class MobileWOAppEventHandler extends AppEventHandler {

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

    MobileMboDataBean workorder = getCachedDataBean("WORKORDER");

    // get the time once so everyone uses the same time when inserting into the database.
    final Date currentTime = workorder.getCurrentTime();

    // generate the WONUM
    final String wonum = AutoKeyGenerator.generateKey("WORKORDER");

    // Insert must come before the setValue calls, which write to the newly inserted row.
    workorder.insert();
    workorder.setValue("WONUM", wonum);
    workorder.setValue("STATUS", ((WOApp) UIUtil.getApplication()).getDefaultValue(workorder, "WOSTATUS", "WAPPR"));
    workorder.setValue("WOCLASS", ((WOApp)UIUtil.getApplication()).getDefaultValue(workorder,"WOCLASS",woclass));
    workorder.setValue("ESTDUR", "0");
    // All three dates use the same currentTime, so they are equal on the new record.
    workorder.getMobileMbo().setDateValue("STATUSDATE", currentTime);
    workorder.getMobileMbo().setDateValue("REPORTDATE", currentTime);
    workorder.getMobileMbo().setDateValue("CHANGEDATE", currentTime);
    workorder.getMobileMbo().setValue("WOACCEPTSCHARGES", "1");
    workorder.getMobileMbo().setValue("HISTORYFLAG", "0");
    workorder.getMobileMbo().setBooleanValue("WOISSWAP", false);
    // Throws if there is no current user; the stored name is upper-cased.
    workorder.getMobileMbo().setValue("REPORTEDBY", UIUtil.getApplication().getCurrentUser().toUpperCase());

    // Save first so the refreshed screen shows the stored record.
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

    MobileMboDataBean ticket = getCachedDataBean("TICKET");

    // get the time once so everyone uses the same time when inserting into the database.
    final Date currentTime = ticket.getCurrentTime();

    // generate the TICKETID
    final String ticketid = AutoKeyGenerator.generateKey("TICKET");

    ticket.insert();
    ticket.setValue("TICKETID", ticketid);
    // Must follow insert, since _ID is read from the newly inserted row.
    ticket.setValue("TICKETUID", ticket.getValue("_ID"));
    // For a class other than SR, INCIDENT or PROBLEM the key stays empty. A null ticketclass
    // throws at the first comparison.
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
    ticket.setValue("CLASS", ((WOApp)UIUtil.getApplication()).getDefaultValue(ticket,"TKCLASS",ticketclass));
    ticket.getMobileMbo().setDateValue("STATUSDATE", currentTime);
    ticket.getMobileMbo().setDateValue("REPORTDATE", currentTime);
    ticket.getMobileMbo().setDateValue("CHANGEDATE", currentTime);
    ticket.getMobileMbo().setValue("HISTORYFLAG", "0");
    ticket.getMobileMbo().setValue("REPORTEDBY", UIUtil.getApplication().getCurrentUser().toUpperCase());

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

    // On any other screen, or with no data bean, visibility is left as it is.
    if (mboDb != null && mboDb.getName().equals("WORKORDER")) {
      //if work order is not historical, displays inserttask action
      boolean isVisibility=true;
      // Only the value "1" hides the action; any other value leaves it visible.
      if(mboDb.getValue("HISTORYFLAG").equals("1")){
        isVisibility=false;
      }
      // Assumes the event was raised by a control.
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
      // Inserts at the end of the list, and the calls below write to this new row.
      mboDb.insert(mboDb.getCurrentSize());
      // measurement fields are read only on a new task
      mboDb.getMobileMbo().setReadOnly("MEASUREMENTVALUE", true);
      mboDb.getMobileMbo().setReadOnly("MEASUREDATE", true);
      //Find largest taskid value
      int currmaxtaskid = 0;
      // The loop also visits the row just inserted, which is skipped while its TASKID is still
      // null or empty.
      for (int i = 0; i < mboDb.count(); i++){
        if (!mboDb.getMobileMbo(i).isNull("TASKID")
            && (!mboDb.getMobileMbo(i).getValue("TASKID").equals("")) ) {
        // Throws NumberFormatException if any TASKID is non-numeric; null and empty values are
        // skipped by the check above. Example: rows with TASKID 10, 20 and 30 give a maximum of
        // 30.
        int taskid = new Integer(mboDb.getMobileMbo(i).getValue("TASKID")).intValue();
        if (taskid > currmaxtaskid) {
          currmaxtaskid = taskid;
        }
        }
      }
      //Find next taskid
      int nextTaskID = getNextTaskID(currmaxtaskid, "TASKSEED", "TASKINTERVAL", mboDb);
      mboDb.setValue("TASKID", nextTaskID + "");
      mboDb.setValue("STATUS", ((WOApp) UIUtil.getApplication()).getDefaultValue(mboDb, "WOSTATUS", "WAPPR"));
      mboDb.getMobileMbo().setDateValue("STATUSDATE", mboDb.getCurrentTime(), false);
      // Without a parent bean, WOACCEPTSCHARGES is not set on the new task.
      if (mboDb.getParentBean() != null) {
        mboDb.getMobileMbo().setValue("WOACCEPTSCHARGES", mboDb.getParentBean().getValue("WOACCEPTSCHARGES"));
      } 
      mboDb.setValue("PARENTCHGSSTATUS", "1");
      UIUtil.refreshCurrentScreen();
      return true;
    }else{
    return false;
    }
  }
  
  /**
   * Creates a follow up work order WORKORDER and shows the WORKORDER main page.
   * 
   * @return the result of showing the main page.
   */
  public boolean createfollowupwo(UIEvent event) throws MobileApplicationException {
    // The WOCLASS default is looked up against the current screen's bean before the follow-up is
    // created.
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
}
