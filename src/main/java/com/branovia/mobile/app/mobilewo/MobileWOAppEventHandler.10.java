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
import com.branovia.mobileapp.WOApp;

/**
 * This object represents a collection of mobile application events that are designed to based upon behaviour within a particular application.
 */

public class MobileWOAppEventHandler extends AppEventHandler {

    /**
     * Relates the selected work orders to the origin work order or ticket after an e-signature
     * check. Always returns true; failures are reported by a message box or by marking the event
     * errored.
     */
    public boolean selectrelwovalues(UIEvent parm_e) throws MobileApplicationException {
        MobileMboDataBean THIS_BEAN = UIUtil.getCurrentScreen().getDataBean();
        // The origin is the record whose control opened this selection screen. The current
        // screen's bean holds the candidate work orders.
        MobileMboDataBean origin_bean = ((PageControl) UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
        String w_relationbeanname = "WORELWOS";
        // Any origin not named TICKET, not only WORKORDER, reads its existing relations from
        // WORELWOS.
        if (origin_bean.getName().equalsIgnoreCase("TICKET"))
            w_relationbeanname = "TKRELWOS";
        MobileMboDataBean w_related_wos = origin_bean.getDataBean(w_relationbeanname);

        //Check for E-Signature
        if (UIUtil.checkESignature(parm_e, origin_bean, "RELATEREC")) {
            // Every selected row is checked in this first pass before anything is written. The
            // first failure shows a message and returns, so either every selected record is
            // related or none is. Keep these checks out of the writing loop below to preserve
            // this.
            int count = THIS_BEAN.count();
            for (int j = 0; j < count; j++) {
                if (THIS_BEAN.getMobileMbo(j).isSelected()) {

                    //if parent wo is selected then error
                    if (origin_bean.getName().equalsIgnoreCase("WORKORDER")) {
                        // Only a work order origin is compared against the selected work orders,
                        // and a ticket origin skips this check. The match uses WONUM, WOCLASS,
                        // ORGID and SITEID, ignoring case.
                        if ((origin_bean.getValue("WONUM").equalsIgnoreCase(THIS_BEAN.getMobileMbo(j).getValue("WONUM")))
                                && (origin_bean.getValue("WOCLASS").equalsIgnoreCase(THIS_BEAN.getMobileMbo(j).getValue("WOCLASS")))
                                && (origin_bean.getValue("ORGID").equalsIgnoreCase(THIS_BEAN.getMobileMbo(j).getValue("ORGID")))
                                && (origin_bean.getValue("SITEID").equalsIgnoreCase(THIS_BEAN.getMobileMbo(j).getValue("SITEID")))) {
                            UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("NoOwnParent", new Object[]{origin_bean.getValue("WONUM")}));
                            return true;
                        }
                    }

                    //check for duplicates
                    int i_THIS_BEAN_BEAN_COUNT = w_related_wos.count();
                    // A selected work order that is already in the origin's relation bean stops
                    // the whole action. It is matched on the RELATEDREC fields, ignoring case.
                    // Selected rows are not compared with each other.
                    for (int i = 0; i < i_THIS_BEAN_BEAN_COUNT; i++) {
                        if (THIS_BEAN.getMobileMbo(j).getValue("WONUM").equalsIgnoreCase(w_related_wos.getMobileMbo(i).getValue("RELATEDRECWONUM"))
                                && (THIS_BEAN.getMobileMbo(j).getValue("WOCLASS").equalsIgnoreCase(w_related_wos.getMobileMbo(i).getValue("RELATEDRECWOCLASS")))
                                && (THIS_BEAN.getMobileMbo(j).getValue("ORGID").equalsIgnoreCase(w_related_wos.getMobileMbo(i).getValue("RELATEDRECORGID")))
                                && (THIS_BEAN.getMobileMbo(j).getValue("SITEID").equalsIgnoreCase(w_related_wos.getMobileMbo(i).getValue("RELATEDRECSITEID")))) {
                            UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("woalreadyrelated", new Object[]{THIS_BEAN.getMobileMbo(j).getValue("WONUM")}));
                            return true;
                        }
                    }
                }
            }
            //ok add the relationship
            int i_THIS_BEAN_BEAN_COUNT = THIS_BEAN.count();
            // Each selected row writes two relation rows. One goes on the origin and points to the
            // selected work order; the other goes on the selected work order and points back to
            // the origin.
            for (int i = 0; i < i_THIS_BEAN_BEAN_COUNT; i++) {
                if (THIS_BEAN.getMobileMbo(i).isSelected()) {
                    String relatedrecord = THIS_BEAN.getMobileMbo(i).getValue("_ID");
                    // On an online list the related record is keyed by WORKORDERID, and offline by
                    // the local _ID. The origin side always uses its own _ID.
                    if (THIS_BEAN.isOnline())
                        relatedrecord = THIS_BEAN.getMobileMbo(i).getValue("WORKORDERID");

                    //Relationship added for the Origin_bean
                    if (origin_bean.getName().equalsIgnoreCase("WORKORDER"))
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToWO(origin_bean.getMobileMbo().getValue("_ID"), origin_bean.getValue("WONUM"), origin_bean.getValue(
                                                                                                                                                                        "ORGID"),
                                                                            origin_bean.getValue("SITEID"), origin_bean.getValue("WOCLASS"), relatedrecord, "WORKORDER",
                                                                            "", THIS_BEAN.getMobileMbo(i).getValue("WONUM"), THIS_BEAN.getMobileMbo(i).getValue("ORGID"),
                                                                            THIS_BEAN.getMobileMbo(i).getValue("SITEID"), THIS_BEAN.getMobileMbo(i).getValue("WOCLASS"));
                    else
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToTK(origin_bean.getMobileMbo().getValue("_ID"), origin_bean.getValue("TICKETID"), origin_bean.getValue(
                                                                                                                                                                            "ORGID"),
                                                                            origin_bean.getValue("SITEID"), origin_bean.getValue("CLASS"), relatedrecord, "WORKORDER",
                                                                            "", THIS_BEAN.getMobileMbo(i).getValue("WONUM"), THIS_BEAN.getMobileMbo(i).getValue("ORGID"),
                                                                            THIS_BEAN.getMobileMbo(i).getValue("SITEID"), THIS_BEAN.getMobileMbo(i).getValue("WOCLASS"));
                    //Relationship added for the related bean
                    String wokey = "_ID";
                    if (THIS_BEAN.isOnline())
                        wokey = "WORKORDERID";
                    // A ticket origin is recorded on the work order side with type "TICKET", using
                    // its TICKETID and CLASS in place of WONUM and WOCLASS.
                    if (origin_bean.getName().equalsIgnoreCase("WORKORDER")) {
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToWO(THIS_BEAN.getMobileMbo(i).getValue(wokey), THIS_BEAN.getMobileMbo(i).getValue("WONUM"), THIS_BEAN.getMobileMbo(
                                                                                                                                                                                                 i).getValue("ORGID"),
                                                                            THIS_BEAN.getMobileMbo(i).getValue("SITEID"), THIS_BEAN.getMobileMbo(i).getValue("WOCLASS"), origin_bean.getMobileMbo().getValue("_ID"),
                                                                            "WORKORDER", "", origin_bean.getValue("WONUM"), origin_bean.getValue("ORGID"), origin_bean.getValue("SITEID"),
                                                                            origin_bean.getValue("WOCLASS"));
                    } else {
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToWO(THIS_BEAN.getMobileMbo(i).getValue(wokey), THIS_BEAN.getMobileMbo(i).getValue("WONUM"), THIS_BEAN.getMobileMbo(
                                                                                                                                                                                                 i).getValue("ORGID"),
                                                                            THIS_BEAN.getMobileMbo(i).getValue("SITEID"), THIS_BEAN.getMobileMbo(i).getValue("WOCLASS"), origin_bean.getMobileMbo().getValue("_ID"),
                                                                            "TICKET", "", origin_bean.getValue("TICKETID"), origin_bean.getValue("ORGID"), origin_bean.getValue("SITEID"),
                                                                            origin_bean.getValue("CLASS"));
                    }
                }
            }
            // The flag is set before save() so it is stored in the same save as the new relation
            // rows.
            origin_bean.setValue("_MODIFIED", "1");
            origin_bean.getDataBeanManager().save();
            // The selection screen closes only on success. A validation message returns earlier
            // and leaves it open.
            UIUtil.getApplication().removeCurrentScreen(true);
        } else {
            // When the e-signature check fails, the event is marked errored and nothing is
            // written.
            parm_e.setEventErrored();
        }
        return true;
    }

    /**
     * Follows the same flow as selectrelwovalues, for tickets. The self check applies only to a
     * ticket origin, duplicates are matched on RELATEDRECKEY, RELATEDRECCLASS, ORGID and SITEID,
     * and an online list keys the related ticket by TICKETUID.
     */
    public boolean selectreltkvalues(UIEvent parm_e) throws MobileApplicationException {
        MobileMboDataBean THIS_BEAN = UIUtil.getCurrentScreen().getDataBean();
        MobileMboDataBean origin_bean = ((PageControl) UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
        String w_relationbeanname = "WORELTICKETS";
        if (origin_bean.getName().equalsIgnoreCase("TICKET"))
            w_relationbeanname = "TKRELTICKETS";
        MobileMboDataBean w_related_tks = origin_bean.getDataBean(w_relationbeanname);

        //Check for E-Signature
        if (UIUtil.checkESignature(parm_e, origin_bean, "RELATEREC")) {
            int count = THIS_BEAN.count();
            for (int j = 0; j < count; j++) {
                if (THIS_BEAN.getMobileMbo(j).isSelected()) {
                    if (origin_bean.getName().equalsIgnoreCase("TICKET")) {
                        if ((origin_bean.getValue("TICKETID").equalsIgnoreCase(THIS_BEAN.getMobileMbo(j).getValue("TICKETID")))
                                && (origin_bean.getValue("CLASS").equalsIgnoreCase(THIS_BEAN.getMobileMbo(j).getValue("CLASS")))
                                && (origin_bean.getValue("ORGID").equalsIgnoreCase(THIS_BEAN.getMobileMbo(j).getValue("ORGID")))
                                && (origin_bean.getValue("SITEID").equalsIgnoreCase(THIS_BEAN.getMobileMbo(j).getValue("SITEID")))) {
                            UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("NoOwnParent", new Object[]{origin_bean.getValue("TICKETID")}));
                            return true;
                        }
                    }
                    //check for duplicates
                    int i_THIS_BEAN_BEAN_COUNT = w_related_tks.count();
                    for (int i = 0; i < i_THIS_BEAN_BEAN_COUNT; i++) {
                        if (THIS_BEAN.getMobileMbo(j).getValue("TICKETID").equalsIgnoreCase(w_related_tks.getMobileMbo(i).getValue("RELATEDRECKEY"))
                                && (THIS_BEAN.getMobileMbo(j).getValue("CLASS").equalsIgnoreCase(w_related_tks.getMobileMbo(i).getValue("RELATEDRECCLASS")))
                                && (THIS_BEAN.getMobileMbo(j).getValue("ORGID").equalsIgnoreCase(w_related_tks.getMobileMbo(i).getValue("RELATEDRECORGID")))
                                && (THIS_BEAN.getMobileMbo(j).getValue("SITEID").equalsIgnoreCase(w_related_tks.getMobileMbo(i).getValue("RELATEDRECSITEID")))) {
                            UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("tkalreadyrelated", new Object[]{THIS_BEAN.getMobileMbo(j).getValue("TICKETID")}));
                            return true;
                        }
                    }
                }
            }
            //ok add the relationship
            int i_THIS_BEAN_BEAN_COUNT = THIS_BEAN.count();
            for (int i = 0; i < i_THIS_BEAN_BEAN_COUNT; i++) {
                if (THIS_BEAN.getMobileMbo(i).isSelected()) {
                    String relatedrecord = THIS_BEAN.getMobileMbo(i).getValue("_ID");
                    if (THIS_BEAN.isOnline())
                        relatedrecord = THIS_BEAN.getMobileMbo(i).getValue("TICKETUID");
                    //Relationship added for the Origin_bean
                    if (origin_bean.getName().equalsIgnoreCase("WORKORDER"))
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToWO(origin_bean.getMobileMbo().getValue("_ID"), origin_bean.getValue("WONUM"), origin_bean.getValue(
                                                                                                                                                                        "ORGID"),
                                                                            origin_bean.getValue("SITEID"), origin_bean.getValue("WOCLASS"), relatedrecord, "TICKET",
                                                                            "", THIS_BEAN.getMobileMbo(i).getValue("TICKETID"), THIS_BEAN.getMobileMbo(i).getValue("ORGID"),
                                                                            THIS_BEAN.getMobileMbo(i).getValue("SITEID"), THIS_BEAN.getMobileMbo(i).getValue("CLASS"));
                    else
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToTK(origin_bean.getMobileMbo().getValue("_ID"), origin_bean.getValue("TICKETID"), origin_bean.getValue(
                                                                                                                                                                                "ORGID"),
                                                                            origin_bean.getValue("SITEID"), origin_bean.getValue("CLASS"), relatedrecord, "TICKET",
                                                                            "", THIS_BEAN.getMobileMbo(i).getValue("TICKETID"), THIS_BEAN.getMobileMbo(i).getValue("ORGID"),
                                                                            THIS_BEAN.getMobileMbo(i).getValue("SITEID"), THIS_BEAN.getMobileMbo(i).getValue("CLASS"));
                    //Relationship added for the related bean
                    String wokey = "_ID";
                    if (THIS_BEAN.isOnline())
                        wokey = "TICKETUID";
                    // Unlike the work order case, the back reference is written with
                    // addRelatedRecToTK for both origin types.
                    if (origin_bean.getName().equalsIgnoreCase("WORKORDER")) {
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToTK(THIS_BEAN.getMobileMbo(i).getValue(wokey), THIS_BEAN.getMobileMbo(i).getValue("TICKETID"), THIS_BEAN.getMobileMbo(
                                                                                                                                                                                             i).getValue("ORGID"),
                                                                            THIS_BEAN.getMobileMbo(i).getValue("SITEID"), THIS_BEAN.getMobileMbo(i).getValue("CLASS"), origin_bean.getMobileMbo().getValue("_ID"),
                                                                            "WORKORDER", "", origin_bean.getValue("WONUM"), origin_bean.getValue("ORGID"), origin_bean.getValue("SITEID"),
                                                                            origin_bean.getValue("WOCLASS"));
                    } else {
                        ((WOApp) UIUtil.getApplication()).addRelatedRecToTK(THIS_BEAN.getMobileMbo(i).getValue(wokey), THIS_BEAN.getMobileMbo(i).getValue("TICKETID"), THIS_BEAN.getMobileMbo(
                                                                                                                                                                                             i).getValue("ORGID"),
                                                                            THIS_BEAN.getMobileMbo(i).getValue("SITEID"), THIS_BEAN.getMobileMbo(i).getValue("CLASS"), origin_bean.getMobileMbo().getValue("_ID"),
                                                                            "TICKET", "", origin_bean.getValue("TICKETID"), origin_bean.getValue("ORGID"), origin_bean.getValue("SITEID"),
                                                                            origin_bean.getValue("CLASS"));
                    }
                }
            }
            origin_bean.setValue("_MODIFIED", "1");
            origin_bean.getDataBeanManager().save();
            UIUtil.getApplication().removeCurrentScreen(true);
        } else {
            parm_e.setEventErrored();
        }
        return true;
    }

    /**
     * Shows the delete relationship control only for a new relation row that does not point at the
     * parent's ORIGRECORDID and ORIGRECORDCLASS.
     */
    public boolean candeleterelatedrecord(UIEvent parm_e) throws MobileApplicationException {
        MobileMboDataBean THIS_BEAN = UIUtil.getCurrentScreen().getDataBean();

        boolean enable = false;

        // With no current row the control stays hidden.
        if (THIS_BEAN.getMobileMbo() != null) {
            MobileMboDataBean parent_bean = THIS_BEAN.getParentBean();

            if (THIS_BEAN.getMobileMbo().isNew())//show delete relationship button for userinitiated new relationship
                enable = true;
            // These two checks must stay after the isNew test so they can override it. They use
            // equals, so unlike the selection checks they are case-sensitive. The first covers
            // work order relations and the second covers ticket relations.
            if (parent_bean.getValue("ORIGRECORDID").equals(THIS_BEAN.getMobileMbo().getValue("RELATEDRECWONUM"))
                    && parent_bean.getValue("ORIGRECORDCLASS").equals(THIS_BEAN.getMobileMbo().getValue("RELATEDRECWOCLASS")))
                enable = false;
            if (parent_bean.getValue("ORIGRECORDID").equals(THIS_BEAN.getMobileMbo().getValue("RELATEDRECKEY"))
                    && parent_bean.getValue("ORIGRECORDCLASS").equals(THIS_BEAN.getMobileMbo().getValue("RELATEDRECCLASS")))
                enable = false;
        }

        Object control = parm_e.getCreatingObject();
        ((AbstractMobileControl) control).setVisibility(enable);
        return true;
    }

    /**
     * Deletes a new relation row together with its opposite side, then closes the page. Rows that
     * are not new are left untouched and the page stays open.
     */
    public boolean deleterelatedrecord(UIEvent parm_e) throws MobileApplicationException {
        MobileMboDataBean THIS_BEAN = UIUtil.getCurrentScreen().getDataBean();
        if (THIS_BEAN != null && THIS_BEAN.getMobileMbo().isNew()) {
            MobileMbo thisrecord = THIS_BEAN.getMobileMbo();

            boolean bothsideblank = false;
            if (thisrecord.getName().equalsIgnoreCase("WORELWOS") || thisrecord.getName().equalsIgnoreCase("WORELTICKETS"))
                bothsideblank = true;

            boolean relatedrecwoispresent = false;
            if (!thisrecord.getValue("RELATEDRECWOCLASS").equalsIgnoreCase(""))
                relatedrecwoispresent = true;

            String relationbeanname = "";
            // Picks the table holding the opposite side of this relation. A row from WORELWOS or
            // WORELTICKETS belongs to a work order, and a non-blank RELATEDRECWOCLASS marks the
            // other side as a work order. So work order to work order gives WORELWOS, work order
            // to ticket gives TKRELWOS, ticket to work order gives WORELTICKETS, and ticket to
            // ticket gives TKRELTICKETS.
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
            // ticket from RELATEDRECKEY and RELATEDRECCLASS.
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
            relationbean.reset();
            // Only the first matching row is deleted. When nothing matches, the opposite side is
            // skipped and only this row is removed.
            if (relationbean.getMobileMbo(0) != null) {
                // The opposite side is deleted and saved through its own manager before this row
                // is deleted, so the two saves are separate.
                relationbean.getMobileMbo(0).delete();
                relationbean.getDataBeanManager().save();
            }

            THIS_BEAN.delete();
            THIS_BEAN.getDataBeanManager().save();
            THIS_BEAN.reset();
            UIUtil.closePage();
        }
        return true;
    }

    /**
     * Relations can be added only from a record that is not new. The control is hidden when there
     * is no current record or it is new. With no bean, the visibility is left unchanged.
     */
    public boolean canAddRelatedRecord(UIEvent parm_e) throws MobileApplicationException {
        MobileMboDataBean THIS_BEAN = UIUtil.getCurrentScreen().getDataBean();

        if (THIS_BEAN != null) {
            boolean enabled = true;
            if (THIS_BEAN.getMobileMbo() == null || THIS_BEAN.getMobileMbo().isNew()) {
                enabled = false;
            }
            Object control = parm_e.getCreatingObject();
            ((AbstractMobileControl) control).setVisibility(enabled);
        }
        return true;
    }

    /**
     * The reverse of canAddRelatedRecord: the delete control shows only when there is no current
     * record or it is new.
     */
    public boolean candeleterelatedasset(UIEvent parm_e) throws MobileApplicationException {
        MobileMboDataBean THIS_BEAN = UIUtil.getCurrentScreen().getDataBean();

        if (THIS_BEAN != null) {
            boolean enable = false;

            if (THIS_BEAN.getMobileMbo() == null || THIS_BEAN.getMobileMbo().isNew())
                enable = true;
            Object control = parm_e.getCreatingObject();
            ((AbstractMobileControl) control).setVisibility(enable);
        }
        return true;
    }

    /**
     * Deletes the current row and saves at once, without asking for confirmation.
     */
    public boolean deleterelatedasset(UIEvent parm_e) throws MobileApplicationException {
        MobileMboDataBean THIS_BEAN = UIUtil.getCurrentScreen().getDataBean();

        if (THIS_BEAN != null) {
            THIS_BEAN.delete();
            THIS_BEAN.getDataBeanManager().save();
            UIUtil.closePage();
        }
        return true;
    }

    /**
     * The handler is entered again for each step. A message response of "-1" means the user has
     * not answered yet. After that, the thread status drives the rest: -1 starts the worker, 1
     * runs the download in it, 2 follows a finished download and 3 a failed one. mbokey is the _ID
     * used both for the download and to find the record afterwards.
     */
    public boolean downloadAdHocRecord(UIEvent parm_e, MobileMboDataBean databeanparm, String mbokey) throws MobileApplicationException {

        // no answer yet: ask the user to confirm the download
        if (parm_e.getMsgResponse().equals("-1")) {
            UIUtil.showOKCANCELMessageBox(parm_e, MobileMessageGenerator.generate("adhocdownload", null));
            return true;
        } else if (parm_e.getMsgResponse().equals("1")) {

            switch (parm_e.getThreadStatus()) {
            case -1:
                // start the download in a worker thread
                UIUtil.startWorkerThread(this, parm_e);
                break;

            case 0:
                UIUtil.refreshCurrentScreen();
                break;

            case 1:
                // download the record in the worker thread
                if (databeanparm.getMobileMbo() == null)
                    return true;

                // These bean names map to TICKET and every other name maps to WORKORDER. Keep this
                // list identical to the one in case 2, or the finished download is looked up in
                // the wrong entity.
                String entityname = "WORKORDER";
                if ((databeanparm.getName().equalsIgnoreCase("WORELTICKETS")) || (databeanparm.getName().equalsIgnoreCase("TKRELTICKETS")) ||
                    (databeanparm.getName().equalsIgnoreCase("ASSET_WOS")) || (databeanparm.getName().equalsIgnoreCase("ASSET_TICKETS")) ||
                    (databeanparm.getName().equalsIgnoreCase("LOC_WOS")) || (databeanparm.getName().equalsIgnoreCase("LOC_TICKETS")) ||
                    (databeanparm.getName().equalsIgnoreCase("TICKET")))
                    entityname = "TICKET";

                UIUtil.getApplication().downloadAdHocMobileMbo(parm_e.getProgressObserver(), entityname, "", mbokey);

                break;

            case 2:
                // download finished: add the record to the worklist and show it
                if (databeanparm.getMobileMbo() == null)
                    return true;

                // Must match the list in case 1.
                entityname = "WORKORDER";
                if ((databeanparm.getName().equalsIgnoreCase("WORELTICKETS")) || (databeanparm.getName().equalsIgnoreCase("TKRELTICKETS")) ||
                    (databeanparm.getName().equalsIgnoreCase("ASSET_WOS")) || (databeanparm.getName().equalsIgnoreCase("ASSET_TICKETS")) ||
                    (databeanparm.getName().equalsIgnoreCase("LOC_WOS")) || (databeanparm.getName().equalsIgnoreCase("LOC_TICKETS")) ||
                    (databeanparm.getName().equalsIgnoreCase("TICKET")))
                    entityname = "TICKET";

                MobileMboDataBeanManager mbodatabeanmgr = new MobileMboDataBeanManager(entityname);
                MobileMboDataBean mbodatabeanofdownloadedrecord = mbodatabeanmgr.getDataBean();
                mbodatabeanofdownloadedrecord.getQBE().reset();
                mbodatabeanofdownloadedrecord.getQBE().setQbeExactMatch(true);
                // Exact match on _ID, so only the downloaded record is returned.
                mbodatabeanofdownloadedrecord.getQBE().setQBE("_ID", mbokey);
                mbodatabeanofdownloadedrecord.reset();
                MobileMbo dowloadedrecord = mbodatabeanofdownloadedrecord.getMobileMbo(0);

                // If the record is not found, nothing is added to the worklist and the screen
                // stays as it is, with no message.
                if (dowloadedrecord != null) {
                    MobileMboDataBean worklistbean = DataBeanCache.findDataBean("WORKLIST");
                    ((WOApp) UIUtil.getApplication()).copyMboToWorkList(worklistbean, mbodatabeanofdownloadedrecord, dowloadedrecord);
                    worklistbean.getDataBeanManager().save();

                    setWorklistRecordBean(parm_e, mbodatabeanofdownloadedrecord);
                    String navpage = "womain";
                    if (entityname.equalsIgnoreCase("TICKET"))
                        navpage = "ticketmain";
                    UIUtil.showPage(navpage);
                }
                break;

            case 3:
                // the worker thread failed
                UIUtil.refreshCurrentScreen();
                UIUtil.showExceptionMessage(parm_e.getException(), null, 0);
                break;

            }
        }
        return true;

    }


}
