package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.AppEventHandler;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.ui.AutoKeyGenerator;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobileapp.WOApp;

import java.util.Date;

/**
 * 
 * This is the Event Handler for the MobileWOApp, which implements
 * clicking of the buttons for workorder and ticket entries.
 * 
 */
public class MobileWOAppEventHandler extends AppEventHandler {

	
	private void createSpecRecords(MobileMbo sourceTicketMbo,
			MobileMboDataBean destDataBean, MobileMboDataBean sourceSpecDataBean)
			throws MobileApplicationException {
		String specObjName = new StringBuffer()
				.append(sourceSpecDataBean.getName()).append("SPEC")
				.toString();
		String specDestName = new StringBuffer()
				.append(destDataBean.getName()).append("SPEC")
				.toString();
		String pkName = "";
		String pkIDName;
		// The key column is chosen from the destination bean. In this class the destination is the
		// new ticket, so TICKETID is used. That value must already be set on destDataBean before
		// this method is called.
		if (destDataBean.getName().equals("WORKORDER")) {
			pkIDName = "WONUM";
		} else {
			pkIDName = "TICKETID";
		}
		// The spec child beans are named after their parent bean with SPEC appended. For example,
		// a source bean WORKORDER gives WORKORDERSPEC and a destination TICKET gives TICKETSPEC.
		MobileMboDataBean specDataBean = sourceSpecDataBean.getDataBean(specObjName);
		// Both the QBE and the bean are reset before count(), so every spec row of the source is
		// copied, not only those matching an earlier filter.
		specDataBean.getQBE().reset();
		specDataBean.reset();
		MobileMboDataBean specDestDataBean = destDataBean.getDataBean(specDestName);
		int rowCount = specDataBean.count();
		for (int i = 0; i < rowCount; i++) {
			// A new destination row is inserted on each pass. getMobileMbo() without an index is
			// read right after the insert, so each value lands on the row just created.
			specDestDataBean.insert();
			MobileMbo sourceTicketSpecMbo = specDataBean.getMobileMbo(i);
			MobileMbo specDestMbo = specDestDataBean.getMobileMbo();
			
			/*
			 * Should find a way to drive this list by the persistence list instead of hard-coded.
			 */
				 specDestMbo.setValue(pkIDName, destDataBean.getValue(pkIDName));
				 specDestMbo.setValue("ALNVALUE",(sourceTicketSpecMbo.getValue("ALNVALUE")));
				 specDestMbo.setValue("ASSETATTRID",(sourceTicketSpecMbo.getValue("ASSETATTRID")));
				 specDestMbo.setValue("CHANGEBY",(sourceTicketSpecMbo.getValue("CHANGEBY")));
				 specDestMbo.setValue("CHANGEDATE",(sourceTicketSpecMbo.getValue("CHANGEDATE")));
				 specDestMbo.setValue("CLASSSTRUCTUREID",(sourceTicketSpecMbo.getValue("CLASSSTRUCTUREID")));
				 specDestMbo.setValue("DISPLAYSEQUENCE",(sourceTicketSpecMbo.getValue("DISPLAYSEQUENCE")));
				 specDestMbo.setValue("LINKEDTOATTRIBUTE",(sourceTicketSpecMbo.getValue("LINKEDTOATTRIBUTE")));
				 specDestMbo.setValue("LINKEDTOSECTION",(sourceTicketSpecMbo.getValue("LINKEDTOSECTION")));
				 specDestMbo.setValue("MEASUREUNITID",(sourceTicketSpecMbo.getValue("MEASUREUNITID")));
				 specDestMbo.setValue("NUMVALUE",(sourceTicketSpecMbo.getValue("NUMVALUE")));
				 specDestMbo.setValue("ORGID",(sourceTicketSpecMbo.getValue("ORGID")));
				 specDestMbo.setValue("SECTION",(sourceTicketSpecMbo.getValue("SECTION")));
				 specDestMbo.setValue("CLASSSPECID",(sourceTicketSpecMbo.getValue("CLASSSPECID")));
				 specDestMbo.setValue("MANDATORY",(sourceTicketSpecMbo.getValue("MANDATORY")));
				 specDestMbo.setValue("TABLEVALUE",(sourceTicketSpecMbo.getValue("TABLEVALUE")));
				 specDestMbo.setValue("DISPLAY_VALUE",(sourceTicketSpecMbo.getValue("DISPLAY_VALUE")));
				 specDestMbo.setValue("DESCRIPTION",(sourceTicketSpecMbo.getValue("DESCRIPTION")), false);
				 specDestMbo.setValue("DATATYPE",(sourceTicketSpecMbo.getValue("DATATYPE")), false);
			}
		
		// One save covers all inserted spec rows. It still runs when the source has no spec rows.
		specDestDataBean.getDataBeanManager().save();		
		
	}
	
