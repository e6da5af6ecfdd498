package com.branovia.mobile.app.mobileinv.handlers;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.app.CDCMobileMboDataFormatter;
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

import java.util.Iterator;

/**
 * Event handler for the count detail pages.
 */
public class MobileInvCountDetailsEventHandler extends MobileInvCommonEventHandler {

  /**
   * Performs count detail event handling
   *
   * @param uievent
   *            UIEvent
   * @return true if event handled
   */
  public boolean performEvent(UIEvent uievent) throws MobileApplicationException {
    if (uievent == null)
      return false;
    String eventID = uievent.getEventName();

    if (eventID.equalsIgnoreCase("returntocountlist")) {
      return newCountToEventID(uievent, "listpage", "invalidcountOkCancel");
    } else if (eventID.equalsIgnoreCase("counttostartcenter")) {
      return newCountToEventID(uievent, "startcenter", "invalidcountOkCancel");
    } else if (eventID.equalsIgnoreCase("counttolistpage")) {
      return newCountToEventID(uievent, "listpage", "invalidcountOkCancel");
    } else if (eventID.equalsIgnoreCase("saveandreturn")) {
      return saveAndReturn(uievent);
    } else if (eventID.equalsIgnoreCase("saveandgetnext")) {
      return saveAndGetNext(uievent);
    } else if (eventID.equalsIgnoreCase("initnotcounted")) {
      return showNotCounted(uievent);
    } else if (eventID.equalsIgnoreCase("refreshnotcounted")) {
      return showNotCounted(uievent);
    } else if (eventID.equalsIgnoreCase("showcounted")) {
      return showCounted(uievent);
    } else if (eventID.equalsIgnoreCase("showerroredcounted")) {
      return showErroredCounted(uievent);
    } else if (eventID.equalsIgnoreCase("showTab")) {
      return showTab(uievent);
    } else if (eventID.equalsIgnoreCase("insertnewcount")) {
      return insertNewCount(uievent);
    } else if (eventID.equalsIgnoreCase("isNegativeCount")) {
      return isNegativeCount(uievent);
    } else if (eventID.equalsIgnoreCase("countselected")) {
      return countSelected(uievent);
    } else if (eventID.equalsIgnoreCase("checkitembin")) {
      return checkItemBin(uievent);
    } else if (eventID.equalsIgnoreCase("validatenewcount")) {
      return validateNewCount(uievent);
    } else if (eventID.equalsIgnoreCase("validatecount")) {
      return validateCount(uievent);
    } else if (eventID.equalsIgnoreCase("commitselected")) {
      return commitSelected(uievent);
    } else if (eventID.equalsIgnoreCase("commitall")) {
      return commitAll(uievent);
    } else if (eventID.equalsIgnoreCase("listpage")) {
      return listpage(uievent);
    } else if (eventID.equalsIgnoreCase("done")) {
      return done(uievent);
    } else if (eventID.equalsIgnoreCase("donePage")) {
      return donePage(uievent);
    } else if (eventID.equalsIgnoreCase("newcounttostartcenter")) {
      return newCountToEventID(uievent, "startcenter", "invalidnewcountOkCancel");
    } else if (eventID.equalsIgnoreCase("newcounttolistpage")) {
      return newCountToEventID(uievent, "listpage", "invalidnewcountOkCancel");
    } else if (eventID.equalsIgnoreCase("initInvBalLookupITEMNUM")) {
      return initInvBalLookup(uievent, "ITEMNUM");
    } else if (eventID.equalsIgnoreCase("initInvBalLookupBINNUM")) {
      return initInvBalLookup(uievent, "BINNUM");
    } else if (eventID.equalsIgnoreCase("initInvBalLookupLOCATION")) {
      return initInvBalLookup(uievent, "LOCATION");
    } else if (eventID.equalsIgnoreCase("initInvBalLookupSITEID")) {
      return initInvBalLookup(uievent, "SITEID");
    } else if (eventID.equalsIgnoreCase("initInvBalLookupCONDITIONCODE")) {
      return initInvBalLookup(uievent, "CONDITIONCODE");
    } else if (eventID.equalsIgnoreCase("initInvBalLookupLOTNUM")) {
      return initInvBalLookup(uievent, "LOTNUM");
    }
    // validate new count before continuing
    else if (eventID.equalsIgnoreCase("validateErrorPage")) {
      return validateErrorPage(uievent);
    } else if (eventID.equalsIgnoreCase("saveclosecount")) {
      return savecloseCount(uievent);
    } else if (eventID.equalsIgnoreCase("validateInvBalance")) {
      return validateInvBalance(uievent);
    } else if (eventID.equalsIgnoreCase("setNewCountDefaults")) {
      return setNewCountDefaults(uievent);
    } else if (eventID.equalsIgnoreCase("validateSiteID")) {
      return validateSiteID(uievent);
    } else if (eventID.equalsIgnoreCase("displayReviewLink")) {
      return displayReviewLink(uievent);
    } else if (eventID.equalsIgnoreCase("saveAndNew")) {
      return saveAndNew(uievent);
    } else if (eventID.equalsIgnoreCase("save")) {
      return save(uievent);
    } else if (eventID.equalsIgnoreCase("setCountReview")) {
      return setCountReview(uievent);
    } else if (eventID.equalsIgnoreCase("nextrec")) {
      return nextrec(uievent);
    } else if (eventID.equalsIgnoreCase("prevrec")) {
      return prevrec(uievent);
    }

    // Events not named here are passed to the common handler.
    return super.performEvent(uievent);
  }

  /**
   * Go to the next record (used for Count Details next arrow on the tool bar)
   */
  public boolean nextrec(UIEvent ui) throws MobileApplicationException {
    PageControl page = (PageControl) UIUtil.getCurrentScreen();
    page.nextrec(ui);

    MobileMboDataBean bean = UIUtil.getCurrentScreen().getDataBean();
    setCommonCountFlags(bean);

    UIUtil.refreshCurrentScreen();
    return true;
  }

  /**
   * Go to previous record (used for count details on the previous arrow on the tool bar)
   */
  public boolean prevrec(UIEvent ui) throws MobileApplicationException {
    PageControl page = (PageControl) UIUtil.getCurrentScreen();
    page.prevrec(ui);

    MobileMboDataBean bean = UIUtil.getCurrentScreen().getDataBean();
    setCommonCountFlags(bean);

    UIUtil.refreshCurrentScreen();
    return true;
  }

  /**
   * Sets the read only flags and the item description for the count review page
   *
   * @return true
   */
  public boolean setCountReview(UIEvent uievent) throws MobileApplicationException {

    AbstractMobileControl comp = (AbstractMobileControl) uievent.getCreatingObject();
    MobileMboDataBean bean = comp.getDataBean();

    setCommonCountFlags(bean);

    MobileMbo mbo = bean.getMobileMbo();
    String itemNum = mbo.getValue("ITEMNUM");
    String itemSetId = mbo.getValue("ITEMSETID");
    copyItemDescription(mbo, itemNum, itemSetId);

    return true;
  }

