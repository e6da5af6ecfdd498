package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.ProgressObserver;
import com.branovia.mobile.app.AppEventHandler;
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

public class MobileWOAppEventHandler extends AppEventHandler {
	  
	/**
	 * This method is called when the initialize pproject pop up set all the classes that exist in the Worklist
	 * table and insert them to the Lov table
	 */
	public boolean initAllClasses(UIEvent evt) throws MobileApplicationException 
	{
		//Get the validate table  from the dropdown
		PageControl linePage = (PageControl)evt.getCreatingObject();
		MobileMboDataBean mainDataBean = linePage.getDataBean();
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

			//Add all the worklist classes
			Hashtable h = new Hashtable();
			MobileMboDataBeanManager mgr = new MobileMboDataBeanManager("WORKLIST");
			MobileMboDataBean dataBean = mgr.getDataBean();
			count = dataBean.count();
			String wClass = null;
			for(int j = 0; j < count; j++)
			{
				wClass = dataBean.getValue(j, "CLASS");
				// The Hashtable keeps the first occurrence of each CLASS value, so the LOV gets
				// one row per distinct class in WORKLIST order.
				if(h.containsKey(wClass))
				{
					continue;
				}
				else
				{
					// The LOV rows are removed and saved above before new rows are inserted here,
					// so values from an earlier run are not kept.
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
			// A blank row is added to the screen bean only when it is empty. It is deleted and
			// saved again before the LOV rebuild, so the screen bean ends as empty as it started.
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
				wStatus = worklistBean.getValue(j, "STATUS");
				// Same de-duplication as for classes, keyed on the STATUS value.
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
        
        // Only worklist screens are handled. The worklist bean is replaced by its work order or
        // ticket record, and the page is chosen by that record's name.
        if((currentBean != null) && currentBean.getName().equals("WORKLIST")){
            //Get the worklist record
        	currentBean=setWorklistRecordBean(evt,null);
          
            String pageIdToGo = "displayslainfo";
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
      if(dataBean == null)
      {
        return true;
      }
      if(evt.getValue() == null)
      {
        return true;
      }

	  MobileMboDataBeanManager dataBeanMgr = new MobileMboDataBeanManager("ASSET");
	  MobileMboDataBean clonedDataBean = dataBeanMgr.getDataBean();
	  
      clonedDataBean.getQBE().reset();
      clonedDataBean.getQBE().setQbeExactMatch(true);
      clonedDataBean.getQBE().setQBE("SITEID", dataBean.getValue("SITEID"));
      clonedDataBean.getQBE().setQBE("ASSETNUM",(String)evt.getValue());
      clonedDataBean.reset();
      // Fields are copied only on exactly one exact match for the site and asset. No match or
      // several matches leave the record unchanged.
      if(clonedDataBean.count()==1)
      {
        dataBean.setValue("LOCATION", clonedDataBean.getMobileMbo(0).getValue("LOCATION"));
        dataBean.setValue("ASSET_DESCRIPTION", clonedDataBean.getMobileMbo(0).getValue("DESCRIPTION"));
        dataBean.setValue("ASSETPRIORITY", clonedDataBean.getMobileMbo(0).getValue("PRIORITY"));
        dataBean.setValue("ASSETTYPE", clonedDataBean.getMobileMbo(0).getValue("ASSETTYPE"));
        // The location lookup uses the LOCATION just copied from the asset. It is skipped when the
        // asset has no location.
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

	  MobileMboDataBeanManager dataBeanMgr = new MobileMboDataBeanManager("LOCATIONS");
      MobileMboDataBean clonedDataBean = dataBeanMgr.getDataBean();
      clonedDataBean.getQBE().reset();
      clonedDataBean.getQBE().setQbeExactMatch(true);
      clonedDataBean.getQBE().setQBE("SITEID", dataBean.getValue("SITEID"));
      clonedDataBean.getQBE().setQBE("LOCATION",(String)evt.getValue());
      clonedDataBean.reset();
      // Only a single exact match on site and location updates the location fields.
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

		if(UIUtil.checkESignature(evt, dataBean, "RELATEASET"))
		{
			// check for the assetnum or location should not be null
			if(dataBean.getValue("ASSETNUM").equals("") && dataBean.getValue("LOCATION").equals("") )
			{
				//Show the message to prompt user to enter the asset number or location
				UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("NeedAssetOrLocation", null));
				evt.setEventErrored();

				return true;

			}
			//Save the data bean
			dataBean.getDataBeanManager().save();
		}
		else
		{
			// A failed e-signature check also marks the event errored and nothing is saved.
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
        MobileMboDataBean launchingPageDataBean = currentPage.getLaunchingControl().getDataBean();
        // The values are written to the launching page's bean before the lookup page is cancelled,
        // since cancelPage changes the current screen.
        launchingPageDataBean.setValue("SITEID", currentBean.getValue("SITEID"));
        launchingPageDataBean.setValue("ORGID", currentBean.getValue("ORGID"));
        UIUtil.cancelPage();
        return ret;
    }
    public boolean markalldone(UIEvent evt) throws MobileApplicationException 
	{
		//Get the flag which says whether user has already provided his responses or not
		String responseFlag = evt.getMsgResponse();
		// "-1" means the user has not answered yet. The OK/Cancel box is shown and the handler
		// returns. Only a later "1" response runs the work, and any other response does nothing.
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
            // The first pass starts the worker thread with this handler and event, and the
            // remaining cases are handled as the thread status changes.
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
            // This case does the work on the worker thread. Only beans with modified rows get
            // doneAll, and it then falls through to the refresh in case 2.
            case 1:
                //Get work order data bean
				MobileMboDataBean woDB = getCachedDataBean("WORKORDER");
				//Get ticket data bean
				MobileMboDataBean ticketDB = getCachedDataBean("TICKET");
				int cntWO = woDB.getModifiedCount();
				int cntTicket = ticketDB.getModifiedCount();
				if(cntWO > 0 || cntTicket > 0)
				{
					//Get the progress observer
					ProgressObserver observer = evt.getProgressObserver();
					if (observer != null) 
					{
						String mb =
							MobileMessageGenerator.generate("markalldoneprogress", new Object[0]);
						//Set the message
						observer.setWorkProgressMessage(mb);
					}
					if(cntWO > 0)
					{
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
	        // The lookup is limited to rows whose PARENT is null.
	        lovDataBean.getQBE().setQBE("PARENT", "~NULL~");
	        lovDataBean.reset();
	        return false;
	    }


	    public boolean validateservicegroup(UIEvent evt) throws MobileApplicationException
	    {
	        MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
	        if(dataBean.getName().equalsIgnoreCase("COMMODITIES"))
	        {
	            // When the lookup page is showing, the record to update is the one on the page
	            // that opened it.
	            dataBean = ((PageControl)UIUtil.getCurrentScreen()).getLaunchingControl().getDataBean();
	        }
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
	        if(dataBean.getValue("COMMODITYGROUP").equalsIgnoreCase(""))
	        {
	            // With no group chosen, any commodity that has a parent can be picked. Otherwise
	            // the list is limited to children of the chosen group.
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
			if(commodity != null && !commodity.equals(""))
			{
				MobileMboDataBeanManager mgr = new MobileMboDataBeanManager("COMMODITIES");

				MobileMboDataBean commoditiesDataBean = mgr.getDataBean();
				MobileMboQBE qbe = commoditiesDataBean.getQBE();
				qbe.reset();
				qbe.setQbeExactMatch(true);
				qbe.setQBE("COMMODITY", commodity);
				commoditiesDataBean.reset();
				// The group is taken from the PARENT of the first exact match for the commodity.
				// Nothing changes when no commodity matches.
				if(commoditiesDataBean.getMobileMbo(0) != null)
				{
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
		// The screen is refreshed even when there is no bean to insert into.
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
		// On the worklist the actual work order or ticket record is used in place of the worklist
		// row.
		if(dataBean != null && dataBean.getName().equals("WORKLIST"))
		{
							//Get the work order data bean
				dataBean = setWorklistRecordBean(evt, null);
		}

		// Barcode scanning stays off unless the record is a work order or ticket that allows
		// actuals.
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
		
		multiBean = woDataBeanLoc.getDataBean("WOMULTIASSETLOCCI");


		//Get the Activelocation Field
		String activeAssetNum = woDataBeanLoc.getValue("ASSETNUM");
		String activeLocation = woDataBeanLoc.getValue("LOCATION");
		String activeCI =  woDataBeanLoc.getValue("CINUM");

		// Set QBE to look for the primary record in the WO
		MobileMboQBE qbe = multiBean.getQBE();
		qbe.reset();
		qbe.setQBE("ISPRIMARY","1");
		multiBean.reset();

		// The three flags are read before the multi-asset bean is filtered or saved, so that the
		// values restored at the end are the ones the work order had on entry.
		boolean woToBeInserted = woDataBeanLoc.getMobileMbo().isToBeInserted();
		boolean woToBeUpdated = woDataBeanLoc.getMobileMbo().isToBeUpdated();
		boolean woToBeDeleted = woDataBeanLoc.getMobileMbo().isToBeDeleted();
	
		/* For an existing work order, or when no asset, location or CI was entered,
		   copy the target values to the multi-asset bean if no primary record was found */
	

		if((!woDataBeanLoc.getMobileMbo().isNew()) || (UIUtil.isNull(activeAssetNum)) && (UIUtil.isNull(activeLocation)) && (UIUtil.isNull(activeCI)))
		{
			if (multiBean.count() == 0)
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
			if(multiBean.count() == 0){
			
			// The ISPRIMARY filter is cleared before inserting, so the new row is added to the
			// unfiltered child set.
			qbe.reset();
			multiBean.reset();
			multiBean.insert();
			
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

		// Clearing the QBE again leaves no ISPRIMARY filter on the child bean for later readers of
		// it.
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
		String className=null;
		//Check the wo is a swap
		if(dataBean.getValue("WOISSWAP")!= null && dataBean.getValue("WOISSWAP").equals("1")){
			className="woswapasset_details";

		}else{
			className="womoveasset_details";

		}
		
		UIUtil.gotoPage(className,(AbstractMobileControl)evt.getCreatingObject());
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

		if("wofilter".equalsIgnoreCase(thisControl.getPage().getId()))
		{
			// if this is the WO page then we need to reset the MultiAssetFilter
			if ((currentBean.getQBE().getQBE("ASSETNUM") != null))
				setMultiAssetFilter(currentBean);			
		}
				
		if( currentBean != null)
		{
			currentBean.reset();
			currentBean.setFiltered(true);
			currentBean.getMobileMbo(0);
		}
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
		String filterRecord1 = getWOListByMultiAsset("REPLACEASSETNUM", workOrderBC.getQBE().getQBE("ASSETNUM"));
		

			// A comma is added only when both lists are non-empty. For example, "W1,W2" and "W3"
			// join as "W1,W2,W3", while "" and "W3" stay "W3".
			if (!filterRecord.equals("") && !filterRecord1.equals(""))
			{
				filterRecord = filterRecord +",";
			}
		
			filterRecord= filterRecord+filterRecord1;
			
		// Any RECORDID already in the filter is kept by appending it. For example, "W1,W2,W3" with
		// RECORDID "W9" becomes "W1,W2,W3,W9".
		if (workOrderBC.getQBE().getQBE("RECORDID") != null)
			filterRecord= filterRecord+","+workOrderBC.getQBE().getQBE("RECORDID");
		
		//Set the filters to the WO record
		if (!filterRecord.equals(""))
		{	
			// ASSETNUM is read above before it is blanked here. Once the matching records are
			// listed in RECORDID, the asset condition is not applied on top of them.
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
			
			// Every key gets a trailing comma. Three matches A, B and C build "A,B,C," and the
			// last comma is trimmed below to give "A,B,C". No matches return "".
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
			
		boolean ret = gotopage(evt);
		return ret;
	}
	
	/*
	Hides the submit button when the record has a parent value.
	*/
	
	public boolean canSubmit(UIEvent evt) throws MobileApplicationException
	{
		// Get the TK Data bean
		MobileMboDataBean tckMboDBean = ((AbstractMobileControl)evt.getCreatingObject()).getDataBean();
		
		//Get the parent value
		String actionValue = tckMboDBean.getValue("PARENT").trim();
		// PARENT is trimmed, so a blank value counts as empty. The button is only ever hidden
		// here, never shown again.
		if (!actionValue.equals(""))

			((AbstractMobileControl)evt.getCreatingObject()).setVisibility(false);
		
		return true;
	}// End of canSubmit()
	
	public boolean openTicketAndCommunication(UIEvent evt) throws MobileApplicationException {
		// open the worklist record's main page
		gotoworklistmainpage(evt);

		// create the ticket communication action
		PageControl pCtrl = (PageControl) UIUtil.getCurrentScreen();
		// The worklist main page is opened first, so this event goes to that page as the new
		// current screen.
		UIUtil.sendEvent(new UIEvent(pCtrl, "initpage", "createtkcomm", ""));				
		
		return false;
	}

	private WOApp getApp() {
		//Get the application
		return (WOApp)UIUtil.getApplication();
	}

}