	/**
	 * Create a new followup service request from the current record
	 * @param aUIEvent
	 * 			the triggering event
	 * @return
	 *      result of showing the main page
	 * @throws MobileApplicationException
	 */
	public boolean createfollowupsr(UIEvent aUIEvent) throws MobileApplicationException  {
		WOApp app = (WOApp) UIUtil.getApplication();
		// The ticket class comes from the TKCLASS default for the current bean, with SR as the
		// fallback. The main page is always shown for SR, whatever class was returned.
		String ticketclass = app.getDefaultValue(UIUtil.getCurrentScreen().getDataBean(), "TKCLASS", "SR");
		createfollowupticket(aUIEvent,ticketclass);		
		return showMainPage(aUIEvent, "SR");
	}

	/**
	 * Create a new followup incident from the current record
	 * @param aUIEvent
	 * 			the triggering event
	 * @return
	 *      result of showing the main page
	 * @throws MobileApplicationException
	 */
	public boolean createfollowupincident(UIEvent aUIEvent) throws MobileApplicationException  {
		WOApp app = (WOApp) UIUtil.getApplication();
		// Same as the service request handler, with INCIDENT as both the fallback class and the
		// page shown.
		String ticketclass = app.getDefaultValue(UIUtil.getCurrentScreen().getDataBean(), "TKCLASS", "INCIDENT");
		createfollowupticket(aUIEvent,ticketclass);
		return showMainPage(aUIEvent, "INCIDENT");
		
	}
	
	/**
	 * Create a new followup problem from the current record
	 * @param aUIEvent
	 * 			the triggering event
	 * @return
	 *      result of showing the main page
	 * @throws MobileApplicationException
	 */
	public boolean createfollowupproblem(UIEvent aUIEvent) throws MobileApplicationException    {
		WOApp app = (WOApp) UIUtil.getApplication();
		// Same as the service request handler, with PROBLEM as both the fallback class and the
		// page shown.
		String ticketclass = app.getDefaultValue(UIUtil.getCurrentScreen().getDataBean(), "TKCLASS", "PROBLEM");
		createfollowupticket(aUIEvent,ticketclass);
		return showMainPage(aUIEvent, "PROBLEM");
		
	}