  /**
   * Sets the following flags on attributes: - ITEMNUM - LOCATION - BINNUM - SITEID - CONDITIONCODE - LOTNUM - PHYSCNT - PHYSCNTDATE
   * - makes all of the above read only if the mbo is not new.
   *
   * @param bean
   *            ui data bean whose mobile mbo is to be checked
   * @throws MobileApplicationException
   *             thrown if any exceptions encountered when interacting with the bean
   */
  private void setCommonCountFlags(MobileMboDataBean bean) throws MobileApplicationException {

    // New rows get editable key fields and stored rows read only ones; a null bean or mbo changes
    // nothing.
    if (bean != null) {
      MobileMbo mbo = bean.getMobileMbo();
      if (mbo != null && mbo.isNew()) {
        setCommonCountFlags(bean, false);
      } else if (mbo != null) {
        setCommonCountFlags(bean, true);
      }
    }
  }

  /**
   * sets the read only flag on attributes - ITEMNUM - LOCATION - BINNUM - SITEID - CONDITIONCODE - LOTNUM - PHYSCNT - PHYSCNTDATE
   * to the value provided
   *
   * @param bean
   *            ui data bean to be change readonly values for
   * @param readOnly
   *            to apply to the attributes or not
   */
  private void setCommonCountFlags(MobileMboDataBean bean, boolean readOnly) {
    bean.getMobileMboInfo().getAttributeInfo("ITEMNUM").setReadOnly(readOnly);
    bean.getMobileMboInfo().getAttributeInfo("LOCATION").setReadOnly(readOnly);
    bean.getMobileMboInfo().getAttributeInfo("BINNUM").setReadOnly(readOnly);
    bean.getMobileMboInfo().getAttributeInfo("SITEID").setReadOnly(readOnly);
    bean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(readOnly);
    bean.getMobileMboInfo().getAttributeInfo("LOTNUM").setReadOnly(readOnly);
    bean.getMobileMboInfo().getAttributeInfo("PHYSCNT").setReadOnly(readOnly);
    bean.getMobileMboInfo().getAttributeInfo("PHYSCNTDATE").setReadOnly(readOnly);
  }

  /**
   * handles 'save' event generated by clicking on the save button in bottom tool bar for count details pages only saves if there are no
   * errors.
   */
  public boolean save(UIEvent uievent) throws MobileApplicationException {
    PageControl page = (PageControl) UIUtil.getCurrentScreen(); // get page
    String pageID = page.getId(); // get page name

    boolean isCountPage = false;
    if ((pageID.equals("COUNT_DETAILS")) || (pageID.equals("REVIEW_DETAILS"))
        || (pageID.equals("REVIEW_ERROR_DETAILS")) || (pageID.equals("NEW_COUNT_DETAILS"))) {
      isCountPage = true;
    }

    MobileMboDataBean currentbean = page.getDataBean(); // get current data bean
    // The error flag is cleared before saving so the row leaves the error filter, which selects
    // _ERR "1".
    currentbean.setValue("_ERR", "0");

    // save and stay on page
    if (isCountPage) {
      if (isOKtoSaveAssignedCount(uievent)) {
        if (page.savePage(uievent)) { // true = no errors
          // if not in review mode, mark done locally
          if (!reviewWork()) {
            currentbean.done();
          }
        }
      }
    } // if

    return super.performEvent(uievent);
  } // save

  /**
   * handles the 'save &amp; new' event
   */
  public boolean saveAndNew(UIEvent uievent) throws MobileApplicationException {
    // determine if saving one new count or assigned count...
    AbstractMobileControl currentComponent = UIUtil.getCurrentScreen();
    MobileMboDataBean currentbean = currentComponent.getDataBean();
    String screenID = currentComponent.getId();

    if (screenID.equals("COUNT_DETAILS") || screenID.equals("REVIEW_DETAILS")
        || screenID.equals("REVIEW_ERROR_DETAILS")) {
      if (isOKtoSaveAssignedCount(uievent)) {
        // SAVE ASSIGNED COUNT
        if (currentbean != null) {
          // The error flag is cleared so a corrected row drops off the error tab.
          currentbean.setValue("_ERR", "0");
          currentbean.getDataBeanManager().save();
          if (!reviewWork()) {
            currentbean.done();
          }

          // refresh the new count page to have one row
          String newCountPageID = "NEW_COUNT_DETAILS";
          // call new page...
          UIUtil.showPageNoSave(newCountPageID, (AbstractMobileControl) uievent.getCreatingObject());
        }
      } else {
        throw new MobileApplicationException("countAndDateExist");
      }
    } else if (screenID.equals("NEW_COUNT_DETAILS")) {
      // add transactions to the list to be saved.
      if (isValidNewCount(uievent)) {
        // SAVE NEW COUNT
        if (currentbean != null) {
          currentbean.getDataBeanManager().save();
          if (!reviewWork()) {
            currentbean.done();
          }

          // call a new page
          String newCountPageID = screenID;
          UIUtil.showPageNoSave(newCountPageID, (AbstractMobileControl) uievent.getCreatingObject());
        }
      } else {
        throw new MobileApplicationException("invalidnewcount");
      }
    }

    return true;
  } // end SaveANdNew

  /**
   * Displays or hides link
   *
   * @return true if link was correctly displayed or hidden.
   */
  private boolean displayReviewLink(UIEvent uievent) throws MobileApplicationException {
    if (reviewWork()) {
      ((AbstractMobileControl) uievent.getCreatingObject()).setVisibility(true);
    } else {
      ((AbstractMobileControl) uievent.getCreatingObject()).setVisibility(false);
    }

    return true;
  } // end displayReviewLink

  /**
   * checks to see that Site Id is valid
   *
   * @return true if valid or event handled
   */
  public boolean validateSiteID(UIEvent uievent) throws MobileApplicationException {

    TextboxControl comp = (TextboxControl) uievent.getCreatingObject();
    MobileMboDataBean currentbean = comp.getDataBean();

    String newValue = (String) uievent.getValue();
    String oldSiteID = currentbean.getValue("SITEID"); // get old SITEID value

    // An empty or blank site is refused and the stored SITEID is put back without the flag used by
    // setValue elsewhere.
    if (newValue.trim().equals("")) {
      // null input
      String errMsg = MobileMessageGenerator.generate("noNullSiteID", new Object[0]);
      uievent.setEventErrored();

      // set old value
      currentbean.setValue("SITEID", oldSiteID, false);

      // display messagebox to indicate error
      UIUtil.showMessageBox(errMsg);

      UIUtil.refreshCurrentScreen();

      return true;
    }

    MobileMboDataBeanManager siteDBManager = new MobileMboDataBeanManager("SITE");
    MobileMboDataBean siteDataBean = siteDBManager.getDataBean();
    siteDataBean.getQBE().reset();
    siteDataBean.getQBE().setQbeExactMatch(true);
    siteDataBean.getQBE().setQBE("SITEID", newValue.trim());

    siteDataBean.reset();

    // The site must exist exactly in SITE; a count of zero puts back the old value and shows an
    // error.
    if (siteDataBean.count() < 1) {
      // input site not found
      String errMsg = MobileMessageGenerator.generate("enterValidSite", new Object[0]);
      uievent.setEventErrored();

      // set old value
      currentbean.setValue("SITEID", oldSiteID, false);

      // display messagebox to indicate error
      UIUtil.showMessageBox(errMsg);

      UIUtil.refreshCurrentScreen();

      return true;
    }

    return true;
  }

