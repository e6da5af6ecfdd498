package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.app.AppEventHandler;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.StateControl;
import com.branovia.mobile.ui.res.pp.controls.utils.StyleManager;
import com.branovia.mobileapp.WOApp;

import java.util.Date;

/*
 * Application event handler callback
 */
public class MobileWOAppEventHandler extends AppEventHandler {

    public boolean filterppcodevalues(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean pccodes = (MobileMboDataBean) event.getValue();
        PageControl currentScreen = (PageControl) UIUtil.getCurrentScreen();
        AbstractMobileControl tempcontrol = (AbstractMobileControl) currentScreen.getLaunchingControl();
        MobileMboDataBean dataBean = tempcontrol.getDataBean();
        MobileMboDataBean labtransbean = null;
        // Only work orders and tickets have a labor relationship. For any other bean, labtransbean
        // stays null and no rows are filtered.
        if ("WORKORDER".equalsIgnoreCase(dataBean.getName())) {
            labtransbean = dataBean.getDataBean("WOLABTRANS");
        } else if ("TICKET".equalsIgnoreCase(dataBean.getName())) {
            labtransbean = dataBean.getDataBean("TKLABTRANS");
        }
        if (labtransbean != null) {
            String laborcraft = labtransbean.getValue("CRAFT");
            // loop through pay policy cases. if case craft is not the same as Labors craft, delete it.
            for (int i = pccodes.count() - 1; i >= 0; i--) {
                // The check is an exact, case-sensitive compare. A pay-policy row with an empty
                // CRAFT is removed unless the labor's craft is also empty.
                if (!(pccodes.getValue(i, "CRAFT").equals(laborcraft))) {
                    pccodes.remove(i);
                }
            }
        }
        return false;
    }
    public boolean filterstatusvalues(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        if (dataBean != null) {
            MobileMboDataBean statusdomain = (MobileMboDataBean) event.getValue();
            if (dataBean != null) {
                WOStatusHandler woStatusHandler = new WOStatusHandler((WOApp) UIUtil.getApplication(), dataBean);
                // Rows are removed from the end for the same reason as in the pay-policy filter.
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

    public boolean filtertkstatusvalues(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        if (dataBean != null) {
            MobileMboDataBean statusdomain = (MobileMboDataBean) event.getValue();
            if (dataBean != null) {
            	// CLASS is mapped through the TKCLASS domain, so the comparisons below use the
            	// internal class value.
            	String tkClass =((WOApp) UIUtil.getApplication()).getInternalValue(dataBean, "TKCLASS", dataBean.getValue("CLASS"));
            	String mxDomain = "";
                // A class other than INCIDENT, PROBLEM or SR leaves mxDomain empty.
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

    public boolean submitSR(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

        // validate the new SR
        if (UIUtil.getCurrentScreen().validateControl() == false) {
            return true;
        }

        if (UIUtil.checkESignature(event, dataBean, "CREATESREQ")) {
            // fire the add/use
            dataBean.done();
            // The screen is removed only after done(). When the signature fails, the screen stays
            // open and the event is errored.
            UIUtil.getApplication().removeCurrentScreen(false);
        } else {
            // signature is invalid
            event.setEventErrored();
        }

        return true;
    }

    public boolean submitMR(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

        // validate the new MR
        if (UIUtil.getCurrentScreen().validateControl() == false) {
            return true;
        }

        if (UIUtil.checkESignature(event, dataBean, "MATREQ")) {
            // get wo and status... make sure it is in right status to save/send..otherwise do not send.
            MobileMboDataBean workorder = DataBeanCache.findDataBean("WORKORDER");
            // The status comes from ORIGSTATUS, mapped through the WOSTATUS domain, so the codes
            // below are compared as internal values.
            String woStatus = ((WOApp) UIUtil.getApplication()).getInternalValue(workorder, "WOSTATUS", workorder.getValue("ORIGSTATUS"));
            // send unless waiting on approval, completed, closed or canceled
            if ((woStatus.equalsIgnoreCase("WAPPR") == false) && (woStatus.equalsIgnoreCase("COMP") == false) && (woStatus.equalsIgnoreCase("CLOSE") == false) &&
                (woStatus.equalsIgnoreCase("CAN") == false)) {
                // fire the add/use
                dataBean.done();
            } else {
                // tell user the MR can't be sent; it is only saved.
                UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("mrcantbesent", new Object[0]));
                MobileMboDataBeanManager mgr = dataBean.getDataBeanManager();
                mgr.save();
            }
            // The screen closes whether the MR was sent or only saved.
            UIUtil.getApplication().removeCurrentScreen(false);
        } else {
            // signature is invalid
            event.setEventErrored();
        }

        return true;
    }
    
    public boolean displayMRSend(UIEvent event) throws MobileApplicationException {
        return true;
    }

    public boolean displayMROk(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean workorder = DataBeanCache.findDataBean("WORKORDER");
        ((AbstractMobileControl) (event.getCreatingObject())).setVisibility(workorder.getMobileMbo().isNew());
        return true;
    }

    public boolean starttimer(UIEvent event) throws MobileApplicationException {
        boolean multiplelabortimers = false;
        AbstractMobileControl control = null;
        Object creatingobject = event.getCreatingObject();
        // The setting is on only for "true" in any case, or for "1". Absent or any other value
        // means one timer at a time.
        String multitimers = UIUtil.getApplication().getProperty("MOBILEWO.MULTILABORTIMERS");
        if (multitimers != null) {
            if ((multitimers.toLowerCase().equals("true")) || (multitimers.equals("1"))) {
                multiplelabortimers = true;
            }
        }
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // When the event comes from the STOPTIMER page, the record is the one whose control
        // launched that page.
        if (dataBean.getName().equals("STOPTIMER")) {
            dataBean = ((PageControl) UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
        }
        // if this was launched from a worklist.. .we need to find out which record was selected
        if ((dataBean != null) && (dataBean.getName().equals("WORKLIST"))) {
            dataBean = setWorklistRecordBean(event, dataBean);
        }
        // The time is read once, so STARTDATE, STARTTIME and the actual start all share the same
        // instant.
        Date currentTime = dataBean.getCurrentTime();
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
        String recordIdVal = dataBean.getValue(recordIdField);

        MobileMboDataBean labtransbean = dataBean.getDataBean(labtransRelationship);
        // An empty labor code stops the timer before any prompt, query or insert.
        String labor = WOApp.getUsersLaborcode(dataBean.getValue("ORGID"));
        // if labor is blank, throw exception
        if (labor.equals("")) {
            throw new MobileApplicationException("needlaborcode");
        }
        // The running-timer prompts only run before the e-signature has passed. On the pass after
        // the signature they are skipped and the timer is inserted directly.
        if (event.hasPassedESig() == false) {
            // Check to see if this user has an active timer on this record
            boolean foundActiveTimer = false;
            // This scan covers only this record's own labor transactions. Timers on other records
            // are found by the queries below.
            for (int i = 0, l = labtransbean.count(); i < l; i++) {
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

            // These are separate beans, not the record's own labor relationship. The QBE here
            // filters them by this labor and active status across all records and never narrows
            // labtransbean.
            MobileMboDataBeanManager woLabTransMgr = new MobileMboDataBeanManager("WOLABTRANS");
            MobileMboDataBean woLabTransBean = woLabTransMgr.getDataBean();
            // check across all workorders for a timer that might be running
            woLabTransBean.getQBE().reset();
            woLabTransBean.getQBE().setQbeExactMatch(true);
            woLabTransBean.getQBE().setQBE("LABORCODE", labor);
            woLabTransBean.getQBE().setQBE("TIMERSTATUS", this.getApp().getExternalValue(woLabTransBean, "TIMERSTATUS", "ACTIVE"));
            woLabTransBean.reset();
            int inprggoingtimerscount = woLabTransBean.count();


            MobileMboDataBeanManager tkLabTransMgr = new MobileMboDataBeanManager("TKLABTRANS");
            // check across all tickets for a timer that might be running
            MobileMboDataBean tkLabTransBean = tkLabTransMgr.getDataBean();
            tkLabTransBean.getQBE().reset();
            tkLabTransBean.getQBE().setQbeExactMatch(true);
            tkLabTransBean.getQBE().setQBE("LABORCODE", labor);
            tkLabTransBean.getQBE().setQBE("TIMERSTATUS", this.getApp().getExternalValue(woLabTransBean, "TIMERSTATUS", "ACTIVE"));
            tkLabTransBean.reset();
            int inprggoingtimerscount2 = tkLabTransBean.count();
            
            int inprggoingtimerscountTotal = inprggoingtimerscount+inprggoingtimerscount2;
            
            // Exactly one active timer was found, and it sits in either the work order or the
            // ticket labor transactions. A "-1" response means the user has not answered yet, so
            // the prompt is shown and the event is errored to wait for the reply.
            if (inprggoingtimerscountTotal == 1) {
                if (event.getMsgResponse().equals("-1")) {
                    // ask how they want to handle. OK cancel?
                    String refwo ="";
                    // With a total of 1, only one of these two branches can match, so refwo holds
                    // the REFWO or the TICKETID of that single timer.
                    if (inprggoingtimerscount == 1) {
                    	refwo = woLabTransBean.getMobileMbo(0).getValue("REFWO");
                    }
                    if (inprggoingtimerscount2 == 1) {
                    	refwo = tkLabTransBean.getMobileMbo(0).getValue("TICKETID");
                    }
                    	
                    Object[] args = { refwo };
                    
                    if (multiplelabortimers == false) {
                        UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("onetimerrunnomultiple",args));
                    } else {
                        UIUtil.showYESNOCANCELMessageBox(event, MobileMessageGenerator.generate("onetimerrunning", args));
                    }
                    event.setEventErrored();
                    //wait for user response
                    return true;
                }

                if (event.getMsgResponse().equals("1")) {
                    if (inprggoingtimerscount == 1) {
                    	 UIUtil.gotoPage("stopthenstarttimer", ((AbstractMobileControl) creatingobject));
                    }
                    if (inprggoingtimerscount2 == 1) {
                    	UIUtil.gotoPage("tkstopthenstarttimer", ((AbstractMobileControl) creatingobject));
                    }
                   
                    return true;
                }

                // Only a "2" response returns here. Any other answer, such as "0", falls through
                // and starts the new timer next to the one already running.
                if (((multiplelabortimers == false) || (event.getMsgResponse().equals("0") == false)) && (event.getMsgResponse().equals("2"))) {
                    // cancel
                    return true;
                }
            } else if (inprggoingtimerscountTotal > 0) {
                // more than one timer is running: warn the user
                UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("manytimersrunning", new Object[0]));
            }

        }

        if (UIUtil.checkESignature(event, dataBean, "LABACTUALS,STARTTIMER")) {
            // add the labor trans record
            labtransbean.insert();

            labtransbean.setValue("ORGID", dataBean.getValue("ORGID"));
            labtransbean.setValue("SITEID", dataBean.getValue("SITEID"));
            labtransbean.setValue("LABORCODE", labor);
            labtransbean.setValue(labtransRefIdField, recordIdVal);

            // Only tickets have a class field, so work orders skip this.
            if (labtransRefIdFieldClass.equalsIgnoreCase("") == false) {
                labtransbean.setValue(labtransRefIdFieldClass, dataBean.getValue("CLASS"));
            }
            // get the users default labor craft rate
            MobileMboDataBeanManager labcraftratemgr = new MobileMboDataBeanManager("LABORCRAFTRATE");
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
                labtransbean.setValue("CRAFT", labcraftmbo.getValue("CRAFT"));
                labtransbean.setValue("SKILLLEVEL", labcraftmbo.getValue("SKILLLEVEL"));
                labtransbean.setValue("VENDOR", labcraftmbo.getValue("VENDOR"));
                labtransbean.setValue("CONTRACTNUM", labcraftmbo.getValue("CONTRACTNUM"));
            }

            labtransbean.setValue("TIMERSTATUS", this.getApp().getExternalValue(labtransbean, "TIMERSTATUS", "ACTIVE"));
            labtransbean.getMobileMbo().setDateValue("STARTDATE", WOApp.getDateFromDate(currentTime));
            labtransbean.getMobileMbo().setDateValue("STARTTIME", WOApp.getTimeFromDate(currentTime));
            labtransbean.setValue("GENAPPRSERVRECEIPT", "0");
            // Actual start could be null.
            if (dataBean.getValue(recordActStartField).equals("")) {
                dataBean.getMobileMbo().setDateValue(recordActStartField, currentTime);
            } else {
                if (dataBean.getMobileMbo().getDateValue(recordActStartField).after(currentTime)) {
                    dataBean.getMobileMbo().setDateValue(recordActStartField, currentTime);
                }

            }
            // Setting the flag lets isTimerRunning answer from it without scanning the labor rows.
            dataBean.setValue("ISTIMERRUNNING", "1");
            MobileMboDataBeanManager mgr = dataBean.getDataBeanManager();
            mgr.save();
            // refresh the current screen
            UIUtil.refreshCurrentScreen();

        }

        return true;
    }

    public boolean stoptimer(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // if this was launched from a worklist.. .we need to find out which record was selected
        if ((dataBean != null) && (dataBean.getName().equals("WORKLIST"))) {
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
        String labor = WOApp.getUsersLaborcode(dataBean.getValue("ORGID"));
        // if labor is blank, throw exception
        if (labor.equals("")) {
            throw new MobileApplicationException("needlaborcode");
        }

        // This is the same matching rule starttimer uses, so stop finds exactly the timers start
        // would report for this user and record.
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

    public boolean toggletimerbuttonstate(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        String[] setState_A = new String[] {"timerOnA", "timerOnB", "lr_timerOnB", "timerOnC"};
        String[] setState_B = new String[] {"timerOffA", "timerOffB", "lr_timerOffB", "timerOffC"};
        String[] setState_A_tk = new String[] {"tktimerOnA"};
        String[] setState_B_tk = new String[] {"tktimerOffA"};
        // Beans other than WORKORDER or TICKET keep canallow false, so the control is hidden.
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
            istimerrunning = this.isTimerRunning(dataBean);
            // adjust states.
            StateControl stateControl = (StateControl) event.getCreatingObject();
            // A running timer gets the Off states and a stopped one the On states. Ticket states
            // are applied next to work order states for either record type.
            if (istimerrunning) {
                setNewStates(stateControl, setState_B);
                // also set the tk states
                setNewStates(stateControl, setState_B_tk);
            } else {
                setNewStates(stateControl, setState_A);
                // also set the tk states
                setNewStates(stateControl, setState_A_tk);
            }
        } else {
            ((AbstractMobileControl) (event.getCreatingObject())).setVisibility(false);
        }

        return true;
    }
    // applies each of the given states to the control
    private void setNewStates(StateControl stateControl, String[] setState_B) throws MobileApplicationException {
        int toggle = 0;
        for (int i = 0; i < setState_B.length; i++) {
            stateControl.setNewState(setState_B[i]);
        }
    }

    public boolean displayslaicon(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        boolean styleSla = false;
        // Only the exact value "1" shows the icon, and any other value hides it.
        if (dataBean.getValue("SLAAPPLIED").equals("1")) {
            styleSla = true;
        }
        ((AbstractMobileControl) (event.getCreatingObject())).setVisibility(styleSla);
        return true;
    }

    public boolean isTimerRunning(MobileMboDataBean dataBean) throws MobileApplicationException {
        boolean istimerrunning = false;
        // no current record
        if (dataBean.getCurrentPosition() == -1) {
            return false;
        }
        // ISTIMERRUNNING acts as a cached answer. Only "0" or "1" return at once, and any other
        // value falls through to the scan, whose result is stored.
        if (dataBean.getValue("ISTIMERRUNNING").equals("0")) {
            return false;
        }
        if (dataBean.getValue("ISTIMERRUNNING").equals("1")) {
            return true;
        }
        String labtransRefIdField = "REFWO";
        String labtransRelationship = "WOLABTRANS";

        // change fields if ticket
        if (dataBean.getName().equalsIgnoreCase("TICKET")) {
            labtransRelationship = "TKLABTRANS";
        }

        // no labor transactions means no timer
        MobileMboDataBean labtransbean = dataBean.getDataBean(labtransRelationship);
        // A null relationship or one with no rows means there is no timer, and nothing is cached.
        if ((labtransbean == null) || (labtransbean.count() == 0)) {
            return false;
        }

        String labor = WOApp.getUsersLaborcode(dataBean.getValue("ORGID"));
        // if labor is blank, return that no timer is running.
        if (labor.equals("")) {
            return istimerrunning;
        }

        String recordIdVal = dataBean.getValue("WONUM");
        // Verify that that there is an active timer on the WO for this user
        for (int i = 0, l = labtransbean.count(); i < l; i++) {
            if ((labtransbean.getMobileMbo(i).getValue(labtransRefIdField).equals(recordIdVal)) &&
                (labtransbean.getMobileMbo(i).getValue("LABORCODE").equals(labor)) &&
                (labtransbean.getMobileMbo(i).getValue("TIMERSTATUS").equals(this.getApp().getExternalValue(labtransbean, "TIMERSTATUS", "ACTIVE")))) {
                istimerrunning = true;
                break;
            }
        }
        // The scan result is stored, so later calls take the fast path above.
        if (istimerrunning) {
            dataBean.setValue("ISTIMERRUNNING", "1");
        } else {
            dataBean.setValue("ISTIMERRUNNING", "0");
        }

        return istimerrunning;
    }

    public boolean setworkliststyle(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        boolean istimerrunning = isTimerRunning(dataBean);
        // if running, set style
        if (istimerrunning) {
            event.setValue(StyleManager.getStyle("rowtimeron.table", null));
        }
        return true;
    }

    public boolean setassetliststyle(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // The running-timer test uses the WOCHILDREN bean, not the screen's own record.
        boolean istimerrunning = isTimerRunning(dataBean.getDataBean("WOCHILDREN"));
        // if running, set style
        if (istimerrunning) {
            event.setValue(StyleManager.getStyle("rowtimeron.table", null));
        }
        return true;
    }

    // next task id: the seed, or the next interval step above the original id
    public  int getNextTaskID(int originalid,String property1,String property2,MobileMboDataBean dataBean) throws MobileApplicationException{
    	
    	String TaskSeed =((WOApp) UIUtil.getApplication()).getMaxVar(dataBean,"TASKSEED");
    	String TaskInterval =((WOApp) UIUtil.getApplication()).getMaxVar(dataBean,"TASKINTERVAL");
    	
    	
    	int TaskSeedInt = 0;
    	int TaskIntervalInt = 0;
    	
    	
    	// A missing TASKSEED or TASKINTERVAL counts as 0. Text that is not an integer makes new
    	// Integer throw NumberFormatException.
    	if (TaskSeed != null){
    	  TaskSeedInt=new Integer(TaskSeed);
    	}
       	
    	if (TaskInterval != null){
    	    TaskIntervalInt=new Integer(TaskInterval);  	
    	}
    	
    	int lreturnVal;
        // An id below the seed jumps straight to the seed. With seed 10, an originalid of 5
        // returns 10.
        if (originalid < TaskSeedInt) {
            lreturnVal = TaskSeedInt;
        } else {
            // Rounds up to the next step of seed + k*interval strictly above originalid. With seed
            // 10 and interval 10: 25 - (15 % 10) + 10 = 30, and 30 - (20 % 10) + 10 = 40.
            // TASKINTERVAL must be nonzero here, because % by zero throws ArithmeticException.
            lreturnVal = originalid - (originalid - TaskSeedInt) % TaskIntervalInt + TaskIntervalInt;
        }
        
        return lreturnVal;
        
    	
    	}
}
