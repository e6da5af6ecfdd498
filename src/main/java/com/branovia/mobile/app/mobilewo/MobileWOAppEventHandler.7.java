package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.AppEventHandler;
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
import com.branovia.mobile.ui.res.pp.controls.TableControl;
import com.branovia.mobileapp.WOApp;
import java.util.Hashtable;

public class MobileWOAppEventHandler extends AppEventHandler  {

    // -------------------------------------------------------------------------------------
    // begin event handling
    // -------------------------------------------------------------------------------------

	public boolean selectfcvalues(UIEvent e)
		throws MobileApplicationException
    {
		// The QBE is set before the screen is removed, because setQbeValues reads both beans from
		// the current screen.
		setQbeValues("FAILURECODE","FAILURECODE");
    	UIUtil.getApplication().removeCurrentScreen(true);
    	return true;
    }


	public boolean selectlaborvalues(UIEvent e)
		throws MobileApplicationException
    {
		setQbeValues("WOPLANNEDLABOR.LABORCODE","LABORCODE");
    	UIUtil.getApplication().removeCurrentScreen(true);
    	return true;
    }

    // used by the labor and failure code multiselect: joins the selected rows' values
    // with commas and sets them as a QBE on the launching bean
    public boolean setQbeValues(String sAttr,String sAttr2)
    throws MobileApplicationException
    {
       // Both beans are read from the same screen: the rows come from the multiselect list, and
       // the QBE goes to the bean of the control that opened it.
       MobileMboDataBean multiSelectDB   = UIUtil.getCurrentScreen().getDataBean();
       MobileMboDataBean launchingDB  	 = ((PageControl)UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();

       // The result is a comma-joined list of the selected rows' sAttr2 values in row order. For
       // example, selecting rows 1 and 3 gives "v1,v3". If no row is selected, the QBE is set to
       // an empty string.
       String newQBEValue="";
       int rowCount = multiSelectDB.count();
       for (int i=0;i<rowCount;i++)
       {
          if (multiSelectDB.getMobileMbo(i).isSelected()) {
             // A comma goes in only before the second and later values, so the list has no leading
             // or trailing comma.
             if (!newQBEValue.equals(""))
                newQBEValue=newQBEValue+",";
             newQBEValue=newQBEValue+ multiSelectDB.getValue(i,sAttr2)+"";
          }
       }
       launchingDB.getQBE().setQBE(sAttr,newQBEValue);
       return true;
    }


	public boolean canattachdocs(UIEvent e)
    throws MobileApplicationException
    {

       MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
       if (dataBean != null && dataBean.getName().equals("WORKORDER"))	
       {
       		boolean enabled=true;
       		// The control is hidden when there is no current record or the record is read-only.
       		if (dataBean.getMobileMbo()==null || dataBean.getMobileMbo().isReadOnly())
       			enabled=false;	
       		((AbstractMobileControl)e.getCreatingObject()).setVisibility(enabled);
		}
        return true;
    }

    public boolean initLocOpOnlyLookup(UIEvent e) throws
    MobileApplicationException
    {
        MobileMboDataBean dataBean = (MobileMboDataBean) UIUtil.getCurrentScreen().getDataBean();
        dataBean.getQBE().setQBE("TYPE",((WOApp) UIUtil.getApplication()).getDefaultValue(dataBean,"LOCTYPE","OPERATING"));
        dataBean.reset();
        return false;
    }

    public boolean caninsertlog(UIEvent e)
    throws MobileApplicationException
    {
      MobileMboDataBean dataBean = (MobileMboDataBean)UIUtil.getCurrentScreen().getDataBean();
      if (dataBean!=null && (dataBean.getName().equals("WORKORDER") || dataBean.getName().equals("TICKET"))) {
         boolean enabled=true;
         // A work order or ticket whose HISTORYFLAG is "1" hides the log insert control.
         if (dataBean.getValue("HISTORYFLAG").equals("1"))
            enabled=false;
         ((AbstractMobileControl)e.getCreatingObject()).setVisibility(enabled);
      }
      return true;
    }

    public boolean insertlog(UIEvent e)
    throws MobileApplicationException
    {
        MobileMboDataBean dataBean = (MobileMboDataBean)UIUtil.getCurrentScreen().getDataBean();
        if (dataBean != null) {
           if (dataBean.getName().equals("WORKLOG") || dataBean.getName().equals("TKWORKLOG") )
           {
              // The row is inserted first, so every setValue below applies to the new log entry.
              dataBean.insert();
              dataBean.setValue("LOGTYPE",((WOApp)UIUtil.getApplication()).getDefaultValue(dataBean,"LOGTYPE","CLIENTNOTE"));

              dataBean.setValue("CREATEBY",((WOApp)UIUtil.getApplication()).getCurrentUser());
              dataBean.getMobileMbo().setDateValue("CREATEDATE",dataBean.getCurrentTime());
              dataBean.setValue("CREATEDFROMFOLLOWUP","0");
              // WORKLOG takes its key and class from the owner's WONUM and WOCLASS. TKWORKLOG
              // takes them from TICKETID and CLASS.
              if (dataBean.getName().equals("WORKLOG")) {
                 dataBean.setValue("RECORDKEY",dataBean.getOwner().getValue("WONUM"));
                 dataBean.setValue("CLASS",dataBean.getOwner().getValue("WOCLASS"));
              } else if (dataBean.getName().equals("TKWORKLOG")) {
                 dataBean.setValue("RECORDKEY",dataBean.getOwner().getValue("TICKETID"));
                 dataBean.setValue("CLASS",dataBean.getOwner().getValue("CLASS"));
              }
              dataBean.getMobileMbo().setReadOnly("CLIENTVIEWABLE",false);
           }
           // The screen is refreshed even when the bean is not a log bean and nothing was
           // inserted.
           UIUtil.refreshCurrentScreen();
        }
        return true;
    }

    public boolean candeletelog(UIEvent e)
    throws MobileApplicationException
    {
      MobileMboDataBean dataBean = (MobileMboDataBean)UIUtil.getCurrentScreen().getDataBean();
      if (dataBean!=null ){
	      boolean enabled=false;
      	  // Delete is offered only for a new entry that is not yet marked to be saved.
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
       MobileMboDataBean dataBean = (MobileMboDataBean)UIUtil.getCurrentScreen().getDataBean();
       // Only new entries are deleted. The deletion is saved through the manager, then the bean is
       // reset and the page is closed.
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
      MobileMboDataBean dataBean = (MobileMboDataBean)((PageControl)e.getCreatingObject()).getDataBean();
      if (dataBean!=null && dataBean.getMobileMbo()!=null)
      {
         // CLIENTVIEWABLE can be edited only while the entry is new. Existing entries lock it.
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
      // If validation fails, the handler returns without the e-signature check, and the screen
      // stays open.
      if (!UIUtil.getCurrentScreen().validateControl()) {
         return true;
      }

      // The bean is committed and the screen removed only after the e-signature check passes.
      // Otherwise the event is marked as errored.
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
        MobileMboDataBean dataBean = (MobileMboDataBean)UIUtil.getCurrentScreen().getDataBean();
        // When the screen shows another bean, the cached WORKORDER bean is used instead. If the
        // screen has no bean, the visibility is left unchanged.
        if (dataBean != null && !dataBean.getName().equals("WORKORDER"))
           dataBean = DataBeanCache.findDataBean("WORKORDER");
        if (dataBean!=null && dataBean.getName().equals("WORKORDER")) {
           boolean enabled=true;
           // New and closed work orders hide the control. The status is compared by its internal
           // value, not its synonym.
           if (dataBean.getMobileMbo().isNew())
              enabled=false;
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
       MobileMboDataBean dataBean = (MobileMboDataBean)UIUtil.getCurrentScreen().getDataBean();
       if (dataBean != null && !dataBean.getName().equals("TICKET"))
          dataBean = DataBeanCache.findDataBean("TICKET");
       if (dataBean!=null && dataBean.getMobileMbo()!=null && dataBean.getName().equals("TICKET")) {
          boolean enabled=true;
          if (dataBean.getMobileMbo().isNew())
             enabled=false;
          String statusfield="";
          String tkclass = ((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,"TKCLASS",dataBean.getValue("CLASS"));
          // The class picks which status domain STATUS is translated through.
          if (tkclass.equalsIgnoreCase("SR"))
             statusfield="SRSTATUS";
          else if (tkclass.equalsIgnoreCase("INCIDENT"))
             statusfield="INCIDENTSTATUS";
          else if (tkclass.equalsIgnoreCase("PROBLEM"))
             statusfield="PROBLEMSTATUS";
          String cstatus = ((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,statusfield,dataBean.getValue("STATUS"));

          if (cstatus.equals("CLOSE"))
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
      int cnt = db.getErrorCount();
      // This only ever hides the tab, when the COMMLOG bean has no errors. It never makes it
      // visible.
      if (cnt==0)
          ((AbstractMobileControl)e.getCreatingObject()).setVisibility(false);
        return true;
    }

    public boolean initcommlog(UIEvent e)
    throws MobileApplicationException
    {
        MobileMboDataBean dataBean = (MobileMboDataBean)(((TableControl)e.getCreatingObject()).getDataBean());
        if (dataBean!=null) {
           dataBean.setErrorFilter();
        }
        return true;
    }

    public boolean displayMRTab(UIEvent e) throws MobileApplicationException
    {
        MobileMboDataBeanManager mgr = new MobileMboDataBeanManager("MR");
        MobileMboDataBean db = mgr.getDataBean();
        int cnt = db.count();
        // The tab is visible exactly when the MR bean has at least one row.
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
       MobileMboDataBean dataBean = (MobileMboDataBean)(((TableControl)e.getCreatingObject()).getDataBean());
       if (dataBean!=null) {
          // A flag value of "1" shows only error rows. Otherwise the QBE is cleared and all rows
          // are loaded.
          if (wpallflags.getValue("SHOWMRERRORSONLY").equals("1"))
            dataBean.setErrorFilter();
          else {
             dataBean.getQBE().reset();
             dataBean.reset();
          }
       }
       return true;
   }


    public boolean canmovemodify(UIEvent e)
    throws MobileApplicationException
    {
       MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
	   // Asset and location page groups always hide this control. The bean checks below never run
	   // for them.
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

       // On an asset or location screen, the work order is taken from the control that launched
       // that screen.
       if (dataBean != null && (dataBean.getName().equals("ASSET") || dataBean.getName().equals("LOCATIONS")))
           dataBean = ((PageControl)UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
        if (dataBean != null && dataBean.getName().equals("TICKET")) {
        	((AbstractMobileControl)e.getCreatingObject()).setVisibility(false);
        	return true;
        }
        if (dataBean != null && !dataBean.getName().equals("WORKORDER"))
           dataBean = DataBeanCache.findDataBean("WORKORDER");
       if (dataBean!=null && dataBean.getName().equals("WORKORDER")) {
          boolean enabled=true;
          MobileMboDataBean mdb= dataBean.getDataBean("WOMULTIASSETLOCCI");
          // On the woresults screen, the control is hidden when there are no multi-asset/location
          // rows.
          if ((mdb==null || mdb.count()==0) && UIUtil.getCurrentScreen().getId().equals("woresults"))
             enabled=false;
          AbstractMobileControl ctrl = (AbstractMobileControl)e.getCreatingObject();
          // This uses ORIGSTATUS, not STATUS, to decide whether the work order is complete or
          // closed.
          String cwostatus = ((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,"WOSTATUS",dataBean.getValue("ORIGSTATUS"));
          if (cwostatus.equals("COMP") || cwostatus.equals("CLOSE"))
             enabled=false;
             // For a swap work order, only the moveSwapAsset control stays visible, or the control
             // whose event value is wolocspecs or wocispecs.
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
        // The row is read before dataBean may be swapped for the cached WORKORDER bean. The id
        // therefore comes from the row picked in the asset or location list.
        MobileMbo mbo = dataBean.getMobileMbo();
        if (dataBean.getName().equalsIgnoreCase("ASSET_WOS") || dataBean.getName().equalsIgnoreCase("LOC_WOS"))
           dataBean=MobileWOAppEventHandler.getCachedDataBean("WORKORDER");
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
        // As in downloadAdHocWO, the id is taken from the picked row before the bean is replaced
        // with the cached TICKET bean.
        MobileMbo mbo = dataBean.getMobileMbo();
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
        // With no bean there is nothing to query, so this overload does nothing.
        if (dataBean == null) {
            return true;
        }
        // The old criteria are cleared before the new exact-match filter is built. The bean is
        // switched online before it is reset.
        dataBean.getQBE().reset();
        dataBean.setOnline(true);
        dataBean.getQBE().setQbeExactMatch(true);
        MobileMboDataBean mrLines = DataBeanCache.findDataBean("MRLINE");
        String linetype = ((WOApp)UIUtil.getApplication()).getInternalValue(dataBean,"MRLINETYPE",dataBean.getValue("LINETYPE"));
        // Only ITEM and TOOL line types add an ITEMNUM filter. Any other type is filtered by
        // ITEMSETID alone.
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
        // AVBLBALANCE plus the remembered row's AVBLBALANCE, and the remembered row is marked as a
        // duplicate. For example, row 0 (A^S, 5) and row 2 (A^S, 3) leave row 0 with QTY 8 and
        // mark row 2.
        for (int i=rowCount-1; i>=0;i--)
        {
           // QTY starts as the row's own balance, so keys that appear only once keep their
           // AVBLBALANCE.
           dataBean.setValue(i,"QTY",dataBean.getValue(i,"AVBLBALANCE"));
           String locsiteKey = dataBean.getValue(i,"LOCATION") + "^" + dataBean.getValue(i,"SITEID");
           if (i==(rowCount-1))
               indexes.put(locsiteKey,""+i);
           else {
              if (indexes.containsKey(locsiteKey)) {
                  //aggregate
                  int index = new Integer((String)indexes.get(locsiteKey)).intValue();
                  double oldbal= CDCMobileMboDataFormatter.stringToDouble(dataBean.getValue(index,"AVBLBALANCE"));
                  double balance= CDCMobileMboDataFormatter.stringToDouble(dataBean.getValue(i,"AVBLBALANCE"));
                  tempHolder = oldbal+balance;
                  dataBean.setValue(i,"QTY",tempHolder+"");
                  dups.put(index+"",index+"");
              }
              indexes.put(locsiteKey,""+i);
           }
        }
        // remove duplicates
        for (int i=rowCount-1; i>=0;i--)
        {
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
           // The chosen location and site are copied to the current MRLINE row. The page closes
           // even when there is no current bean.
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
           String itemtype = ((WOApp)UIUtil.getApplication()).getSynonymValues(dataBean,"ITEMTYPE","ITEM");

           MobileMboDataBean wodb = ((PageControl)e.getCreatingObject()).getLaunchingControl().getDataBean();
           // The status filter and QBE are set only when a launching bean exists. The reset and
           // QTY defaults below run either way.
           if (wodb!=null) {
              new ItemFilter(dataBean).applyInventoryFilter("ITEMINVENTORY",ItemFilter.translateItemStatusName(wodb,new String[] {"ACTIVE","PENDOBS"}));
              MobileMboQBE qbe = dataBean.getQBE();
              qbe.reset();
              qbe.setQbeExactMatch(true);
              qbe.setLookupParameter("WORKORDER","ORGID","");
              qbe.setQBE("DISPLAY_IN_LOOKUP","1");
              qbe.setQBE("ITEMTYPE",itemtype);
           }
           dataBean.reset();
           // Every row listed after the reset starts with a quantity of 1.00.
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
       	  // Work orders that are complete, closed or cancelled hide the status change control.
       	  if (cwostatus.equals("COMP") || cwostatus.equals("CLOSE") || cwostatus.equals("CANCEL"))
          	enabled=false;
          ((AbstractMobileControl)e.getCreatingObject()).setVisibility(enabled);
       }
       return true;
    }

    public boolean canchangetaskstatus(UIEvent e)
    throws MobileApplicationException
    {
       MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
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


}