  /**
   * saves and closes count detail page
   *
   * @return true if page saved and closed and return to page defined by event value.
   */
  public boolean savecloseCount(UIEvent uievent) throws MobileApplicationException {

    // clear the error flag
    MobileMboDataBean currentbean = ((AbstractMobileControl) uievent.getCreatingObject()).getDataBean();
    currentbean.setValue("_ERR", "0");

    // if not in review mode, done
    if (!reviewWork()) {
      currentbean.done();

      refreshBeans(uievent);

      ((PageControl) UIUtil.getCurrentScreen()).refresh(uievent);
      return true;
    }

    // show page defined by event value
    // e.g., COUNTLIST or details etc.
    String pageID = (String) uievent.getValue();
    UIUtil.showPage(pageID);

    // refresh the current screen and bean if it needs to be re-done
    AbstractMobileControl currentScreen = UIUtil.getCurrentScreen();

    // set saved count list to be refresh
    refreshBeans(uievent);

    currentScreen.refresh(uievent);

    return true;
  } // end savecloseCount

  /**
   * checks that an inventory balance exists for the entered values
   *
   * @return true if valid or event handled
   */
  public boolean validateInvBalance(UIEvent uievent) throws MobileApplicationException {

    TextboxControl comp = (TextboxControl) uievent.getCreatingObject();
    MobileMboDataBean currentbean = comp.getDataBean();

    // call checkItemBin -- will display message box
    // (not for issue forms)
    if (currentbean.getName().indexOf("ISSUE") == -1) {
      checkItemBin(uievent);
    }

    currentbean.getMobileMbo().isNew();

    String newValue = (String) uievent.getValue();
    // An empty value is accepted without a lookup, so clearing a field never raises the balance
    // question.
    if (newValue.equals("")) {
      return true;
    }

    // name of the current component
    String changedField = comp.getStringValue("dataattribute");

    MobileMboDataBeanManager invBalancesDBManager = new MobileMboDataBeanManager("INVBALANCES");
    MobileMboDataBean invBalancesDataBean = invBalancesDBManager.getDataBean();

    invBalancesDataBean.getQBE().reset();

    invBalancesDataBean.getQBE().setQbeExactMatch(true);

    // For each attribute the typed value replaces the stored one when that attribute is the field
    // being edited; otherwise the stored value is used, and an empty stored value adds no filter.
    if (!changedField.equals("ITEMNUM")) {
      // get the value from the mbo
      if (!currentbean.getValue("ITEMNUM").equals("")) {
        invBalancesDataBean.getQBE().setQBE("ITEMNUM", currentbean.getValue("ITEMNUM"));
      }
    } else {
      invBalancesDataBean.getQBE().setQBE("ITEMNUM", newValue);
    }

    if (!changedField.equals("BINNUM")) {
      if (!currentbean.getValue("BINNUM").equals("")) {
        invBalancesDataBean.getQBE().setQBE("BINNUM", currentbean.getValue("BINNUM"));
      }
    } else {
      invBalancesDataBean.getQBE().setQBE("BINNUM", newValue);
    }

    if (!changedField.equals("CONDITIONCODE")) {
      if (!currentbean.getValue("CONDITIONCODE").equals("")) {
        invBalancesDataBean.getQBE().setQBE("CONDITIONCODE",
            currentbean.getValue("CONDITIONCODE"));
      }
    } else {
      invBalancesDataBean.getQBE().setQBE("CONDITIONCODE", newValue);
    }

    if (!changedField.equals("LOTNUM")) {
      if (!currentbean.getValue("LOTNUM").equals("")) {
        invBalancesDataBean.getQBE().setQBE("LOTNUM", currentbean.getValue("LOTNUM"));
      }
    } else {
      invBalancesDataBean.getQBE().setQBE("LOTNUM", newValue);
    }

    // issue forms hold the location in STORELOC instead of LOCATION
    if (currentbean.getName().indexOf("ISSUE") == -1) {
      if (!changedField.equals("LOCATION")) {
        if (!currentbean.getValue("LOCATION").equals("")) {
          invBalancesDataBean.getQBE().setQBE("LOCATION", currentbean.getValue("LOCATION"));
        }
      } else {
        invBalancesDataBean.getQBE().setQBE("LOCATION", newValue);
      }
    } else {
      if (!changedField.equals("STORELOC")) {
        if (!currentbean.getValue("STORELOC").equals("")) {
          invBalancesDataBean.getQBE().setQBE("LOCATION", currentbean.getValue("STORELOC"));
        }
      } else {
        invBalancesDataBean.getQBE().setQBE("LOCATION", newValue);
      }
    }

    if (!changedField.equals("SITEID")) {
      if (!currentbean.getValue("SITEID").equals("")) {
        invBalancesDataBean.getQBE().setQBE("SITEID", currentbean.getValue("SITEID"));
      }
    } else {
      invBalancesDataBean.getQBE().setQBE("SITEID", newValue);
    }

    if (!currentbean.getValue("ITEMSETID").equals("")) {
      invBalancesDataBean.getQBE().setQBE("ITEMSETID", currentbean.getValue("ITEMSETID"));
    }

    invBalancesDataBean.reset();

    int beanCount = invBalancesDataBean.count();

    // The message response drives a two-pass dialog: "-1" means no answer yet, so a question box
    // is shown; "1" accepts the value with no balance; "0" clears the field so the user can choose
    // again.
    String responseValue = UIUtil.getApplication().getUserEvent().getMsgResponse();

    // check to see if there are any inventory balances for the entered values
    if (beanCount == 0) {
      String errMsg = "";

      if (responseValue.equals("1")) {
        return true;
      } else if (responseValue.equals("0")) {
        // do nothing, let user change their choice
        uievent.setEventErrored();

        // reset field to blank
        comp.getTextField().setText("");

        return true;
      } else if (responseValue.equals("-1")) {
        errMsg = MobileMessageGenerator.generate("invBalanceNotFound", new Object[0]);

        uievent.setEventErrored();

        UIUtil.showMessageBox(errMsg, "question", UIUtil.YES | UIUtil.NO,
            UIUtil.getApplication().getUserEvent());

        return true;
      }
    }

    return true;
  } // end validateInvBalance

