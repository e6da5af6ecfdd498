package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.AppEventHandler;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.TableControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;
import com.branovia.mobile.ui.res.pp.controls.utils.TreeNodeData;
import com.branovia.mobileapp.WOApp;
import java.util.Vector;

public class MobileWOAppEventHandler
  extends AppEventHandler
{
	// scan4parents()
	// construct tree nodes from top level records
	private Vector scan4Parents(UIEvent iEvent) throws MobileApplicationException 
	{
		AbstractMobileControl control = (AbstractMobileControl)iEvent.getCreatingObject();
		MobileMboDataBean db = control.getDataBean();
		int count = db.count()-1;
		boolean proceed = db.dataExists(count);
		MobileMboDataBeanManager dbMgr = new MobileMboDataBeanManager(db.getName());
		// second bean of the same type, used to look up the parent record
		MobileMboDataBean slavedb = dbMgr.getDataBean();
		Vector result = new Vector();

		for(int i=0; i<db.count(); i++)
		{
			if(!db.setCurrentPosition(i))
				continue;
			Object mbo = null;
			// Records with no PARENT become expandable nodes that carry db and their index, so
			// scan4Children can reposition db when the node is opened.
			if(db.getMobileMbo().isNull("PARENT")) 
			{
				// hasChildren = true
				TreeNodeData node = new TreeNodeData(db.getCurrentPosition(),db.getName(),db.getValue("RECORDID"),true);
				// scan4Children reads this bean back through getChildDataBean() and repositions it
				// with getIndex().
				node.setChildDataBean(db);
				AbstractMobileControl c = control.createDataPanel(control,db.getValue("RECORDID")+" "+db.getValue("DESCRIPTION")
						,null,"treetest1",db);

				node.setDisplayPanel(c);

				result.add(node);
				continue;
			} 
			else
			{
				// Looking up the parent through slavedb leaves db's filter and position alone,
				// which the outer loop relies on. The parent must match both RECORDID and SITEID,
				// so a parent at another site counts as not found.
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
				// Records whose parent exists get a node with no data panel and no child bean.
				result.add(new TreeNodeData(db.getCurrentPosition(),db.getName(),db.getValue("RECORDID")+""+"",false,true));


			} // end else
		}// end db.count loop
		return result;
	} // end scan


	private Vector scan4Children(UIEvent iEvent) throws MobileApplicationException
	{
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
		// The class is looked up first as a work order class, then as a ticket class when that
		// gives an empty string; any class not listed below yields an empty result.
		String childrenclass = myapp.getInternalValue(db,"WOCLASS",db.getValue("CLASS"));
		if(childrenclass.equals(""))
			childrenclass = myapp.getInternalValue(db,"TKCLASS",db.getValue("CLASS"));
		
		// Children are read from the worklist record bean returned here, not from db directly; its
		// WOTASKS, WOCHILDREN and WOACTIVITY beans feed the branches below.
		MobileMboDataBean worklistBean = setWorklistRecordBean(iEvent, db);
			
		// work order classes: build nodes for tasks and child work orders
		if(childrenclass.equals("WORKORDER") || childrenclass.equals("ACTIVITY") || childrenclass.equals("CHANGE") || childrenclass.equals("RELEASE") )
		{
			// Pass 0 builds task nodes and pass 1 child work order nodes, so tasks always come
			// first in the result; only child work orders are marked expandable.
			for(int c=0; c<2; c++)
			{
				// Reset for each pass so tasks never inherit the expandable flag.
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

				childrenDB.reset();
				childrenDB.dataExists(childrenDB.count()-1);

				for( int i=0; i<childrenDB.count(); i++)
				{
					Object mbo = null;
					if(!childrenDB.setCurrentPosition(i))
						continue;
					
					// The display value is the parent's WONUM, not the task's; scansettreewodata
					// filters the top-level bean on getDisplayValue() for task nodes, so the two
					// must agree.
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
			titleName = "WONUM";
			panelName = "treetest2";
			childrenDB.reset();
			childrenDB.dataExists(childrenDB.count()-1);
			
			for(int r=0; r<childrenDB.count(); r++)
			{
				Object mbo = null;
				
				if(!childrenDB.setCurrentPosition(r))
					continue;
				// Activity nodes under a ticket are always expandable and carry the ticket's
				// TICKETID as display value.
				TreeNodeData n = new TreeNodeData(childrenDB.getCurrentPosition(),childrenDB.getName(),worklistBean.getValue("TICKETID"),false);
				n.setChildDataBean(childrenDB);
				n.setHasChildren(true);
				
				AbstractMobileControl panel = control.createDataPanel(control,childrenDB.getValue(titleName)+" "+childrenDB.getValue("DESCRIPTION")
						,null,panelName,childrenDB);

				n.setDisplayPanel(panel);
				result.add(n);
			}
		} // end children tickets from activity
		
		
		return result;

	} // end scan4Children

	private void scansettreewodata(UIEvent iEvent) throws MobileApplicationException
	{
		TreeNodeData node = (TreeNodeData)iEvent.getValue();
		
		// position the bean of the selected node
		MobileMboDataBean db = node.getChildDataBean();
		// The node's own bean is repositioned first so the worklist lookup below sees the selected
		// record.
		db.setCurrentPosition(node.getIndex());
		MobileMboDataBean worklistBean = null;
		
		String type = node.getType();
		if(type.equals("WOCHILDREN"))
		{
			worklistBean = setWorklistRecordBean(iEvent, db);
			return;
		}
		else if(type.equals("WOTASKS"))
		{
			// find the top level bean and filter it on the work order of this node
			worklistBean = db.getParentBean();
			// Walk up to the root bean, since the filter must be applied at the top level whatever
			// the nesting depth.
			while(worklistBean.getParentBean() != null)
			{
				worklistBean = worklistBean.getParentBean();
			}
			// Order matters: clear the old QBE and reset, set the WONUM filter, mark it secondary,
			// then reset again so the filter takes effect before positioning.
			worklistBean.getQBE().reset();
			worklistBean.reset();
			worklistBean.getQBE().setQBE("WONUM", node.getDisplayValue());
			worklistBean.setSecondaryFilter(true);
			worklistBean.reset();
			// Position 0 is the first record matching the WONUM filter; the task is then selected
			// by the node's index within WOTASKS.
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
		MobileMboDataBean db = ((TableControl)iEvent.getCreatingObject()).getDataBean();

		int count = db.count();
		for(int i=0; i<count; i++)
		{
			if (db.getMobileMbo(i).getValue("LABORCODE").equals(""))
			{
				// With no labor code, PLAN shows craft and skill level, e.g. CRAFT "ELECT" and
				// SKILLLEVEL "FIRSTCLASS" give "ELECT FIRSTCLASS".
				db.getMobileMbo(i).setValue("PLAN",db.getMobileMbo(i).getValue("CRAFT")+" "+db.getMobileMbo(i).getValue("SKILLLEVEL"),false);
			}
			else
			{
				db.getMobileMbo(i).setValue("PLAN",db.getMobileMbo(i).getValue("LABORCODE"),false);
			}
		}
		// All rows are saved once, after the loop.
		db.getDataBeanManager().save();
		return true;
	}

	// FORM: planned Material list
	public boolean refreshplannedmattable(UIEvent iEvent) throws MobileApplicationException
	{
		MobileMboDataBean db = ((TableControl)iEvent.getCreatingObject()).getDataBean();

		int count2 = db.count();
		for(int i=0; i<count2; i++)
		{
			if(db.getMobileMbo(i).getValue("ITEMNUM").equals("")) {
				// Rows with no item number show their description instead.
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
		MobileMboDataBean db = ((TableControl)iEvent.getCreatingObject()).getDataBean();

		int count2 = db.count();
		for(int i=0; i<count2; i++)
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
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();


		// Only WORKORDER screens are touched; on other screens the button keeps its current
		// visibility.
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
		boolean status = false;
		MobileMboDataBean db = UIUtil.getCurrentScreen().getDataBean();
		// Unlike the other checks, visibility is set on every screen, so the button is hidden
		// anywhere but a saved work order.
		if(db != null) if(db.getName().equals("WORKORDER"))
		{
			status = true;
			if(db.getMobileMbo()==null || db.getMobileMbo().isNew() ) {
				status = false;
			} else {
				WOApp myapp = (WOApp)UIUtil.getApplication();
                // The status is mapped to its internal value before comparing, so site-defined
                // synonyms of WAPPR, CLOSE and CAN also hide the button.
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
		// On labor transaction screens the check applies to the parent record.
		if(db != null && db.getName().equals("TKLABTRANS")) {
			db = db.getParentBean();
		}
		
		if(db != null)  if(db.getName().equals("WORKORDER") || db.getName().equals("TICKET"))
		{
			boolean status = true;
			if(db.getMobileMbo()==null || db.getMobileMbo().isNew() )
				status = false;
			if(status && db.getName().equalsIgnoreCase("WORKORDER")) {
				WOApp myapp = (WOApp)UIUtil.getApplication();
				String woClass = myapp.getInternalValue(db,"WOCLASS",db.getValue("WOCLASS"));
				
				// Activities cannot get follow-ups; tickets skip the class check.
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
			MobileMboDataBeanManager bbm = new MobileMboDataBeanManager("SR");
			MobileMboDataBean db = bbm.getDataBean();

			// A fresh SR bean is counted, so the result does not depend on the current screen; the
			// control is only ever hidden here, never shown.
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
		// On worklist screens the check applies to the record behind the selected worklist entry.
		if(db != null && db.getName().equals("WORKLIST")) {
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
		// Actuals need a non-history record whose internal status is not WAPPR and that accepts
		// charges itself or through a task.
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
		String statusAttribute = "";
		if(tkClass.equals("INCIDENT")) {
			statusAttribute = "INCIDENTSTATUS";
		} else if(tkClass.equals("PROBLEM")) {
			statusAttribute = "PROBLEMSTATUS";
		} else if(tkClass.equals("SR")) {
			statusAttribute = "SRSTATUS";
		}
		String tkStatus = myapp.getInternalValue(db,statusAttribute,db.getValue("STATUS"));
		// For tickets only the internal status NEW blocks actuals, besides history records.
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
			// One task that accepts charges is enough for the whole work order.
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
		
		if(db != null) if(db.getName().equals("WORKORDER") || db.getName().equals("TICKET"))
		{
			boolean status = true;
			if(db.getValue("HISTORYFLAG").equals("1")) {
				status = false;
			}
			
			// If the grandparent is not a textbox, only HISTORYFLAG decides visibility.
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
			// The textbox is the control's great-grandparent here, one level higher than in
			// canChangeFailureCode; if that ancestor is not a textbox the blank check is skipped.
			if(status && ((AbstractMobileControl)iEvent.getCreatingObject()).getParentControl().getParentControl().getParentControl() instanceof TextboxControl) {
				TextboxControl control = (TextboxControl)((AbstractMobileControl)iEvent.getCreatingObject()).getParentControl().getParentControl().getParentControl();
				String value = control.getControlValue();
				if(value == null || value.equals("")) {
					status = false;
				}
			}
			WOFailCodeEventHandler pecHandler = new WOFailCodeEventHandler();
			int levels = pecHandler.getFailRepLevels(db);
			// The link shows only while the deepest level is still blank, e.g. with 3 levels
			// FAILURECODE3 must be empty.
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
		WOFailCodeEventHandler pecHandler = new WOFailCodeEventHandler();
		// All levels are cleared first so a shorter report leaves no codes from an earlier record.
		for(int l=1; l<=pecHandler.getFailRepLevels(db); l++)
		{
			db.setValue("FAILURECODE" + l,"");
		}
	
		int count = repdb.count();
		// Report row i-1 fills FAILURECODEi, e.g. 2 rows set FAILURECODE1 and FAILURECODE2; row
		// order is taken as level order.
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
		MobileMboDataBean repdb = db.getDataBean("LOCWOFAILREPORT");
		WOFailCodeEventHandler pecHandler = new WOFailCodeEventHandler();
		for(int l=1; l<=pecHandler.getFailRepLevels(db); l++)
		{
			db.setValue("FAILURECODE" + l,"");
		}
	
		int count = repdb.count();
		// Same mapping as the asset report: row i-1 goes to FAILURECODEi after all levels are
		// cleared.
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
			// Only unsaved records, or no record at all, show the delete button.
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
		if(db != null && db.getMobileMbo().isNew())
		{
			// Delete, save and reset come before the display values are rebuilt, so the rebuilt
			// rows are the ones left after the delete; the page closes last.
			db.delete();
			db.getDataBeanManager().save();
			db.reset();
			// Material rows get ITEMNUMDISPLAY again by the same rule as refreshactualmattable.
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
		// The chosen values are applied before the selection screen is removed.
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
	
}