	/**
	 * Creates a follow-up ticket of the given class from the current TICKET or WORKORDER record.
	 * It copies fields, specs, multi asset locations and work logs, saves, and links both records
	 * both ways. The new ticket then becomes the worklist record. Always returns true.
	 */
	public boolean createfollowupticket(UIEvent aUIEvent, String ticketclass) throws MobileApplicationException   {
		
		MobileMboDataBean masterBean = UIUtil.getCurrentScreen().getDataBean();
		WOApp myApp = (WOApp) UIUtil.getApplication();
		MobileMbo masterMbo = masterBean.getMobileMbo();
		Date currentDate = masterBean.getCurrentTime();
		
		MobileMboDataBeanManager myTicketDataBeanManager = new MobileMboDataBeanManager("TICKET");
		MobileMboDataBean masterTicketBean = myTicketDataBeanManager.getDataBean();
		// The key is generated before the insert and set on the new row right after it.
		String newTicketID = AutoKeyGenerator.generateKey("TICKET");
		masterTicketBean.insert();
		masterTicketBean.setValue("TICKETID", newTicketID);
		// CLASS is stored as the TKCLASS external value. The internal ticketclass is still used
		// for the case-insensitive status field choice below and for RECORDCLASS on the location
		// rows.
		masterTicketBean.setValue("CLASS", myApp.getExternalValue(masterBean, "TKCLASS", ticketclass));
		String ticketstatusfieldname = "";
		if (ticketclass.equalsIgnoreCase("SR"))
			ticketstatusfieldname = "SRSTATUS";
		else if (ticketclass.equalsIgnoreCase("INCIDENT"))
			ticketstatusfieldname = "INCIDENTSTATUS";
		else if (ticketclass.equalsIgnoreCase("PROBLEM"))
			ticketstatusfieldname = "PROBLEMSTATUS";
		// The default status is looked up under the class-specific status field. NEW is the
		// fallback.
		masterTicketBean.setValue("STATUS", myApp.getDefaultValue(masterBean, ticketstatusfieldname, "NEW"));
		// The same timestamp is taken once from the source bean and used for all three dates, so
		// they always match.
		masterTicketBean.getMobileMbo().setDateValue("STATUSDATE",currentDate);
		masterTicketBean.getMobileMbo().setDateValue("REPORTDATE",currentDate);
		masterTicketBean.getMobileMbo().setDateValue("CHANGEDATE",currentDate);
		
		/* First copy from Ticket if we have one. */
		if (masterBean.getName().equalsIgnoreCase("TICKET")) {
			masterTicketBean.setValue("ORIGRECORGID", masterMbo.getValue("ORGID"));
			masterTicketBean.setValue("ORIGRECSITEID", masterMbo.getValue("SITEID"));
			masterTicketBean.setValue("ORIGRECORDCLASS", masterMbo.getValue("CLASS"));
			masterTicketBean.setValue("ORIGRECORDID", masterMbo.getValue("TICKETID"));
			
			masterTicketBean.setValue("DESCRIPTION",(masterMbo.getValue("DESCRIPTION")));
			masterTicketBean.setValue("DESCRIPTION_LONGDESCRIPTION", (masterMbo.getValue("DESCRIPTION_LONGDESCRIPTION")));
			masterTicketBean.setValue("SOURCE", masterMbo.getValue("SOURCE"));
			masterTicketBean.setValue("REPORTEDPRIORITY", masterMbo.getValue("REPORTEDPRIORITY"));
			masterTicketBean.setValue("INTERNALPRIORITY", masterMbo.getValue("INTERNALPRIORITY"));
			masterTicketBean.setValue("IMPACT", masterMbo.getValue("IMPACT"));
			masterTicketBean.setValue("URGENCY", masterMbo.getValue("URGENCY"));
			masterTicketBean.setValue("REPORTEDBYID", masterMbo.getValue("REPORTEDBYID"));
			masterTicketBean.setValue("REPORTEDPHONE", masterMbo.getValue("REPORTEDPHONE"));
			masterTicketBean.setValue("REPORTEDEMAIL", masterMbo.getValue("REPORTEDEMAIL"));
			masterTicketBean.setValue("AFFECTEDPERSONID",masterMbo.getValue("AFFECTEDPERSONID"));
			masterTicketBean.setValue("AFFECTEDPHONE",masterMbo.getValue("AFFECTEDPHONE"));
			masterTicketBean.setValue("AFFECTEDEMAIL",masterMbo.getValue("AFFECTEDEMAIL"));
			masterTicketBean.setValue("ORGID", masterMbo.getValue("ORGID"));
			masterTicketBean.setValue("SITEID", masterMbo.getValue("SITEID"));
			masterTicketBean.setValue("ASSETORGID", masterMbo.getValue("ASSETORGID"));
			masterTicketBean.setValue("ASSETSITEID", masterMbo.getValue("ASSETSITEID"));
			masterTicketBean.setValue("ASSETNUM",masterMbo.getValue("ASSETNUM"));
			masterTicketBean.setValue("LOCATION", masterMbo.getValue("LOCATION"));
			masterTicketBean.setValue("CLASSSTRUCTUREID", masterMbo.getValue("CLASSSTRUCTUREID"));
			masterTicketBean.setValue("CLASSSTRUCTURE_HIERARCHYPATH", masterMbo.getValue("CLASSSTRUCTURE_HIERARCHYPATH"));
			masterTicketBean.setValue("CLASSSTRUCTURE_DESCRIPTION", masterMbo.getValue("CLASSSTRUCTURE_DESCRIPTION"));

			masterTicketBean.setValue("COMMODITYGROUP", masterMbo.getValue("COMMODITYGROUP"));
			masterTicketBean.setValue("COMMODITY", masterMbo.getValue("COMMODITY"));
			masterTicketBean.setValue("GLACCOUNT", masterMbo.getValue("GLACCOUNT"));
			masterTicketBean.setValue("VENDOR", masterMbo.getValue("VENDOR"));

			masterTicketBean.setValue("CLASSSTRUCTUREID", masterMbo.getValue("CLASSSTRUCTUREID"));
			/* Now copy the specifications - same for WO and Ticket */
			createSpecRecords(masterMbo, masterTicketBean, masterBean);
			
			/* Now copy the multi asset locations for a ticket*/
			MobileMboDataBean masterMAMlocationDB = masterBean.getDataBean("TKMULTIASSETLOCCI");
			// Both ticket and work order sources copy into the new ticket's TKMULTIASSETLOCCI
			// bean. Only the source bean name differs.
			MobileMboDataBean multiAMLocationDB = masterTicketBean.getDataBean("TKMULTIASSETLOCCI");
			// The source is reset before counting, as with the spec rows, so all location rows are
			// copied.
			masterMAMlocationDB.getQBE().reset();
			masterMAMlocationDB.reset();
			int rowCount = masterMAMlocationDB.count();
			for (int i = 0; i < rowCount; i++) {
				multiAMLocationDB.insert();
				MobileMbo multAMLocSrcMbo = masterMAMlocationDB.getMobileMbo(i);
				MobileMbo multAMLocDestMbo = multiAMLocationDB.getMobileMbo();
				
				/*
				 * Should find a way to drive this list by the persistence list instead of hard-coded.
				 */
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ASSETNUM");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "LOCATION");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "CINUM");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "TARGETDESC");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "TARGETDESC_LONGDESCRIPTION");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ISPRIMARY");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "SEQUENCE");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ORGID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "SITEID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "WORKORGID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "WORKSITEID");
					// RECORDCLASS and RECORDKEY tie each copied location row to the new ticket,
					// not to the source ticket.
					multAMLocDestMbo.setValue("RECORDCLASS", myApp.getExternalValue(masterBean, "TKCLASS", ticketclass));
					multAMLocDestMbo.setValue("RECORDKEY", newTicketID);
					multiAMLocationDB.setValue("COPIED", "1");
				}		
			
				multiAMLocationDB.getDataBeanManager().save();		
				
		}
		else if (masterBean.getName().equalsIgnoreCase("WORKORDER")) {
			masterTicketBean.setValue("DESCRIPTION",(masterMbo.getValue("DESCRIPTION")));
			masterTicketBean.setValue("DESCRIPTION_LONGDESCRIPTION", (masterMbo.getValue("DESCRIPTION_LONGDESCRIPTION")));
			masterTicketBean.setValue("ASSETNUM",masterMbo.getValue("ASSETNUM"));
			masterTicketBean.setValue("ASSETORGID", masterMbo.getValue("ASSETORGID"));
			masterTicketBean.setValue("ASSETSITEID", masterMbo.getValue("ASSETSITEID"));
			// The failure code and the FAILUREREPORTCHANGED flag are set together, and only when
			// the work order has a non-empty failure code.
			if (!(masterMbo.getValue("FAILURECODE").equals(""))) {
				masterTicketBean.setValue("FAILUREREPORTCHANGED", "1");
				masterTicketBean.setValue("FAILURECODE", masterMbo.getValue("FAILURECODE"));
			}
			masterTicketBean.setValue("LOCATION", masterMbo.getValue("LOCATION"));
			masterTicketBean.setValue("ORIGRECORGID", masterMbo.getValue("ORGID"));
			masterTicketBean.setValue("ORIGRECSITEID", masterMbo.getValue("SITEID"));
			// a work order priority of 5 is mapped to ticket priority 4
			String wopriority = masterMbo.getValue("WOPRIORITY");
			// Any other priority value, including an empty one, is copied unchanged.
			if (wopriority.equals("5"))
				wopriority = "4";
			masterTicketBean.setValue("INTERNALPRIORITY", wopriority);
			masterTicketBean.setValue("ORIGRECORDCLASS", masterMbo.getValue("WOCLASS"));
			masterTicketBean.setValue("ORIGRECORDID", masterMbo.getValue("WONUM"));
			masterTicketBean.setValue("ORIGWOID",masterMbo.getValue("WONUM"));
			masterTicketBean.setValue("OWNER",masterMbo.getValue("OWNER"));
			masterTicketBean.setValue("OWNERGROUP",masterMbo.getValue("OWNERGROUP"));
			masterTicketBean.setValue("CLASSSTRUCTUREID", masterMbo.getValue("CLASSSTRUCTUREID"));
			/* Now copy the specifications  */
			createSpecRecords(masterMbo, masterTicketBean, masterBean);		
			
			/* Now copy the multi asset locations for a workorder*/
			MobileMboDataBean masterMAMlocationDB = masterBean.getDataBean("WOMULTIASSETLOCCI");
			MobileMboDataBean multiAMLocationDB = masterTicketBean.getDataBean("TKMULTIASSETLOCCI");
			masterMAMlocationDB.getQBE().reset();
			masterMAMlocationDB.reset();
			int rowCount = masterMAMlocationDB.count();
			// Here the save runs inside the loop, once per copied row. When the source has no
			// location rows, nothing is saved at this point.
			for (int i = 0; i < rowCount; i++) {
				multiAMLocationDB.insert();
				MobileMbo multAMLocSrcMbo = masterMAMlocationDB.getMobileMbo(i);
				MobileMbo multAMLocDestMbo = multiAMLocationDB.getMobileMbo();
				
				/*
				 * Should find a way to drive this list by the persistence list instead of hard-coded.
				 */
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ASSETNUM");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "LOCATION");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "CINUM");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "TARGETDESC");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "TARGETDESC_LONGDESCRIPTION");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ISPRIMARY");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "SEQUENCE");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "ORGID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "SITEID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "WORKORGID");
					multAMLocSrcMbo.copyAttributeValue(multAMLocDestMbo, "WORKSITEID");
					multAMLocDestMbo.setValue("RECORDCLASS", myApp.getExternalValue(masterBean, "TKCLASS", ticketclass));
					multAMLocDestMbo.setValue("RECORDKEY", newTicketID);
					multiAMLocationDB.setValue("COPIED", "1");
					multiAMLocationDB.getDataBeanManager().save();		
				}		
			}

			// This section runs for every source record, not only TICKET or WORKORDER. A TICKET
			// source reads its TKWORKLOG rows, and any other source reads WORKLOG.
			MobileMboDataBean workLogTransferDataBean = masterTicketBean.getDataBean("TKWORKLOG");
			String mWorkLogName =  "WORKLOG";
			if (masterBean.getName().equalsIgnoreCase("TICKET"))
				mWorkLogName = "TKWORKLOG";
			MobileMboDataBean sourceWorkLogTransferDataBean = masterBean.getDataBean(mWorkLogName);
			int rowCount = sourceWorkLogTransferDataBean.count();
			// Each source row is read by index and copied onto a new TKWORKLOG row.
			// CREATEDFROMFOLLOWUP marks it as copied by this action.
			for (int i = 0; i < rowCount; i++) {
				workLogTransferDataBean.insert();
				workLogTransferDataBean.setValue("SITEID", (sourceWorkLogTransferDataBean.getValue(i, "SITEID")));
				workLogTransferDataBean.setValue("RECORDKEY", (sourceWorkLogTransferDataBean.getValue(i, "RECORDKEY")));
				workLogTransferDataBean.setValue("CLASS", (sourceWorkLogTransferDataBean.getValue(i, "CLASS")));
				workLogTransferDataBean.setValue("CREATEBY",(sourceWorkLogTransferDataBean.getValue(i, "CREATEBY")));
				workLogTransferDataBean.setValue("CREATEDATE", (sourceWorkLogTransferDataBean.getValue(i, "CREATEDATE")));
				workLogTransferDataBean.setValue("LOGTYPE", (sourceWorkLogTransferDataBean.getValue(i, "LOGTYPE")));
				workLogTransferDataBean.setValue("CLIENTVIEWABLE",(sourceWorkLogTransferDataBean.getValue(i, "CLIENTVIEWABLE")));
				workLogTransferDataBean.setValue("DESCRIPTION",(sourceWorkLogTransferDataBean.getValue(i, "DESCRIPTION")));
				workLogTransferDataBean.setValue("DESCRIPTION_LONGDESCRIPTION",(sourceWorkLogTransferDataBean.getValue(i,"DESCRIPTION_LONGDESCRIPTION")));
				workLogTransferDataBean.setValue("CREATEDFROMFOLLOWUP","1");

		}
		// One save commits the new ticket together with the work log rows inserted above. The
		// related-record links below are written only after this save and read the ticket's _ID.
		masterTicketBean.getDataBeanManager().save();		
		
		// Two links are written for each follow-up. The first, from the originating record to the
		// new ticket, uses relate type FOLLOWUP. The second, from the ticket back to the
		// originating record, uses ORIGINATOR. The branch is chosen from the mbo name, so any
		// source that is not WORKORDER is linked as a TICKET.
		if (masterMbo.getName().equalsIgnoreCase("WORKORDER"))
			myApp.addRelatedRecToWO(masterMbo.getValue("_ID"), masterMbo.getValue("WONUM"), masterMbo.getValue("ORGID"), masterMbo.getValue("SITEID"), masterMbo.getValue("WOCLASS"), 
					masterTicketBean.getValue("_ID"), "TICKET", myApp.getDefaultValue(masterTicketBean, "RELATETYPE", "FOLLOWUP"),
					masterTicketBean.getValue("TICKETID"), masterTicketBean.getValue("ORGID"),masterTicketBean.getValue("SITEID"),masterTicketBean.getValue("CLASS"));
		else
			myApp.addRelatedRecToTK(masterMbo.getValue("_ID"), masterMbo.getValue("TICKETID"), masterMbo.getValue("ORGID"), masterMbo.getValue("SITEID"), masterMbo.getValue("CLASS"), 
					masterTicketBean.getValue("_ID"), "TICKET", myApp.getDefaultValue(masterTicketBean, "RELATETYPE", "FOLLOWUP"),
					masterTicketBean.getValue("TICKETID"), masterTicketBean.getValue("ORGID"),masterTicketBean.getValue("SITEID"),masterTicketBean.getValue("CLASS"));
		if (masterMbo.getName().equalsIgnoreCase("WORKORDER")) {
			myApp.addRelatedRecToTK(masterTicketBean.getValue("_ID"), masterTicketBean.getValue("TICKETID"), masterTicketBean.getValue("ORGID"), masterTicketBean.getValue("SITEID"), 
					masterTicketBean.getValue("CLASS"),masterMbo.getValue("_ID"), "WORKORDER", myApp.getDefaultValue(masterTicketBean, "RELATETYPE", "ORIGINATOR"),
					masterMbo.getValue("WONUM"), masterMbo.getValue("ORGID"),masterMbo.getValue("SITEID"),masterMbo.getValue("WOCLASS"));
		}
		else
			myApp.addRelatedRecToTK(masterTicketBean.getValue("_ID"), masterTicketBean.getValue("TICKETID"), masterTicketBean.getValue("ORGID"), masterTicketBean.getValue("SITEID"), 
					masterTicketBean.getValue("CLASS"),masterMbo.getValue("_ID"), "TICKET", myApp.getDefaultValue(masterTicketBean, "RELATETYPE", "ORIGINATOR"),
					masterMbo.getValue("TICKETID"), masterMbo.getValue("ORGID"),masterMbo.getValue("SITEID"),masterMbo.getValue("CLASS"));
		// The new ticket, not the originating record, becomes the current worklist record.
		setWorklistRecordBean(aUIEvent, masterTicketBean);
		return true;
	}

	/**
	 * Handle capturing the signature at ticket and workorder level
	 * 
	 * @param aUIEvent
	 * @return
	 * @throws MobileApplicationException
	 */
	public boolean capturesignature(UIEvent aUIEvent) throws MobileApplicationException{
		AbstractMobileControl ctrl = (AbstractMobileControl) aUIEvent.getCreatingObject();
		MobileMboDataBean dataBean = ctrl.getDataBean();
		// Without a data bean on the control nothing is inserted, and the handler still returns
		// true.
		if(dataBean != null){
			dataBean.insert();
			dataBean.getMobileMbo().setDateValue("CHANGEDATE", dataBean.getCurrentTime());
			// This is the only difference from attachdoc: the new row is flagged as a signature.
			dataBean.getMobileMbo().setBooleanValue("ISSIGNATURE", true);
		}
		return true;
	}

	/**
	 * Handle attaching a document at ticket and workorder level
	 * 
	 * @param aUIEvent
	 * @return
	 * @throws MobileApplicationException
	 */
	public boolean attachdoc(UIEvent aUIEvent) throws MobileApplicationException{
		AbstractMobileControl ctrl = (AbstractMobileControl) aUIEvent.getCreatingObject();
		MobileMboDataBean dataBean = ctrl.getDataBean();
		if(dataBean != null){
			dataBean.insert();
			dataBean.getMobileMbo().setDateValue("CHANGEDATE", dataBean.getCurrentTime());
			// This is the only difference from capturesignature: ISSIGNATURE is false for a plain
			// attachment.
			dataBean.getMobileMbo().setBooleanValue("ISSIGNATURE", false);
		}
		return true;
	}
	
}