  /**
   * handles initialization for INVBALANCE lookup from assigned count details page
   *
   * @param mboAttr
   *            attribute the lookup is opened for
   */
  public boolean initInvBalLookup(UIEvent uievent, String mboAttr)
      throws MobileApplicationException {
    // get the Mbo from CountList and give it to the query page...
    PageControl comp = (PageControl) uievent.getCreatingObject(); // get
                                                                  // PageControl
                                                                  // component
    MobileMboDataBean currentbean = comp.getDataBean(); // get it current
                                                        // databean
    MobileMboDataBean countListbean = comp.getLaunchingControl().getDataBean();

    // Each attribute other than mboAttr filters the lookup by the launching bean's value; the
    // attribute being looked up is left open so all its values are offered.
    if (!mboAttr.equals("ITEMNUM")) {
      if (!countListbean.getValue("ITEMNUM").equals("")) {
        currentbean.getQBE().setQBE("ITEMNUM", countListbean.getValue("ITEMNUM"));
      }
    }

    if (!mboAttr.equals("BINNUM")) {
      if (!countListbean.getValue("BINNUM").equals("")) {
        currentbean.getQBE().setQBE("BINNUM", countListbean.getValue("BINNUM"));
      }
    } else {
      // "!=~NULL~" limits the lookup to balances where the looked-up attribute has a value.
      currentbean.getQBE().setQBE("BINNUM", "!=~NULL~");
    }

    if (!mboAttr.equals("CONDITIONCODE")) {
      if (!countListbean.getValue("CONDITIONCODE").equals("")) {
        currentbean.getQBE().setQBE("CONDITIONCODE", countListbean.getValue("CONDITIONCODE"));
      }
    } else {
      currentbean.getQBE().setQBE("CONDITIONCODE", "!=~NULL~");
    }

    if (!mboAttr.equals("LOTNUM")) {
      if (!countListbean.getValue("LOTNUM").equals("")) {
        currentbean.getQBE().setQBE("LOTNUM", countListbean.getValue("LOTNUM"));
      }
    } else {
      currentbean.getQBE().setQBE("LOTNUM", "!=~NULL~");
    }

    // issue and return forms hold the location in STORELOC instead of LOCATION
    if ((countListbean.getName().indexOf("ISSUE") == -1)
        && (countListbean.getName().indexOf("RETURN") == -1)) {
      if (!mboAttr.equals("LOCATION")) {
        if (!countListbean.getValue("LOCATION").equals("")) {
          currentbean.getQBE().setQBE("LOCATION", countListbean.getValue("LOCATION"));
        }
      }
    } else {
      if (!mboAttr.equals("STORELOC")) {
        if (!countListbean.getValue("STORELOC").equals("")) {
          currentbean.getQBE().setQBE("LOCATION", countListbean.getValue("STORELOC"));
        }
      }
    }

    if (!mboAttr.equals("SITEID")) {
      if (!countListbean.getValue("SITEID").equals("")) {
        currentbean.getQBE().setQBE("SITEID", countListbean.getValue("SITEID"));
      }
    }

    // for the lot look up...
    if ((!currentbean.getName().equals("LOCATIONS")) && (!mboAttr.equals("LOTNUM"))) {
      if (!countListbean.getValue("LOTNUM").equals("")) {
        currentbean.getQBE().setQBE("LOTNUM", countListbean.getValue("LOTNUM"));
      }
    }

    // The location lookup is not filtered by ITEMSETID.
    if (!mboAttr.equals("LOCATION")) {
      if (!countListbean.getValue("ITEMSETID").equals("")) {
        currentbean.getQBE().setQBE("ITEMSETID", countListbean.getValue("ITEMSETID"));
      }
    }

    currentbean.reset(); // reset current dataBean

    return true;
  } // end initInvBalLookup

  /**
   * goes to count listpage
   *
   * @return true
   */
  public boolean listpage(UIEvent uievent) throws MobileApplicationException {
    AbstractMobileControl currentComponent = UIUtil.getCurrentScreen();
    currentComponent.getDataBean();

    String pageID = currentComponent.getStringValue("listpage");
    // specify which page to return to
    if (pageID == null) {
      pageID = "listpage";
    }

    // pageID is non-null here, as null was replaced above.
    if (pageID != null) {
      UIUtil.showPage(pageID);
    }
    return true;
  }

  /**
   * A count needs a count date
   *
   * @return true if no errors found
   */
  public boolean validateCount(UIEvent uievent) throws MobileApplicationException {

    // check if validateCount is valid ...
    // if not it throws a MobileApplicationException
    if (!isValidAssignedCount(uievent)) {
      throw new MobileApplicationException("invalidcount");
    }

    return true;
  }

  /**
   * tests that count are valid for assigned count details.
   */
  protected boolean isValidAssignedCount(UIEvent uievent) throws MobileApplicationException {
    // get current mbo...
    MobileMboDataBean currentbean = UIUtil.getCurrentScreen().getDataBean();
    MobileMbo mbo = currentbean.getMobileMbo();

    // if there is a mbo then check mbo for errors
    if (mbo != null) {
      // Only a count without a date fails; a date with no count, or neither, is accepted.
      boolean cntNull = mbo.isNull("ADJUSTEDPHYSCNT");
      boolean dateNull = mbo.isNull("ADJUSTEDPHYSCNTDATE");

      if (!cntNull && dateNull) {
        return false;
      }
    }

    return true;
  }

  /**
   * test is for negative count, if yes, throw MobileApplicationException
   *
   * @return true if not counted negatively
   */
  protected boolean isNegativeCount(UIEvent uievent) throws MobileApplicationException {
    TextboxControl comp = (TextboxControl) uievent.getCreatingObject();

    String value = comp.getControlValue(); // get the value

    double dValue = CDCMobileMboDataFormatter.stringToDouble(value);

    // check if count is less than zero, if so then throw exception
    if (dValue < 0) {
      throw new MobileApplicationException("nonegative");
    }
    return true;
  }

  /**
   * validates new count
   *
   * @return true if new count is valid
   */
  public boolean validateNewCount(UIEvent uievent) throws MobileApplicationException {
    // get current mbo...
    MobileMboDataBean currentbean = UIUtil.getCurrentScreen().getDataBean();
    MobileMbo mbo = currentbean.getMobileMbo();

    // A row marked for deletion is not validated, so it can be left without complete values.
    if (mbo.isToBeDeleted()) {
      // no validation is needed.
    } else {

      // check if newCount is valid ...
      // if not it throws a MobileApplicationException
      if (!isValidNewCount(uievent)) {
        throw new MobileApplicationException("invalidnewcount");
      }
    }

    return true;
  }

  /**
   * goes to the given event if the new count has been saved, otherwise, then if invalid, it asks if the user want's to continue
   *
   * @return true if user responded or event handled.
   */
  public boolean newCountToEventID(UIEvent uievent, String eventID, String okCancelMsgKey)
      throws MobileApplicationException {

    // if OK then put current dataBean back to it's current value
    if (uievent.getMsgResponse().equals("1")) {
      MobileMboDataBean currentbean = UIUtil.getCurrentScreen().getDataBean();
      // if invalid count wipe out the current bean.
      if (okCancelMsgKey.equalsIgnoreCase("invalidnewcountOkCancel")) {
        currentbean.remove(); // remove the new count inserted
      } else if (okCancelMsgKey.equalsIgnoreCase("invalidcountOkCancel")) {
        currentbean.reset();
      }

      UIUtil.handleEvent(eventID);
      return true;
    }

    // if user attempts to continue and if !cancel, then test for validity
    if (uievent.getMsgResponse().equals("-1")) {
      // check validity of the new count, if valid continue.
      if (isValidNewCount(uievent)) {

        MobileMboDataBean currentDataBean = UIUtil.getCurrentScreen().getDataBean();

        if (currentDataBean != null && !reviewWork()) {
          // in non-review mode, mark local as done
          currentDataBean.done();
        }

        UIUtil.handleEvent(eventID);
        return true;
      } else {
        UIUtil.showOKCANCELMessageBox(uievent, MobileMessageGenerator.generate(okCancelMsgKey, new Object[0]));
        uievent.setEventErrored();

        return true;
      }
    }

    // Any other response, such as cancel, stays on the page.
    return true;
  }

