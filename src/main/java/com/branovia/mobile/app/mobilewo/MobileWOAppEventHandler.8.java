package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.AppEventHandler;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.InputControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TabGroupControl;
import com.branovia.mobileapp.WOApp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MobileWOAppEventHandler extends AppEventHandler {

    /*
     * Capture Signature event handler. Allow the user to capture the signature unless the
     * WO status is "CLOSE"
     */
    public boolean cancapturesignature(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        // When the current bean is not WORKORDER, the cached WORKORDER bean is used instead. When
        // the current bean is null it stays null and the control's visibility is left as it is.
        dataBean = dataBean != null && !dataBean.getName().equals("WORKORDER") ? DataBeanCache.findDataBean("WORKORDER") : dataBean;
        if (dataBean != null && dataBean.getName().equals("WORKORDER")) {
            boolean isVisible = true;
            WOApp app = (WOApp) UIUtil.getApplication();
            String status = app.getInternalValue(dataBean, "WOSTATUS", dataBean.getValue("STATUS"));

            // This compares the internal value of the WOSTATUS domain, so any status value that
            // maps to CLOSE also hides the control.
            if (status.equals("CLOSE")) {
                isVisible = false;
            }
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(isVisible);
        }

        // The handler always returns true, whether or not it changed the visibility.
        return true;
    }

    // Implement contextualized asset lookup. When the user navigates to the asset lookup page from within a WO details context,
    // we fetch the WO asset, if any, and use the asset's assetnum as a parameter to the Asset lookup.
    public boolean initWOAssetPage(UIEvent event) throws MobileApplicationException {
        PageControl assetPage = (PageControl) event.getCreatingObject();
        MobileMboDataBean assetBean = assetPage.getDataBean();

        if (assetBean != null) {
            String assetNumAttrib = "ASSETNUM";
            MobileMboDataBean wobean = UIUtil.getCurrentScreen().getDataBean();

            String assetpageGroup = null;
            if (UIUtil.getCurrentScreen().getPageGroup() != null) {
                assetpageGroup = UIUtil.getCurrentScreen().getPageGroup().getDataBean().getName();
            }

            // Inside the ASSET page group the lookup keeps its current query and position.
            if (assetpageGroup != null && assetpageGroup.equalsIgnoreCase("ASSET")) {
                // no recycling
            } else {
                // we need to rebuild the lookup for this object.
                // Reset the lookup bean's QBE.
                assetBean.getQBE().reset();
                // Exact match makes the ASSETNUM and SITEID values below match whole values rather
                // than partial ones.
                assetBean.getQBE().setQbeExactMatch(true);

                // If the associated WO asset value is empty, build the query for ASSETNUM = ~NULL~
                // Otherwise, just use the value in the WO's asset.
                if (wobean.getValue(assetNumAttrib) == "") {
                    assetBean.getQBE().setQBE(assetNumAttrib, "~NULL~");
                } else {
                    assetBean.getQBE().setQBE(assetNumAttrib, wobean.getValue(assetNumAttrib));
                }
                // This also limits the lookup to the work order's site.
                assetBean.getQBE().setQBE("SITEID", wobean.getValue("SITEID"));

                // Reset the bean in order for the changes in the QBE to take effect.
                assetBean.reset();

                // Only move to the first record when the lookup found one.
                if (assetBean.getMobileMbo(0) != null) {
                    // With no matching asset, the position is left unchanged.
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

            // Inside the LOCATIONS page group the lookup keeps its current query and position.
            if (locpageGroup != null && locpageGroup.equalsIgnoreCase("LOCATIONS")) {
                // no recycling
            } else {
                // we need to rebuild the lookup for this object.
                // Reset the lookup bean's QBE.
                locBean.getQBE().reset();
                // Exact match makes the LOCATION and SITEID values below match whole values rather
                // than partial ones.
                locBean.getQBE().setQbeExactMatch(true);

                // If the associated WO location value is empty, build the query for LOCATION = ~NULL~
                // Otherwise, just use the value in the WO's location.
                if (wobean.getValue(locAttrib) == "") {
                    locBean.getQBE().setQBE(locAttrib, "~NULL~");
                } else {
                    locBean.getQBE().setQBE(locAttrib, wobean.getValue(locAttrib));
                }
                // This also limits the lookup to the work order's site.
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

    // Event handler for the WO/Ticket tabs that handles the toggle of the
    // Show MR errors only field.
    public boolean toggleShowMRErrors(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean mrbean;

        mrbean = DataBeanCache.findDataBean("MR");
        // Pending MR changes are saved before the filter or reset below reloads the bean. The save
        // runs even when the flags bean is missing and nothing else changes.
        mrbean.getDataBeanManager().save();
        MobileMboDataBean wpflagBean = WOApp.getWpAllFlags();
        if (wpflagBean == null)
            return true;

        String showMRErrorsOnly = (String) event.getValue();
        boolean enablefilter = false;
        // Only a string equal to "true", in any case, turns the filter on. A null or any other
        // value turns it off.
        if (showMRErrorsOnly != null && showMRErrorsOnly.equalsIgnoreCase("true")) {
            enablefilter = true;
        }
        if (enablefilter) {
            mrbean.setErrorFilter();
            // The choice is stored as "1" or "0" in the flags bean and saved, so it is kept with
            // the work package flags.
            wpflagBean.setValue("SHOWMRERRORSONLY", "1");
        } else {
            mrbean.getQBE().reset();
            mrbean.reset();
            wpflagBean.setValue("SHOWMRERRORSONLY", "0");
        }
        wpflagBean.getDataBeanManager().save();

        // The bean is reset again after the flag is saved, so the filtered or unfiltered rows are
        // reloaded.
        mrbean.reset();

        return true;
    }

    // Applies the error filter, goes to the page given as the event value and then to the tab
    // named by the control's "targettabid" property.
    public boolean gotoerrorpage(UIEvent event) throws MobileApplicationException {

        AbstractMobileControl creatingObj = (AbstractMobileControl) event.getCreatingObject();
        String tabID = creatingObj.getStringValue("targettabid");
        // The control must have a "targettabid" property, because equals is called on its value.
        if (tabID.equals("woresultsT6")) { //this is the MR results tab: set the container page properties accordingly.
            MobileMboDataBean wpflagBean = WOApp.getWpAllFlags();
            // The stored flag is set to match the error filter applied below.
            wpflagBean.setValue("SHOWMRERRORSONLY", "1");
            wpflagBean.getDataBeanManager().save();
        }

        MobileMboDataBean dataBean = creatingObj.getDataBean();
        // The filter is set on the control's bean before navigation, so the target page opens
        // already filtered.
        dataBean.setErrorFilter();

        UIUtil.gotoPage((String) event.getValue(), (AbstractMobileControl) event.getCreatingObject());

        // The tab event is sent after gotoPage, so it reaches the screen that was just opened.
        UIEvent event1 = new UIEvent(this, "gototab", null, creatingObj.getStringValue("targettabid"));
        UIUtil.getCurrentScreen().sendEventDown(event1);

        return true;
    }

    /**
     * This handler does nothing and only lets the event continue.
     */
    public boolean initmovetoloclookup(UIEvent event) throws MobileApplicationException {

        return true;
    }

    // Hides the control on asset/location pages and for tickets.
    public boolean iswobased(UIEvent event) throws MobileApplicationException {
        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
        if (UIUtil.getCurrentScreen().getPageGroup() != null) {
            String pageGroupStr = UIUtil.getCurrentScreen().getPageGroup().getId();
            // The asset and location page groups hide the control whatever the bean is.
            if (pageGroupStr.equalsIgnoreCase("assetgroup") || pageGroupStr.equalsIgnoreCase("locgroup")) {
                ((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
                return true;
            }
        }
        if (dataBean != null
                && (dataBean.getName().equals("ASSET") || dataBean.getName().equals("LOCATIONS")))
            dataBean = ((PageControl) UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
        if (dataBean != null && dataBean.getName().equals("TICKET")) {
            ((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
            return true;
        }
        // Otherwise the visibility is left as it is.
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
            // The raw value comes from CLASS and is mapped through the WOCLASS domain.
            String woclass = app.getInternalValue(dataBean, "WOCLASS", dataBean.getValue("CLASS"));

            if (woclass.equals("WORKORDER") || woclass.equals("ACTIVITY") || woclass.equals("CHANGE")
                    || woclass.equals("RELEASE")) {
                isVisible = true;
                // While the control is visible, the cached worklist bean is moved to the matching
                // record.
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
                // Hiding a required input clears its required flag, so it cannot block saving.
                // Nothing here sets the flag back to true.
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
            if (dataBean.getName().equalsIgnoreCase("AREASAFFECTED")) {
                // AREASAFFECTED rows have no class of their own, so the class is read from the
                // parent bean.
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
            // Unlike isworkorder, the cached worklist bean is repositioned whether or not the
            // control is shown.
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
        boolean recIDFilter = false;
        String dataBeanName = "";

        if (dataBean == null) {
            dataBean = UIUtil.getCurrentScreen().getDataBean();
        }

        MobileMbo mbo = dataBean.getMobileMbo();
        if (mbo != null) {
            String recId = mbo.getValue("_RECID");
            // The flag is true when _RECID is missing or empty. In that case the number and class
            // are used instead of _ID.
            if (recId == null || recId.equalsIgnoreCase("")) {
                recIDFilter = true;
            }

            String className = "";
            // WORKORDER and WOCHILDREN hold the class in WOCLASS. Every other bean reads CLASS.
            if (dataBean.getName().equalsIgnoreCase("WORKORDER") || dataBean.getName().equalsIgnoreCase("WOCHILDREN")) {
                className = dataBean.getValue("WOCLASS");
            } else if (dataBean.getName().equalsIgnoreCase("TICKET")) {
                className = dataBean.getValue("CLASS");
            } else {
                className = dataBean.getValue("CLASS");
            }

            WOApp app = (WOApp) UIUtil.getApplication();
            // The same raw value is mapped through both domains. A work order class match takes
            // precedence over a ticket class match.
            String woclass = app.getInternalValue(dataBean, "WOCLASS", className);
            String tkclass = app.getInternalValue(dataBean, "TKCLASS", className);

            if (woclass.equalsIgnoreCase("WORKORDER") || woclass.equalsIgnoreCase("CHANGE") || woclass.equalsIgnoreCase("ACTIVITY")
                    || woclass.equalsIgnoreCase("RELEASE")) {
                dataBeanName = "WORKORDER";
            } else if (tkclass.equalsIgnoreCase("SR") || tkclass.equalsIgnoreCase("INCIDENT") || tkclass.equalsIgnoreCase("PROBLEM")) {
                dataBeanName = "TICKET";
            }

            MobileMboDataBean corrDataBean = null;
            corrDataBean = new MobileMboDataBeanManager(dataBeanName).getDataBean();
            corrDataBean.getQBE().reset();
            corrDataBean.getQBE().setQbeExactMatch(true);
            if (recIDFilter) {
                if (dataBeanName.equalsIgnoreCase("WORKORDER")) {
                    // Number and class are read from the current mbo, which is the record being
                    // matched.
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
            // The bean is positioned at 0 without checking that the query found a row.
            corrDataBean.setCurrentPosition(0);

            return corrDataBean;
        } else {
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
        // The current screen must have a current record. Otherwise a null is returned and getName
        // throws.
        MobileMboDataBean dataBean = setWorklistRecordBean(event, null);
        String targetPageID = dataBean.getName();
        String targetTabID = null;
        String targetScreen = null;

        // Any bean that is not WORKORDER goes to the ticket main page.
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
        // The bean must be non-null. The cached worklist bean is positioned before any page
        // change.
        setWorklistRecordBean(event, bean);

        String curBeanType = UIUtil.getCurrentScreen().getDataBean().getName();
        String oldClass = null;
        if (curBeanType.equalsIgnoreCase("WORKORDER")) {
            oldClass = UIUtil.getCurrentScreen().getDataBean().getValue("WOCLASS");
        } else if (curBeanType.equalsIgnoreCase("TICKET")) {
            oldClass = UIUtil.getCurrentScreen().getDataBean().getValue("CLASS");
        }

        // On child screens, the class shown is taken from the WORKORDER or TICKET parent.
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

        // Navigation happens only when the shown class is known and differs from the new one. The
        // comparison ignores case.
        if (oldClass != null && !oldClass.equalsIgnoreCase(className)) {
            String targetPageID = null;
            String targetScreen = UIUtil.getCurrentScreen().getId();
            String targetFullPageInfo = null;

            String oldTabID = null;
            TabGroupControl currentTabGroup = UIUtil.getTabGroup(UIUtil.getCurrentScreen());
            if (currentTabGroup != null) {
                oldTabID = currentTabGroup.getCurrentTab().getId();
            }

            // Builds the map value for the current view. For example, screen "WOMain" on tab "t2"
            // gives "womain^t2".
            targetFullPageInfo = targetScreen.toLowerCase();
            if (oldTabID != null)
                targetFullPageInfo += "^" + oldTabID;

            // Keys have the form "class^tab" and values have the form "page^tab" or "page".
            // Lookups lower-case the class.
            Hashtable htPT = WOApp.getHtPageTabMap();

            Enumeration enumeration = htPT.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();

                // The first key whose value matches ends the search. Hashtable order is
                // unspecified, so when several keys map to the same view, any one of them may be
                // used.
                if (!((String) htPT.get(key)).equalsIgnoreCase(targetFullPageInfo))
                    continue;
                StringTokenizer tokenizer = new StringTokenizer(key, "^", false);

                // the key's second token is the tab; look up the same tab for the new class, else its main entry
                tokenizer.nextToken();
                // Every key must have two tokens, or nextToken throws NoSuchElementException.
                String tabId = (String) tokenizer.nextToken();
                if (htPT.containsKey(className.toLowerCase() + "^" + tabId)) {
                    targetPageID = (String) htPT.get(className.toLowerCase() + "^" + tabId);
                } else {
                    // When the new class has no "main" entry, targetPageID is null and no page is
                    // shown.
                    targetPageID = (String) htPT.get(className.toLowerCase() + "^" + "main");
                }
                break;
            }
            String destPageName = null;
            String destTabName = null;
            if (targetPageID != null) {
                // For example, "wochange^t3" gives page "wochange" and tab "t3". A value with no
                // "^" gives only the page.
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
                    // The tab event is sent after showPage, so it reaches the newly shown screen.
                    UIEvent event1 = new UIEvent(this, "gototab", null, destTabName);
                    UIUtil.getCurrentScreen().sendEventDown(event1);
                }
            }
        } else
            return true;

        return true;
    }
}
