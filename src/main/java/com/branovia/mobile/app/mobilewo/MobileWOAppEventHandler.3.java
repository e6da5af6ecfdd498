package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobileapp.WOApp;

import java.util.Date;

/**
 * This handler serves the mobile work order application's UI events.
 */
public class MobileWOAppEventHandler extends com.branovia.mobile.app.AppEventHandler
{
  /**
   * Creates a follow-up work order of class woClass from the record on the current screen. It
   * copies fields, multi asset/location rows and work logs, then records relations in both
   * directions and hands the new record to the worklist. It returns true whenever no exception is
   * thrown. When the current bean is neither WORKORDER nor TICKET, only the header defaults and
   * work logs are set.
   */
  public boolean createfollowupworkorder(UIEvent event, String woClass)
    throws MobileApplicationException
  {
    MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();
    WOApp application = (WOApp)UIUtil.getApplication();
    MobileMbo sourceMbo = currentBean.getMobileMbo();
    Date currentTime = currentBean.getCurrentTime();
    MobileMboDataBean followUpBean = (new MobileMboDataBeanManager("WORKORDER")).getDataBean();
    // The key is generated before any row exists because the same woNum is later stamped as
    // RECORDKEY on copied multi rows and as PARENT on CHILD work orders.
    String woNum = com.branovia.mobile.ui.AutoKeyGenerator.generateKey("WORKORDER");
    followUpBean.insert();
    followUpBean.setValue("WONUM", woNum);
    followUpBean.setValue("WOCLASS", woClass);
    // The status comes from the application's WOSTATUS default, falling back to WAPPR.
    followUpBean.setValue("STATUS", application.getDefaultValue(currentBean, "WOSTATUS", "WAPPR"));
    followUpBean.setValue("ESTDUR", "0");
    // All three dates share one currentTime value, so they are always equal on the new record.
    followUpBean.getMobileMbo().setDateValue("STATUSDATE", currentTime);
    followUpBean.getMobileMbo().setDateValue("REPORTDATE", currentTime);
    followUpBean.getMobileMbo().setDateValue("CHANGEDATE", currentTime);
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
      // The new owner fields start as the source's current OWNER and OWNERGROUP.
      followUpBean.setValue("NEWOWNER", sourceMbo.getValue("OWNER"));
      followUpBean.setValue("NEWOWNERGROUP", sourceMbo.getValue("OWNERGROUP"));
      followUpBean.setValue("COMMODITYGROUP", sourceMbo.getValue("COMMODITYGROUP"));
      followUpBean.setValue("COMMODITY", sourceMbo.getValue("COMMODITY"));
      followUpBean.setValue("SUPERVISOR", sourceMbo.getValue("SUPERVISOR"));
      // WORKTYPE is carried over only when the follow-up has the same class as the source,
      // compared without regard to case. For example, a source of class WORKORDER with woClass
      // "workorder" keeps its work type, while any other woClass gets an empty WORKTYPE.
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
      createSpecRecords(sourceMbo, followUpBean, currentBean);
      MobileMboDataBean sourceMultiBean = currentBean.getDataBean("WOMULTIASSETLOCCI");
      MobileMboDataBean targetMultiBean = followUpBean.getDataBean("WOMULTIASSETLOCCI");
      // The query-by-example criteria are cleared and the bean reset so that count() and the
      // indexed reads below cover the bean's rows with no query criteria left on it.
      sourceMultiBean.getQBE().reset();
      sourceMultiBean.reset();
      int multiCount = sourceMultiBean.count();
      for(int i = 0; i < multiCount; i++)
      {
        // insert() must come before the no-argument getMobileMbo(), because that call returns the
        // row just inserted, which is the one being filled.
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
        // Copied rows are re-pointed at the new work order. Without this they would still carry
        // the source record's class and key.
        targetMultiMbo.setValue("RECORDCLASS", woClass);
        targetMultiMbo.setValue("RECORDKEY", woNum);
        targetMultiBean.setValue("COPIED", "1");
      }

      // Copied multi rows are saved through their own bean's manager, apart from the final header
      // save.
      targetMultiBean.getDataBeanManager().save();
    } else
    if(currentBean.getName().equalsIgnoreCase("TICKET"))
    {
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
      // The value is compared without regard to case against CHILD, TASK, MULTI and TOPLEVEL. Any
      // other value carries over no multi asset/location rows.
      if(createWoMulti.equalsIgnoreCase("CHILD"))
      {
        MobileMboDataBean ticketMultiBean = currentBean.getDataBean("TKMULTIASSETLOCCI");
        String siteId = sourceMbo.getValue("SITEID");
        int multiCount = ticketMultiBean.count();
        for(int i = 0; i < multiCount; i++)
        {
          MobileMbo ticketMultiMbo = ticketMultiBean.getMobileMbo(i);
          // Only ticket rows whose ISPRIMARY is exactly "0" become child work orders. A row with
          // any other value, including an empty one, is skipped.
          if(!"0".equals(ticketMultiMbo.getValue("ISPRIMARY")))
            continue;
          followUpBean.insert();
          String childWoNum = com.branovia.mobile.ui.AutoKeyGenerator.generateKey("WORKORDER");
          MobileMbo childMbo = followUpBean.getMobileMbo();
          childMbo.setValue("DESCRIPTION", sourceMbo.getValue("DESCRIPTION"));
          childMbo.setValue("DESCRIPTION_LONGDESCRIPTION", sourceMbo.getValue("DESCRIPTION_LONGDESCRIPTION"));
          // Each child points back to the follow-up through PARENT but gets its own WONUM
          // generated below.
          childMbo.setValue("PARENT", woNum);
          childMbo.setValue("ORIGRECORDCLASS", sourceMbo.getValue("CLASS"));
          childMbo.setValue("ESTDUR", "0");
          childMbo.setValue("ORGID", sourceMbo.getValue("ORGID"));
          childMbo.setValue("SITEID", sourceMbo.getValue("SITEID"));
          childMbo.setValue("WONUM", childWoNum);
          childMbo.setValue("WOCLASS", woClass);
          childMbo.setValue("CLASSSTRUCTUREID", sourceMbo.getValue("CLASSSTRUCTUREID"));
          createSpecRecords(sourceMbo, followUpBean, currentBean);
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
          // A row at the ticket's own site (compared without regard to case) supplies the child's
          // asset, location and CI and becomes its primary multi row. A row at any other site is
          // attached with ISPRIMARY "0" and leaves the child header unchanged.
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

        // Saves the follow-up bean's manager, which holds the child work orders and their multi
        // rows.
        followUpBean.getDataBeanManager().save();
      } else
      if(createWoMulti.equalsIgnoreCase("TASK"))
      {
        MobileMboDataBean tasksBean = followUpBean.getDataBean("WOTASKS");
        MobileMboDataBean ticketMultiBean = currentBean.getDataBean("TKMULTIASSETLOCCI");
        String siteId = sourceMbo.getValue("SITEID");
        int multiCount = ticketMultiBean.count();
        for(int i = 0; i < multiCount; i++)
        {
          MobileMbo ticketMultiMbo = ticketMultiBean.getMobileMbo(i);
          tasksBean.insert();
          // The row index times ten is passed as the first argument, so three rows pass 0, 10 and
          // 20. The StringBuffer only turns the returned ID into text for the TASKID field and the
          // multi row key.
          String taskId = (new StringBuffer()).append("").append(getNextTaskID(i * 10, "TASKSEED", "TASKINTERVAL", tasksBean)).toString();
          MobileMbo taskMbo = tasksBean.getMobileMbo();
          taskMbo.setValue("ORIGRECORDCLASS", sourceMbo.getValue("CLASS"));
          taskMbo.setValue("ESTDUR", "0");
          taskMbo.setValue("TARGETDESC", ticketMultiMbo.getValue("TARGETDESC"));
          taskMbo.setValue("TARGETDESC_LONGDESCRIPTION", ticketMultiMbo.getValue("TARGETDESC_LONGDESCRIPTION"));
          taskMbo.setValue("ORGID", ticketMultiMbo.getValue("ORGID"));
          taskMbo.setValue("SITEID", ticketMultiMbo.getValue("SITEID"));
          // Measurement fields are locked on each new task.
          taskMbo.setReadOnly("MEASUREMENTVALUE", true);
          taskMbo.setReadOnly("MEASUREDATE", true);
          taskMbo.setValue("TASKID", taskId);
          taskMbo.setValue("STATUS", ((WOApp)UIUtil.getApplication()).getDefaultValue(currentBean, "WOSTATUS", "WAPPR"));
          taskMbo.setDateValue("STATUSDATE", currentBean.getCurrentTime(), false);
          MobileMboDataBean taskMultiBean = tasksBean.getDataBean("WOTASKMULTIASSETLOCCI");
          taskMultiBean.insert();
          MobileMbo taskMultiMbo = taskMultiBean.getMobileMbo();
          // Task multi rows are keyed by the task ID, not by woNum, so each one belongs to its
          // task rather than to the follow-up header.
          taskMultiMbo.setValue("RECORDKEY", taskId);
          taskMultiMbo.setValue("RECORDCLASS", woClass);
          taskMultiMbo.setValue("SITEID", ticketMultiMbo.getValue("SITEID"));
          taskMultiMbo.setValue("ORGID", ticketMultiMbo.getValue("ORGID"));
          // Unlike CHILD mode, a task's work site and org come from the ticket row itself, not
          // from the ticket header.
          taskMultiMbo.setValue("WORKSITEID", ticketMultiMbo.getValue("SITEID"));
          taskMultiMbo.setValue("WORKORGID", ticketMultiMbo.getValue("ORGID"));
          taskMultiMbo.setValue("ASSETNUM", ticketMultiMbo.getValue("ASSETNUM"));
          taskMultiMbo.setValue("TARGETDESC", ticketMultiMbo.getValue("TARGETDESC"));
          taskMultiMbo.setValue("TARGETDESC_LONGDESCRIPTION", ticketMultiMbo.getValue("TARGETDESC_LONGDESCRIPTION"));
          taskMultiMbo.setValue("LOCATION", ticketMultiMbo.getValue("LOCATION"));
          taskMultiMbo.setValue("CINUM", ticketMultiMbo.getValue("CINUM"));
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

        // Tasks and their multi rows are saved through the tasks bean's manager.
        tasksBean.getDataBeanManager().save();
      } else
      if(createWoMulti.equalsIgnoreCase("MULTI"))
      {
        MobileMboDataBean ticketMultiBean = currentBean.getDataBean("TKMULTIASSETLOCCI");
        MobileMboDataBean targetMultiBean = followUpBean.getDataBean("WOMULTIASSETLOCCI");
        // The QBE is cleared and the bean reset for the same reason as in the work order branch,
        // so every ticket multi row is copied.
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
        MobileMboDataBean ticketMultiBean = currentBean.getDataBean("TKMULTIASSETLOCCI");
        ticketMultiBean.getQBE().reset();
        ticketMultiBean.reset();
        int multiCount = ticketMultiBean.count();
        for(int i = 0; i < multiCount; i++)
        {
          // In TOPLEVEL mode every ticket multi row becomes a separate work order with its own
          // WONUM and dates. Each one therefore carries exactly one multi row, always marked
          // primary.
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
          String topLevelWoNum = com.branovia.mobile.ui.AutoKeyGenerator.generateKey("WORKORDER");
          topLevelMbo.setValue("WONUM", topLevelWoNum);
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
          createSpecRecords(sourceMbo, followUpBean, currentBean);
          MobileMboDataBean topLevelMultiBean = followUpBean.getDataBean("WOMULTIASSETLOCCI");
          topLevelMultiBean.insert();
          MobileMbo topLevelMultiMbo = topLevelMultiBean.getMobileMbo();
          topLevelMultiMbo.setValue("RECORDKEY", topLevelWoNum);
          topLevelMultiMbo.setValue("RECORDCLASS", woClass);
          // These values are read back from topLevelMbo, so they must stay after the copy and set
          // calls above that fill it.
          topLevelMultiMbo.setValue("SITEID", topLevelMbo.getValue("SITEID"));
          topLevelMultiMbo.setValue("ORGID", topLevelMbo.getValue("ORGID"));
          topLevelMultiMbo.setValue("WORKSITEID", topLevelMbo.getValue("SITEID"));
          topLevelMultiMbo.setValue("WORKORGID", topLevelMbo.getValue("ORGID"));
          topLevelMultiMbo.setValue("ASSETNUM", topLevelMbo.getValue("ASSETNUM"));
          topLevelMultiMbo.setValue("TARGETDESC", topLevelMbo.getValue("TARGETDESC"));
          topLevelMultiMbo.setValue("TARGETDESC_LONGDESCRIPTION", topLevelMbo.getValue("TARGETDESC_LONGDESCRIPTION"));
          topLevelMultiMbo.setValue("LOCATION", topLevelMbo.getValue("LOCATION"));
          topLevelMultiMbo.setValue("CINUM", topLevelMbo.getValue("CINUM"));
          topLevelMultiMbo.setValue("ISPRIMARY", "1");
        }

        followUpBean.getDataBeanManager().save();
      }
    }
    MobileMboDataBean workLogBean = followUpBean.getDataBean("WORKLOG");
    // Work logs are read from WORKLOG on a work order and from TKWORKLOG on a ticket. Any other
    // current bean also reads WORKLOG.
    String sourceLogName = "WORKLOG";
    if(currentBean.getName().equalsIgnoreCase("TICKET"))
      sourceLogName = "TKWORKLOG";
    MobileMboDataBean sourceLogBean = currentBean.getDataBean(sourceLogName);
    int logCount = sourceLogBean.count();
    for(int i = 0; i < logCount; i++)
    {
      workLogBean.insert();
      workLogBean.setValue("SITEID", sourceLogBean.getValue(i, "SITEID"));
      // RECORDKEY and CLASS are copied unchanged from the source log rows. CREATEDFROMFOLLOWUP
      // marks each copy as created by this action.
      workLogBean.setValue("RECORDKEY", sourceLogBean.getValue(i, "RECORDKEY"));
      workLogBean.setValue("CLASS", sourceLogBean.getValue(i, "CLASS"));
      workLogBean.setValue("CREATEBY", sourceLogBean.getValue(i, "CREATEBY"));
      workLogBean.setValue("CREATEDATE", sourceLogBean.getValue(i, "CREATEDATE"));
      workLogBean.setValue("LOGTYPE", sourceLogBean.getValue(i, "LOGTYPE"));
      workLogBean.setValue("CLIENTVIEWABLE", sourceLogBean.getValue(i, "CLIENTVIEWABLE"));
      workLogBean.setValue("DESCRIPTION", sourceLogBean.getValue(i, "DESCRIPTION"));
      workLogBean.setValue("DESCRIPTION_LONGDESCRIPTION", sourceLogBean.getValue(i, "DESCRIPTION_LONGDESCRIPTION"));
      workLogBean.setValue("CREATEDFROMFOLLOWUP", "1");
    }

    // This save comes before the relation records below, which read the follow-up's _ID, WONUM,
    // ORGID, SITEID and WOCLASS.
    followUpBean.getDataBeanManager().save();
    // The first relation links source to follow-up with default type FOLLOWUP. It is stored on the
    // work order side or the ticket side depending on the source's name.
    if(sourceMbo.getName().equalsIgnoreCase("WORKORDER"))
      application.addRelatedRecToWO(sourceMbo.getValue("_ID"), sourceMbo.getValue("WONUM"), sourceMbo.getValue("ORGID"), sourceMbo.getValue("SITEID"), sourceMbo.getValue("WOCLASS"), followUpBean.getValue("_ID"), "WORKORDER", application.getDefaultValue(followUpBean, "RELATETYPE", "FOLLOWUP"), followUpBean.getValue("WONUM"), followUpBean.getValue("ORGID"), followUpBean.getValue("SITEID"), followUpBean.getValue("WOCLASS"));
    else
      application.addRelatedRecToTK(sourceMbo.getValue("_ID"), sourceMbo.getValue("TICKETID"), sourceMbo.getValue("ORGID"), sourceMbo.getValue("SITEID"), sourceMbo.getValue("CLASS"), followUpBean.getValue("_ID"), "WORKORDER", application.getDefaultValue(followUpBean, "RELATETYPE", "FOLLOWUP"), followUpBean.getValue("WONUM"), followUpBean.getValue("ORGID"), followUpBean.getValue("SITEID"), followUpBean.getValue("WOCLASS"));
    // The reverse relation, default type ORIGINATOR, is always stored on the work order side. Its
    // target type is WORKORDER or TICKET, matching the source.
    if(sourceMbo.getName().equalsIgnoreCase("WORKORDER"))
      application.addRelatedRecToWO(followUpBean.getValue("_ID"), followUpBean.getValue("WONUM"), followUpBean.getValue("ORGID"), followUpBean.getValue("SITEID"), followUpBean.getValue("WOCLASS"), currentBean.getValue("_ID"), "WORKORDER", application.getDefaultValue(followUpBean, "RELATETYPE", "ORIGINATOR"), sourceMbo.getValue("WONUM"), sourceMbo.getValue("ORGID"), sourceMbo.getValue("SITEID"), sourceMbo.getValue("WOCLASS"));
    else
      application.addRelatedRecToWO(followUpBean.getValue("_ID"), followUpBean.getValue("WONUM"), followUpBean.getValue("ORGID"), followUpBean.getValue("SITEID"), followUpBean.getValue("WOCLASS"), currentBean.getValue("_ID"), "TICKET", application.getDefaultValue(followUpBean, "RELATETYPE", "ORIGINATOR"), sourceMbo.getValue("TICKETID"), sourceMbo.getValue("ORGID"), sourceMbo.getValue("SITEID"), sourceMbo.getValue("CLASS"));
    // Passes the follow-up bean to the worklist as the record to show next.
    setWorklistRecordBean(event, followUpBean);
    return true;
  }

}