  /**
   * tests to see if new count is valid, if not false is returned.
   *
   * @return true if new count is valid
   */
  protected boolean isValidNewCount(UIEvent uievent) throws MobileApplicationException {
    // get current mbo...
    MobileMboDataBean currentbean = UIUtil.getCurrentScreen().getDataBean(); // get current databean
    MobileMbo mbo = currentbean.getMobileMbo(); // get current mbo

    // need to check each item to make sure they are appropriate filled in.
    if (!(mbo.isNull("ITEMNUM")) && !(mbo.isNull("LOCATION")) && !(mbo.isNull("ADJUSTEDPHYSCNT"))
        && !(mbo.isNull("ADJUSTEDPHYSCNTDATE"))) {
      if ((mbo.getValue("ITEMNUM").equals("")) || (mbo.getValue("LOCATION").equals(""))) {
        return false;
      }

      return true;
    }

    return false;
  }

  /**
   * checks whether another count already exists for the same site, item, bin and location
   *
   * @return true
   */
  public boolean checkItemBin(UIEvent uievent) throws MobileApplicationException {
    TextboxControl changedTextbox = (TextboxControl) uievent.getCreatingObject();
    MobileMbo mbo = changedTextbox.getParentControl().getDataBean().getMobileMbo();

    MobileMboDataBean allCountListBean = DataBeanCache.findDataBean("allCountListBean");
    // The list of assigned counts is reused from the cache when present and requeried from its
    // first row, so the duplicate check always scans from row 0.
    if (allCountListBean == null) {
      MobileMboDataBeanManager manager = new MobileMboDataBeanManager("COUNT_ASSIGNED");
      allCountListBean = manager.getDataBean();
      allCountListBean.setCurrentPosition(0);
    } else {
      allCountListBean.reset();
      allCountListBean.setCurrentPosition(0);
    }

    // A null value means there is nothing to compare, so the check ends before reading the changed
    // field.
    String newValue = (String) uievent.getValue();
    if (newValue == null) {
      return true;
    }

    // determine which field changed
    String changedField = changedTextbox.getStringValue("dataattribute");

    String itemNum = "";
    String binNum = "";
    String location = "";

    // Only a change to ITEMNUM autocompletes the related fields, checks whether a lot number is
    // required and recopies the description.
    if (changedField.equals("ITEMNUM")) {
      String fieldArray[] = { "BINNUM", "CONDITIONCODE", "LOTNUM", "SITEID", "ITEMSETID",
          "LOCATION" };
      autocomplete(uievent, fieldArray);

      String verifyFieldLotNum[] = { "LOTNUM" };
      verifyLotNumRequired(uievent, verifyFieldLotNum);

      itemNum = newValue;
      binNum = mbo.getValue("BINNUM");
      location = mbo.getValue("LOCATION");

      // get item set id
      String itemSetID = mbo.getValue("ITEMSETID");

      // ITEM_DESCRIPTION is opened for writing only for the copy below and is made read only again
      // afterwards.
      mbo.getMobileMboInfo().getAttributeInfo("ITEM_DESCRIPTION").setReadOnly(false);
      // The description is first set to a single space so the value copied next differs from the
      // stored one; an unchanged value would not be applied.
      mbo.setValue("ITEM_DESCRIPTION", " "); // need to clean out the value, or else it won't
      // get set below in copyItemDescription since its value hasn't changed
      copyItemDescription(mbo, itemNum, itemSetID);
      mbo.getMobileMboInfo().getAttributeInfo("ITEM_DESCRIPTION").setReadOnly(true);
    }

    if (changedField.equals("BINNUM")) {
      binNum = newValue;
      itemNum = mbo.getValue("ITEMNUM");
      location = mbo.getValue("LOCATION");
    }

    if (changedField.equals("LOCATION")) {
      location = newValue;
      itemNum = mbo.getValue("ITEMNUM");
      binNum = mbo.getValue("BINNUM");
    }

    String siteID = mbo.getValue("SITEID");

    // SITEID, ITEMNUM, BINNUM and LOCATION must be filled in
    if (itemNum == null || location == null || binNum == null || siteID == null || siteID.equals("")
        || itemNum.equals("") || location.equals("") || binNum.equals("")) {
      return true;
    }

    // check for exact match for all values
    if (checkItemBinMatches(allCountListBean, mbo, siteID, itemNum, binNum, location)) {
      // show messagebox
      String errMsg = MobileMessageGenerator.generate("itemBinLocExists", new Object[0]);
      UIUtil.showMessageBox(errMsg);

      return true;
    }

    return true;
  }

  /**
   * Copies the item description of the inventory balance with the given item and item set
   *
   * @param mbo
   *            mbo to copy the description to
   * @param itemNum
   *            item number
   * @param itemSetID
   *            item set id
   */
  protected void copyItemDescription(MobileMbo mbo, String itemNum, String itemSetID)
      throws MobileApplicationException {
    // get the real databean
    MobileMboDataBean invBalancesBean = null;

    invBalancesBean = DataBeanCache.findDataBean("INVBALANCES");

    if (invBalancesBean == null) {
      MobileMboDataBeanManager manager = new MobileMboDataBeanManager("INVBALANCES");
      invBalancesBean = manager.getDataBean();
    }

    if (invBalancesBean != null) {
      MobileMboQBE qbe = invBalancesBean.getQBE();
      qbe.reset();
      qbe.setQBE("ITEMNUM", itemNum);
      qbe.setQbeExactMatch(true);
      invBalancesBean.reset();

      boolean matchFound = false;
      int i = 0;
      MobileMbo invBalMbo = invBalancesBean.getMobileMbo(i);

      // The scan stops at the first balance whose ITEMSETID equals itemSetID, or when
      // getMobileMbo(i) returns null past the last row; with no match the mbo is left untouched.
      while (!matchFound && invBalMbo != null) {
        String invBalItemSetID = invBalMbo.getValue("ITEMSETID");
        if (invBalItemSetID.equals(itemSetID)) {
          matchFound = true;
          String description = invBalMbo.getValue("ITEM_DESCRIPTION");

          // still have to set description independently because the multiple lookup
          // will not set it if the item has not changed
          mbo.setValue("ITEM_DESCRIPTION", description, false);
          mbo.setValue("ITEMNUM", itemNum);

        } // if
        else {
          // go onto the next mbo
          i++;
          invBalMbo = invBalancesBean.getMobileMbo(i);
        }
      } // while loop
    } // if(invBalancesBean != null)
  }

  /**
   * Checks whether another mbo in the bean has the same site, item, bin and location
   *
   * @return true if matching
   */
  private boolean checkItemBinMatches(MobileMboDataBean bean, MobileMbo oldMbo, String oldSiteID,
      String oldItemNum, String oldBinNum, String oldLocation)
      throws MobileApplicationException {
    int rowCount = bean.count();

    MobileMbo currentMbo = null;
    for (int i = 0; i < rowCount; i++) {
      currentMbo = bean.getMobileMbo(i);
      // The mbo being edited is skipped so it never matches itself; any other row with the same
      // site, item, bin and location counts as a duplicate.
      if (currentMbo.equals(oldMbo)) {
        continue;
      }

      String currentSiteID = currentMbo.getValue("SITEID");
      String currentItemNum = currentMbo.getValue("ITEMNUM");
      String currentBinNum = currentMbo.getValue("BINNUM");
      String currentLocation = currentMbo.getValue("LOCATION");

      // Site, item and location are compared ignoring case, but BINNUM must match exactly, so "a1"
      // and "A1" are different bins here.
      if (currentSiteID.equalsIgnoreCase(oldSiteID) && currentItemNum.equalsIgnoreCase(oldItemNum)
          && currentBinNum.equals(oldBinNum) && currentLocation.equalsIgnoreCase(oldLocation)) {
        return true;
      }
    }

    return false;
  }

  public boolean doSave(UIEvent uievent) throws MobileApplicationException {
    MobileMboDataBean currentbean = UIUtil.getCurrentScreen().getDataBean();
    MobileMbo mbo = currentbean.getMobileMbo();

    // A new row with no count is removed and the removal saved; the method still returns false.
    if (mbo != null && mbo.isNew() && mbo.isNull("ADJUSTEDPHYSCNT")) {
      currentbean.remove();

      currentbean.getDataBeanManager().save();
    }

    return false;
  }

  /**
   * Shows assigned count details for items not counted. Get tab, then get databean for tab make databean.reset() with
   * ADJUSTEDPHYSCNT(type=ISNULL) in QBE
   */
  public boolean showNotCounted(UIEvent uievent) throws MobileApplicationException {
    TabControl comp = (TabControl) uievent.getCreatingObject(); // get TabControl
                                                                // component
    TabGroupControl tabComp = (TabGroupControl) comp.getParentControl(); // get
                                                                         // Tab
                                                                         // Parent
    tabComp.getParentControl();

    MobileMboDataBean dataBean = comp.getDataBean(); // ObjectPageDataBean

    if (dataBean != null) {
      // The QBE is cleared only when the bean is not filtered, so an existing filter is kept and
      // the null-count condition is added to it.
      if (!dataBean.isFiltered()) {
        dataBean.getQBE().reset();
      }

      // "~NULL~" selects rows with no adjusted count, that is items not yet counted.
      dataBean.getQBE().setQBE("ADJUSTEDPHYSCNT", "~NULL~"); // set the QBE
      dataBean.reset(); // execute query
    }

    return true;
  }

  /**
   * Sets to only show items counted in this session.
   *
   * @return true
   */
  public boolean showCounted(UIEvent uievent) throws MobileApplicationException {
    AbstractMobileControl comp = (AbstractMobileControl) uievent.getCreatingObject(); // get
                                                                                      // AbstractMobileControl
                                                                                      // component

    MobileMboDataBean dataBean = comp.getDataBean(); // ObjectPageDataBean

    if (dataBean != null) {
      dataBean = setCountedFilter(dataBean);
    }

    return true;
  }

  /**
   * Set counted items filter
   *
   * @return the filtered data bean
   */
  private MobileMboDataBean setCountedFilter(MobileMboDataBean dataBean)
      throws MobileApplicationException {
    // filter for 'real' items only
    dataBean.setModifiedFilter();

    dataBean.getQBE().setQBE("ADJUSTEDPHYSCNT", "!=~NULL~"); // set
                                                             // the
                                                             // QBE
    dataBean.reset(); // execute query

    return dataBean;
  }

  /**
   * Sets to show items that have error this session.
   *
   * @return true
   */
  public boolean showErroredCounted(UIEvent uievent) throws MobileApplicationException {
    AbstractMobileControl comp = (AbstractMobileControl) uievent.getCreatingObject(); // get
                                                                                      // AbstractMobileControl
                                                                                      // component

    MobileMboDataBean dataBean = comp.getDataBean(); // ObjectPageDataBean

    if (dataBean != null) {
      dataBean = setErrorFilter(dataBean);
    }

    return true;
  }

  /**
   * Set counted error filter
   *
   * @return the filtered data bean
   */
  private MobileMboDataBean setErrorFilter(MobileMboDataBean dataBean)
      throws MobileApplicationException {

    // _ERR "1" marks rows with errors; save paths set it to "0".
    dataBean.setInternalQBE("_ERR", "1");
    dataBean.getQBE().setQBE("ADJUSTEDPHYSCNT", "!=~NULL~"); // set
                                                             // the
                                                             // QBE
    dataBean.reset(); // execute query

    return dataBean;
  }

  /**
   * Determines if tab should be displayed, and does filters on tabs.
   *
   * @return true
   */
  private boolean showTab(UIEvent uievent) throws MobileApplicationException {
    String tabName = ((AbstractMobileControl) uievent.getCreatingObject()).getId().toLowerCase();

    // A tab whose ID contains "error", in any case, gets the error filter; every other tab gets
    // the counted filter.
    if (tabName.indexOf("error") > -1) {
      showErroredCounted(uievent);
    } else {
      showCounted(uievent);
    }

    MobileMboDataBean dataBean = ((AbstractMobileControl) uievent.getCreatingObject())
        .getDataBean();

    // The tab is shown only when its filter returns at least one row.
    if ((dataBean != null) && (dataBean.count() > 0)) {
      ((AbstractMobileControl) uievent.getCreatingObject()).setVisibility(true);
    } else {
      ((AbstractMobileControl) uievent.getCreatingObject()).setVisibility(false);
    }

    // The QBE is cleared after deciding visibility, so the filters above only decide whether the
    // tab is shown.
    if (dataBean != null) {
      dataBean.getQBE().reset();
      dataBean.reset();
    }

    return true;
  }

  /**
   * Moves to the first record of the new count page
   *
   * @return false
   */
  public boolean insertNewCount(UIEvent uievent) throws MobileApplicationException {
    // get to the first record
    MobileMboDataBean currentbean = UIUtil.getCurrentScreen().getDataBean();
    // The page is set to its first row; false lets the event carry on.
    currentbean.setCurrentPosition(0);

    return false;
  }

  /**
   * if current screen (based on screen id) is in error, this handler will validate count panel fields.
   *
   * @return true if valid or event handled
   */
  public boolean validateErrorPage(UIEvent uievent) throws MobileApplicationException {
    // get current bean to check if page name is in the list
    AbstractMobileControl currentComponent = UIUtil.getCurrentScreen();
    currentComponent.getDataBean();

    String screenID = currentComponent.getId();

    if (screenID.equals("REVIEW_ERROR_DETAILS")) {
      if (isValidNewCount(uievent)) {
        return true;
      } else {
        throw new MobileApplicationException("invalidnewcount");
      }
    } // if screenID

    return true;
  } // end validateErrorPage

  /**
   * returns true if reviewing assigned counts in review work mode
   */
  private boolean reviewWork() throws MobileApplicationException {
    // REVIEWWORK is a boolean preference; when true, saves leave rows not marked done so they can
    // be reviewed.
    return UIUtil.getApplication().getBooleanPreference("REVIEWWORK");
  }

  /**
   * handles the 'save &amp; return' event generated by the button in bottom tool bar for count details pages
   */
  public boolean saveAndReturn(UIEvent uievent) throws MobileApplicationException {

    // determine if saving one new count or assigned count...
    AbstractMobileControl currentComponent = UIUtil.getCurrentScreen();

    MobileMboDataBean currentbean = currentComponent.getDataBean();
    String screenID = currentComponent.getId();

    if (screenID.equals("COUNT_DETAILS") || screenID.equals("REVIEW_DETAILS")
        || screenID.equals("REVIEW_ERROR_DETAILS")) {
      if (isOKtoSaveAssignedCount(uievent)) {
        // SAVE ASSIGNED COUNT
        if (currentbean != null) {
          currentbean.setValue("_ERR", "0");

          if (!reviewWork()) {
            currentbean.done();
          }

          String tabID = "assignedTab";

          // The list tab matches the page left: review details go to reviewTab, error details to
          // errorTab, others to assignedTab.
          if (screenID.equals("REVIEW_DETAILS")) {
            tabID = "reviewTab";
          } else if (screenID.equals("REVIEW_ERROR_DETAILS")) {
            tabID = "errorTab";
          }

          // go to count list page for count details...
          String newPageID = "COUNTLIST";

          UIUtil.showPage(newPageID);

          // to get screen update to happen first...
          PageControl page = (PageControl) UIUtil.getCurrentScreen();

          refreshBeans(uievent);

          // set the current tab to the assigned count tab or review count or
          // error
          TabGroupControl TABS = (TabGroupControl) page.findChild("countTabs");
          Iterator allTabs = TABS.getChildren();

          AbstractMobileControl thisChild;
          while (allTabs.hasNext()) {
            thisChild = (AbstractMobileControl) allTabs.next();

            if (thisChild.getId().equalsIgnoreCase(tabID)) {
              TABS.setCurrentTab((TabControl) thisChild);
              break;
            }
          }
        }
      } else {
        throw new MobileApplicationException("countAndDateExist");
      }
    } // if
    else if (screenID.equals("NEW_COUNT_DETAILS")) {
      // add transactions to the list to be saved.
      if (isValidNewCount(uievent)) {
        // SAVE NEW COUNT
        if (currentbean != null) {

          // don't need to do this if in review work mode
          if (!reviewWork()) {
            currentbean.done();
          }

          // Need to go to the Count List
          String tabID = "assignedTab";

          // go to count list page for count details...
          String newPageID = "COUNTLIST";

          UIUtil.showPage(newPageID);

          // to get screen update to happen first .
          PageControl page = (PageControl) UIUtil.getCurrentScreen();

          refreshBeans(uievent);

          // set the current tab to the assigned count tab
          TabGroupControl TABS = (TabGroupControl) page.findChild("countTabs");
          Iterator allTabs = TABS.getChildren();

          AbstractMobileControl thisChild;

          while (allTabs.hasNext()) {
            thisChild = (AbstractMobileControl) allTabs.next();

            if (thisChild.getId().equalsIgnoreCase(tabID)) {
              TABS.setCurrentTab((TabControl) thisChild);
              break;
            }
          }
        }
      } else {
        throw new MobileApplicationException("invalidnewcount");
      } // else
    } // if

    return true;
  } // End saveAndReturn

  /**
   * This will set all the count list databeans to be refreshed for a new page visit
   */
  private void refreshBeans(UIEvent uievent) throws MobileApplicationException {
    // set saved count list to be refresh
    MobileMboDataBean countListBean;

    // have to make sure counts list page displays all counts
    countListBean = DataBeanCache.findDataBean("COUNT_LIST");

    if (countListBean != null) {
      countListBean.reset();
    }

    // also have to make sure review list reflects changes
    countListBean = DataBeanCache.findDataBean("COUNT_REVIEW");

    if (countListBean != null) {
      countListBean.reset();
    }

    // also have to make sure error list reflects the changes
    countListBean = DataBeanCache.findDataBean("COUNT_ERROR");

    if (countListBean != null) {
      countListBean.reset();
    }
  }

  /**
   * handles 'save &amp; get next' event generated by the button in bottom tool bar for count details pages
   */
  public boolean saveAndGetNext(UIEvent uievent) throws MobileApplicationException {
    // need to save and get next item.
    AbstractMobileControl currentComponent = UIUtil.getCurrentScreen();
    MobileMboDataBean currentbean = currentComponent.getDataBean(); // get
                                                                    // current
                                                                    // databean
                                                                    // from the
                                                                    // component

    if (isOKtoSaveAssignedCount(uievent)) {

      if (!reviewWork()) {
        // mark current as done
        currentbean.done();

      }

      // nextrec moves the record and sets the read only flags for the row it lands on.
      nextrec(uievent);

      // force show of correct page
      String pageName = currentComponent.getId();
      MobileMbo mbo = currentbean.getMobileMbo(); // get mbo
      // After moving on, an assigned count page showing a new row or one without an item switches
      // to the new count page, and a new count page showing a stored row switches back.
      if ((mbo != null) && (pageName.equals("COUNT_DETAILS"))
          && (mbo.isNew() || mbo.isNull("ITEMNUM") || mbo.getValue("ITEMNUM").equals(""))) {
        // show new count page
        UIUtil.getApplication().showScreen("NEW_COUNT_DETAILS", currentComponent, false, false);
      } else if ((mbo != null) && (pageName.equals("NEW_COUNT_DETAILS")) && !mbo.isNew()) {
        // show assigned count page
        UIUtil.getApplication().showScreen("COUNT_DETAILS", currentComponent, false, false);
      }
    } else {
      throw new MobileApplicationException("countAndDateExist");
    }

    return true;

  } // end save and get next

  /**
   * Count and date must both exist for assigned count details pages
   */
  protected boolean isOKtoSaveAssignedCount(UIEvent uievent) throws MobileApplicationException {
    // get current mbo...
    MobileMboDataBean currentbean = UIUtil.getCurrentScreen().getDataBean();
    MobileMbo mbo = currentbean.getMobileMbo(); // get current mbo value

    // if there is a mbo then check mbo for errors
    if (mbo != null) {
      // Unlike isValidAssignedCount, this needs both the count and its date; a missing mbo is
      // treated as OK.
      boolean cntNull = mbo.isNull("ADJUSTEDPHYSCNT");
      boolean dateNull = mbo.isNull("ADJUSTEDPHYSCNTDATE");

      if (cntNull || dateNull) {
        return false;
      }
    }

    return true;
  }

  /**
   * Opens the details page for the count selected on the current tab
   */
  public boolean countSelected(UIEvent uievent) throws MobileApplicationException {

    PageControl page = (PageControl) UIUtil.getCurrentScreen();

    TabGroupControl TABS = (TabGroupControl) page.findChild("countTabs");
    TabControl currentTAB = null;
    String tabID = "";

    if (TABS != null) {
      currentTAB = TABS.getCurrentTab();
      tabID = currentTAB.getId();
    }

    MobileMboDataBean bean = null;

    if (currentTAB != null) {
      bean = currentTAB.getDataBean();

    }

    MobileMbo mbo = null;

    if (bean != null) {
      mbo = bean.getMobileMbo();
    }

    if ((mbo != null) && (!mbo.isNull("ITEMNUM"))) {
      // Opening an assigned count stamps the count date with the current time before the page is
      // shown.
      if (tabID.equals("assignedTab")) {
        // if this is a assigned count detail page, then mark new value with
        // current date/time
        mbo.setDateValue("ADJUSTEDPHYSCNTDATE", bean.getCurrentTime());
        UIUtil.showPage("COUNT_DETAILS");

        UIUtil.refreshCurrentScreen();
        return true;
      } else if (tabID.equals("reviewTab")) {
        UIUtil.refreshCurrentScreen();
        UIUtil.showPage("REVIEW_DETAILS");

        return true;
      } else
      {
        return true;
      }
    }

    // let them know they need to select a transaction
    String errMsg = MobileMessageGenerator.generate("pleaseSelectItem", new Object[0]);
    UIUtil.showFailureMessageBox(errMsg);

    return true;
  }

  /**
   * Marks the selected transaction as done and saves it, after asking the user
   */
  public boolean commitSelected(UIEvent uievent) throws MobileApplicationException {
    PageControl page = (PageControl) UIUtil.getCurrentScreen();

    MobileMboDataBean bean = null;

    if (page.getId().equals("REVIEW_DETAILS")) {
      bean = page.getDataBean();
    } else {
      TabGroupControl TABS = (TabGroupControl) page.findChild("countTabs");
      TabControl currentTAB = null;

      if (TABS != null) {
        currentTAB = TABS.getCurrentTab();
      }

      if (currentTAB != null) {
        bean = currentTAB.getDataBean();
      }
    }

    MobileMbo mbo = null;

    if (bean != null) {
      mbo = bean.getMobileMbo();
    }

    // An empty list is reported before the missing-row check, as it also leaves no current mbo.
    if ((bean != null) && (bean.count() == 0)) {
      String errMsg = MobileMessageGenerator.generate("noTransToCommit", new Object[0]);
      UIUtil.showFailureMessageBox(errMsg);

      return true;
    }

    if (mbo == null) {
      // let them know they need to select a transaction
      String errMsg = MobileMessageGenerator.generate("pleaseSelectTransaction", new Object[0]);
      UIUtil.showFailureMessageBox(errMsg);

      return true;
    }

    else {
      // "1" is OK on the confirm box: the row is marked done, saved and the page named by the
      // event value is shown; "-1" means not yet asked.
      if (uievent.getMsgResponse().equals("1")) {
        bean.done();

        bean.getDataBeanManager().save();

        UIUtil.showPage((String) uievent.getValue());

        return true;
      } else if (uievent.getMsgResponse().equals("-1")) {
        UIUtil.showOKCANCELMessageBox(uievent,
            MobileMessageGenerator.generate("OKcommitTransaction", new Object[0]));

        return true;
      }
    }

    return false;
  }

  /**
   * put up message box asking if you want to upload all transactions, if there are none, you can not upload transactions
   */
  public boolean commitAll(UIEvent uievent) throws MobileApplicationException {
    // mark all for upload
    String errMsg;

    PageControl page = (PageControl) UIUtil.getCurrentScreen();

    MobileMboDataBean bean = null;

    TabGroupControl TABS = (TabGroupControl) page.findChild("countTabs");
    TabControl currentTAB = null;

    if (TABS != null) {
      currentTAB = TABS.getCurrentTab();
    }

    if (currentTAB != null) {
      bean = currentTAB.getDataBean();
    }

    if ((bean != null) && (bean.count() == 0)) {
      // no transactions to upload
      errMsg = MobileMessageGenerator.generate("noTransactions", new Object[0]);
      UIUtil.showFailureMessageBox(errMsg);

      return true;
    }

    // "1" is OK on the confirm box and marks every row of the tab's bean done; "-1" asks first.
    if (uievent.getMsgResponse().equals("1")) {
      // mark all as "done"
      bean.doneAll();

      refreshBeans(uievent);

      page.refresh(uievent);

      return true;
    } else if (uievent.getMsgResponse().equals("-1")) {
      errMsg = MobileMessageGenerator.generate("OKcommitAllTransaction", new Object[0]);
      UIUtil.showOKCANCELMessageBox(uievent, errMsg);

      return true;
    }

    return false;
  }

  /**
   * mark changes as "done"
   */
  public boolean done(UIEvent uievent) throws MobileApplicationException {
    AbstractMobileControl component = (AbstractMobileControl) uievent.getCreatingObject(); // get
                                                                                           // AbstractMobileControl
                                                                                           // component

    MobileMboDataBean dataBean = component.getDataBean(); // get the
                                                          // ObjectPageDataBean

    if (uievent.getMsgResponse().equals("1")) {
      dataBean.done();

      refreshBeans(uievent);

      PageControl page = (PageControl) UIUtil.getCurrentScreen();
      page.refresh(uievent);

      return true;
    } else if (uievent.getMsgResponse().equals("-1")) {
      UIUtil.showOKCANCELMessageBox(uievent, MobileMessageGenerator.generate("surethis", new Object[0]));

      return true;
    }

    return false;

  }

  /**
   * mark the reviewed count as "done" and return to the count list.
   */
  public boolean donePage(UIEvent uievent) throws MobileApplicationException {

    // get current bean to check if page name is in the list
    AbstractMobileControl page = UIUtil.getCurrentScreen();
    MobileMboDataBean bean = page.getDataBean(); // get current databean

    // Only review pages are handled on OK; a count without both value and date throws instead of
    // being marked done.
    if (uievent.getMsgResponse().equals("1")) {
      String theScreenID = page.getId();

      if (theScreenID.equals("REVIEW_DETAILS") || theScreenID.equals("REVIEW_ERROR_DETAILS")) {
        if (!isOKtoSaveAssignedCount(uievent)) {
          throw new MobileApplicationException("countAndDateExist");
        }
        // SAVE ASSIGNED COUNT
        if (bean != null) {
          bean.done();

          String tabID = "reviewTab";

          if (theScreenID.equals("REVIEW_ERROR_DETAILS")) {
            tabID = "errorTab";
          }

          // go to count list page for count details...
          String newPageID = "COUNTLIST";

          UIUtil.showPage(newPageID);

          // to get screen update to happen first...
          PageControl countListPage = (PageControl) UIUtil.getCurrentScreen();

          refreshBeans(uievent);

          // set the current tab to the review count or error tab
          TabGroupControl TABS = (TabGroupControl) countListPage.findChild("countTabs");
          Iterator allTabs = TABS.getChildren();

          AbstractMobileControl thisChild;

          while (allTabs.hasNext()) {
            thisChild = (AbstractMobileControl) allTabs.next();

            if (thisChild.getId().equalsIgnoreCase(tabID)) {
              TABS.setCurrentTab((TabControl) thisChild);
              break;
            }
          }

          // refresh the saved list...
          countListPage.refresh(uievent);

          return true;
        }
      }
    }

    else if (uievent.getMsgResponse().equals("-1")) {
      String errMsg = MobileMessageGenerator.generate("OKcommitThis", new Object[0]);
      UIUtil.showOKCANCELMessageBox(uievent, errMsg);

      return true;
    }

    return true;
  } // end donePage

  /**
   * Sets up a new count record with the default storeroom and the current date.
   */
  public boolean setNewCountDefaults(UIEvent uievent) throws MobileApplicationException {
    MobileMboDataBean bean = DataBeanCache.findDataBean("COUNT_LIST");

    if (bean != null) {
      // A new count keeps all key fields editable.
      setCommonCountFlags(bean, false);

      // A row is inserted unless the current row is already pending insert, so repeated calls
      // reuse one new row.
      if ((bean.getMobileMbo() == null)
          || ((bean.getMobileMbo() != null) && !bean.getMobileMbo().isToBeInserted())) {
        bean.insert();
      }

      MobileMbo mbo = bean.getMobileMbo();

      String storeroomParameter = UIUtil.getApplication().getDefaultStoreroom();
      mbo.setValue("LOCATION", storeroomParameter);

      mbo.setDateValue("ADJUSTEDPHYSCNTDATE", bean.getCurrentTime());
    }

    return true;
  } // end setNewCountDefaults
}
