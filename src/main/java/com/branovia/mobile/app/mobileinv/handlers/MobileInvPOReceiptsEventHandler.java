/*
 * Handles the UI events of PO receiving on the mobile device: performEvent maps each event name to
 * a handler that computes due quantities, builds new receipt rows from PO lines, sets up
 * inspection and rotating asset pages, routes review and error lists, and submits receipts. Data
 * beans are shared by name through DataBeanCache, such as PO_POLINE, PO_LIST and
 * PO_MATRECTRANS_REVIEW. MobileReceiptsDataCache carries the current PO and line, plus an
 * inspection snapshot, from one page to the next. The parentBean field is set by the rotating page
 * initializers and read by savecloseAsset, so an asset page must be initialized before it is
 * saved. Receipt statuses are compared by their internal values (WINSP, WASSET, COMP) after
 * translation through the application, and done and doneall each need two calls: a confirmation,
 * then the submit.
 */
package com.branovia.mobile.app.mobileinv.handlers;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.app.CDCMobileMboDataFormatter;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.mbo.MobileMboQBE;
import com.branovia.mobile.persist.RDO;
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
import com.branovia.mobile.ui.res.pp.controls.utils.StyleManager;
import com.branovia.mobileapp.InvApp;

import java.util.Locale;

/**
 * The event handler implementing the business logic for the mobile PO application.
 */
public class MobileInvPOReceiptsEventHandler extends MobileInvCommonEventHandler {

 /**
  * Receipt bean whose current row owns the asset rows being entered. It is set by
  * initializeReviewrotatingpage, initializeCRrotatingpage, initializerotatingpage and the two
  * initializerotatingWith methods, and read by savecloseAsset directly and through
  * setReceivedRotatingComplete, so it only holds a usable bean after one of those initializers has
  * run.
  */
 MobileMboDataBean parentBean = null;
 MobileMboDataBean multiTxnInspections = null;
 int currentPos = 0;

 /**
  * Dispatches on the event name, ignoring case. The result is whatever the chosen handler returns.
  * A null event, an unknown name and startcenter all give false; the startcenter branch only shows
  * the startup screen and never sets result.
  */
 public boolean performEvent(UIEvent event) throws MobileApplicationException {
 	boolean result = false;
 	if (event == null) {
 		return result;
 	}
 	MobileMboDataBean dataBean = null;
 	String eventName = event.getEventName();
 	if (eventName.equalsIgnoreCase("initializepage")) {
 		result = initializepage(event);
 	} else if (eventName.equalsIgnoreCase("initpolist")) {
 		result = initpolist(event);
 	} else if (eventName.equalsIgnoreCase("validateQuantities")) {
 		result = validateQuantities(event);
 	} else if (eventName.equalsIgnoreCase("newreceiptvalidation")) {
 		result = newReceiptValidation(event);
 	} else if (eventName.equalsIgnoreCase("initializeReviewrotatingpage")) {
 		result = initializeReviewrotatingpage(event);
 	} else if (eventName.equalsIgnoreCase("handleContinuReceiptGotoPage")) {
 		result = handleContinuReceiptGotoPage(event);
 	} else if (eventName.equalsIgnoreCase("validateReceivedUnit")) {
 		result = validateReceivedUnit(event);
 	} else if (eventName.equalsIgnoreCase("handleReviewGotoPage")) {
 		result = handleReviewGotoPage(event);
 	} else if (eventName.equalsIgnoreCase("done")) {
 		result = done(event);
 	} else if (eventName.equalsIgnoreCase("autonum")) {
 		result = autonumber(event);
 	} else if (eventName.equalsIgnoreCase("validateConditionCode")) {
 		result = validateConditionCode(event);
 	} else if (eventName.equalsIgnoreCase("isAutokeyEnabled")) {
 		result = isAutokeyEnabled(event);
 	} else if (eventName.equalsIgnoreCase("doneall")) {
 		result = doneall(event);
 	} else if (eventName.equalsIgnoreCase("initializeCreateReceiptPage")) {
 		result = initializeCreateReceiptPage(event);
 	} else if (eventName.equalsIgnoreCase("initializeCRrotatingpage")) {
 		result = initializeCRrotatingpage(event);
 	} else if (eventName.equalsIgnoreCase("initializereviewedit")) {
 		result = initializeReviewEditPage(event);
 	} else if (eventName.equalsIgnoreCase("markAssetized")) {
 		result = markAssetized(event);
 	} else if (eventName.equalsIgnoreCase("initializeinspectionpage")) {
 		result = initializeinspectionpage(event);
 	} else if (eventName.equalsIgnoreCase("initializerotatingpage")) {
 		result = initializerotatingpage(event);
 	} else if (eventName.equalsIgnoreCase("initializerotatingdetails")) {
 		result = initializerotatingdetails(event);
 	} else if (eventName.equalsIgnoreCase("composeTab")) {
 		result = composeTab(event);
 	} else if (eventName.equalsIgnoreCase("navigatePage")) {
 		result = navigatePage(event);
 	} else if (eventName.equalsIgnoreCase("validateConversion")) {
 		result = validateConversion(event);
 	} else if (eventName.equalsIgnoreCase("cancelandrestoredata")) {
 		result = cancelAndRestoreData(event);
 	} else if (eventName.equalsIgnoreCase("validateReceiptQty")) {
 		result = validateReceiptQty(event);
 	} else if (eventName.equalsIgnoreCase("initializeReviewListpage")) {
 		result = initializeReviewListpage(event);
 	} else if (eventName.equalsIgnoreCase("initializeErrorListpage")) {
 		result = initializeErrorListpage(event);
 	} else if (eventName.equalsIgnoreCase("initializeErrorEditPage")) {
 		result = initializeErrorEditPage(event);
 	} else if (eventName.equalsIgnoreCase("composeinspectionlink")) {
 		// The inspection and rotating links on PO line pages are checked against the cached
 		// PO_POLINE bean, while the continuous receipt variants use the bean of the control that
 		// raised the event.
 		dataBean = DataBeanCache.findDataBean("PO_POLINE");
 		result = composelink(event, dataBean, "INSPECTIONREQUIRED");
 	} else if (eventName.equalsIgnoreCase("complinkoncontinuerecp")) {
 		dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 		result = composeContRecplink(event, dataBean, "INSPECTIONREQUIRED");
 	} else if (eventName.equalsIgnoreCase("composeRotatinglinkForInspectionPage")) {
 		dataBean = DataBeanCache.findDataBean("PO_POLINE");
 		result = composeRotatinglinkForInspectionPage(event, dataBean, "ROTATING");
 	} else if (eventName.equalsIgnoreCase("complinkrotoncontinuerecp")) {
 		dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 		result = composeContRecplink(event, dataBean, "ROTATING");
 	} else if (eventName.equalsIgnoreCase("composerotatinglink")) {
 		dataBean = DataBeanCache.findDataBean("PO_POLINE");
 		result = composelink(event, dataBean, "ROTATING");
 	} else if (eventName.equalsIgnoreCase("saveclosePOList")) {
 		result = saveclosePOList(event);
 	} else if (eventName.equalsIgnoreCase("gotopoline")) {
 		result = gotoPOLine(event);
 	} else if (eventName.equalsIgnoreCase("savecloserotdet")) {
 		result = saveCloseRotDet(event);
 	} else if (eventName.equalsIgnoreCase("nosaveClosePOList")) {
 		result = nosaveClosePOList(event);
 	} else if (eventName.equalsIgnoreCase("nosaveReturnPOLines")) {
 		result = nosaveReturnPOLines(event);
 	} else if (eventName.equalsIgnoreCase("savecloseAsset")) {
 		result = savecloseAsset(event);
 	} else if (eventName.equalsIgnoreCase("saveclosePOLine")) {
 		result = saveclosePOLine(event);
 	} else if (eventName.equalsIgnoreCase("savecloseInspect")) {
 		result = savecloseInspect(event);
 	} else if (eventName.equalsIgnoreCase("savecloseInspectFromReview")) {
 		// save close from review
 		result = savecloseInspectFromReview(event);
 	} else if (eventName.equalsIgnoreCase("initPoLinePage")) {
 		result = initPoLinePage(event);
 	} else if (eventName.equalsIgnoreCase("initCondLookup")) {
 		result = initCondLookup(event);
 	} else if (eventName.equalsIgnoreCase("gotoreceiverotatingitem")) {
 		result = goToReceiveRotatingItem(event);
 	} else if (eventName.equalsIgnoreCase("setpoliststyle")) {
 		result = setPOListStyle(event);
 	} else if (eventName.equalsIgnoreCase("startcenter")) {
 		CDCMobileDeviceUIApplication app = UIUtil.getApplication();
 		app.showScreen(app.getStartupScreenId(), app.getCurrentScreen(), true, false);
 	} else if (eventName.equalsIgnoreCase("goToReceiptsDetails")) {
 		result = goToReceiptsDetails(event);
 	} else if (eventName.equalsIgnoreCase("displayBlankValue")) {
 		result = displayBlankValues(event);
 	} else if (eventName.equalsIgnoreCase("goToInspectionOrRotAsset")) {
 		result = goToInspectionOrRotAsset(event);
 	} else if (eventName.equalsIgnoreCase("filterReviewList")) {
 		result = filterReviewList(event);
 	} else if (eventName.equalsIgnoreCase("filterErrorList")) {
 		result = filterErrorList(event);
 	} else if (eventName.equalsIgnoreCase("barcoderead")) {
 		result = barcodeRead(event);
 	}
 
 	return result;
 }

 //navigate to either inspection screen or rotating asset accordingly
 private boolean goToInspectionOrRotAsset(UIEvent event) throws MobileApplicationException {
 	// Navigation happens only when the current screen's controls validate, and the destination
 	// page id is the event value. The event is reported as handled either way.
 	if (UIUtil.getCurrentScreen().validateControl()) {
 		UIUtil.gotoPageNoSave((String) event.getValue(), (AbstractMobileControl) event.getCreatingObject());
 	}
 	return true;
 }

 private boolean goToReceiptsDetails(UIEvent event) throws MobileApplicationException {
 	// Opens the receipt details only for a line with something still due. A QTYDUE of "0.0" or
 	// less shows zeroqtydue with the line number, marks the event errored and returns false. A
 	// blank QTYDUE or a missing bean leaves the page without any message.
 	MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
 	MobileMbo currentMbo = null;
 	if (dataBean != null) {
 		String qtyDue = dataBean.getValue("QTYDUE");
 		if (qtyDue != null && qtyDue.length() > 0) {
 			if (!(CDCMobileMboDataFormatter.stringToDouble(qtyDue) > 0)) {
 				UIUtil.showFailureMessageBox(
 						MobileMessageGenerator.generate("zeroqtydue", new Object[]{dataBean.getValue("POLINENUM")}));
 				event.setEventErrored();
 				return false;
 			}
 			UIUtil.gotoPage("receipts_details",
 					(AbstractMobileControl) event.getCreatingObject());
 		}
 	}
 	return true;
 }

 /**
  * sets the style of the current po line
  *
  * @param event
  * @return
  * @throws MobileApplicationException
  */
 private boolean setPOListStyle(UIEvent event) throws MobileApplicationException {
 	// The row gets the rowmodified style when its PO still has receipts in the review bean, as
 	// decided by hasModifiedReceipts on the row's PONUM.
 	MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
 	if (dataBean != null) {
 		if (hasModifiedReceipts(dataBean))
 			event.setValue(StyleManager.getStyle("rowmodified", null));
 	}
 	return true;
 }

 private boolean hasModifiedReceipts(MobileMboDataBean poBean) throws MobileApplicationException {
 	return hasModifiedReceipts(poBean.getValue("PONUM"));
 }

 private boolean hasModifiedReceipts(String ponum) throws MobileApplicationException {
 	// Works on the shared review bean and returns false when that bean is not cached or holds no
 	// rows. Otherwise it narrows the bean to the PO with SUPRESSREVIEW "0", counts the rows, then
 	// clears the whole QBE and resets. Any filter set on that bean elsewhere is therefore gone
 	// afterwards.
 	MobileMboDataBean reviewBean = DataBeanCache.findDataBean("PO_MATRECTRANS_REVIEW");
 	boolean result = false;
 	if (reviewBean != null && reviewBean.count() > 0) {
 		reviewBean.getQBE().setQBE("PONUM", ponum);
 		reviewBean.getQBE().setQBE("SUPRESSREVIEW", "0");
 		reviewBean.reset();
 		if (reviewBean.count() > 0)
 			result = true;
 		reviewBean.getQBE().reset();
 		reviewBean.reset();
 	}
 	return result;
 }
 
 //Navigation to the rotating item page, validating the quantities first on the inspection pages
 private boolean goToReceiveRotatingItem(UIEvent evt) throws MobileApplicationException {
 	// Only the three inspection screens check accepted plus rejected against the receipt quantity
 	// before moving; from any other screen the move is unconditional. A failed check keeps the
 	// page, and the method still returns true.
 	String destPage = (String) evt.getValue();
 	String currentScrId = UIUtil.getCurrentScreen().getId();
 	boolean canGo = true;
 	// first validate quantity in inspection screen
 	if ("inspect_lines".equalsIgnoreCase(currentScrId)
 			|| "inspect_lines_CR".equalsIgnoreCase(currentScrId)
 			|| "inspect_lines_review".equalsIgnoreCase(currentScrId))
 		canGo = validateQuantities(evt);
 	// will navigate only if the validation succeeded
 	if (canGo)
 		UIUtil.gotoPageNoSave(destPage, (AbstractMobileControl) evt.getCreatingObject());
 	return true;
 }

 public boolean initCondLookup(UIEvent event) throws MobileApplicationException {
 	// Filters the condition code lookup by the item of the control that launched it. The QBE is
 	// cleared first so conditions from an earlier lookup do not carry over. Without an item
 	// number, only ITEMSETID gets a condition.
 	MobileMboDataBean dataBean = ((PageControl) event.getCreatingObject()).getDataBean();
 	MobileMboDataBean launchingAppdatabean = ((PageControl) event.getCreatingObject()).getLaunchingControl()
 			.getDataBean();
 	dataBean.getQBE().reset();
 	if (!launchingAppdatabean.getValue("ITEMNUM").equals("")) {
 		dataBean.getQBE().setQBE("ITEMNUM",
 				launchingAppdatabean.getValue("ITEMNUM"));
 		dataBean.getQBE().setQBE("ITEMSETID",
 				launchingAppdatabean.getValue("ITEMSETID"));
 	} else
 		dataBean.getQBE().setQBE("ITEMSETID", "=~NULL~");
 	dataBean.reset();
 	return true;
 }

 public boolean initPoLinePage(UIEvent event) throws MobileApplicationException {
 	// Recomputes QTYDUE for every PO line in the bean, so the lines page shows what each line
 	// still needs.
 	MobileMboDataBean polineBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 
 	if (polineBean != null) {
 
 		MobileMboDataBean polineParentBean = polineBean.getParentBean();
 		if (polineParentBean != null) {
 			String ponum = polineParentBean.getValue("PONUM");
 			if (ponum != null && ponum.length() > 0) {
 				// When the control's lines belong to a different PO than the parent's current row,
 				// the parent's PO_POLINE child bean is used instead and cached under that name.
 				// Later handlers that look up PO_POLINE then see the lines of the selected PO.
 				if (!ponum.equals(polineBean.getValue("PONUM"))) {
 					polineBean = polineParentBean.getDataBean("PO_POLINE");
 					DataBeanCache.cacheDataBean("PO_POLINE", polineBean);
 				}
 			}
 		}
 
 		// One MATRECTRANS bean serves every line: its QBE is rebuilt for each line and cleared at
 		// the end of each pass.
 		MobileMboDataBean receiptsBean = new MobileMboDataBeanManager("MATRECTRANS")
 				.getDataBean();
 		MobileMbo currentMbo = null;
 		receiptsBean.getQBE().setQbeExactMatch(true);
 		int i = 0;
 		for (currentMbo = polineBean.getMobileMbo(i); currentMbo != null; currentMbo = polineBean.getMobileMbo(++i)) {
 
 			String orderQtyTxt = "";
 			orderQtyTxt = currentMbo.getValue("ORDERQTY");
 
 			receiptsBean.getQBE().setQBE("PONUM", currentMbo.getValue("PONUM"));
 			receiptsBean.getQBE().setQBE("POLINENUM",
 					currentMbo.getValue("POLINENUM"));
 			receiptsBean.getQBE().setQBE("SUPRESSREVIEW", "0");
 
 			receiptsBean.setIgnoreDefaultWorkSetFilter(true);
 			receiptsBean.reset();
 
 			// Modified receipts of this line already on the device, summed as in
 			// getTotalReceiptsOnDevice.
 			double recTotalQty = getTotalReceiptsOnDevice(receiptsBean);
 
 			String receivedQty = "";
 			// For lines needing inspection, the completed receipt and return transactions stand in
 			// for RECEIVEDQTY. getCompleteReceipts also adds STATUS and ISSUETYPE conditions to
 			// the shared QBE.
 			if ("1".equals(currentMbo.getValue("INSPECTIONREQUIRED")))
 				receivedQty = String.valueOf(getCompleteReceipts(receiptsBean));
 			else
 				receivedQty = currentMbo.getValue("RECEIVEDQTY");
 
 			String winspCode = ((InvApp) UIUtil.getApplication()).getExternalValue(receiptsBean,
 					"RECEIPTSTATUS", "WINSP");
 
 			String wassetCode = ((InvApp) UIUtil.getApplication()).getExternalValue(receiptsBean,
 					"RECEIPTSTATUS", "WASSET");
 
 			// This STATUS condition replaces the one getCompleteReceipts set. For inspection
 			// lines, however, its ISSUETYPE condition still applies to this query until the QBE
 			// reset below.
 			receiptsBean.getQBE().setQBE("STATUS", winspCode + "," + wassetCode);
 			receiptsBean.reset();
 			int j = 0;
 			MobileMbo rcptMbo = null;
 			double inspQtyOnDevice = 0;
 
 			for (rcptMbo = receiptsBean.getMobileMbo(j); rcptMbo != null; rcptMbo = receiptsBean.getMobileMbo(++j)) {
 
 				// Only unmodified receipts in the pending statuses are added here, because
 				// modified ones were already counted in recTotalQty. QUANTITY is divided by
 				// CONVERSION, and a blank or zero conversion counts as 1.
 				if (!rcptMbo.isModified()) {
 
 					String mTxnQty = rcptMbo.getValue("QUANTITY");
 					String conversion = rcptMbo.getValue("CONVERSION");
 					double dbConversion = 1;
 					if (conversion != null && !conversion.equals(""))
 						dbConversion = CDCMobileMboDataFormatter.stringToDouble(conversion);
 					if (dbConversion == 0)
 						dbConversion = 1;
 					inspQtyOnDevice = inspQtyOnDevice + ((mTxnQty != null && !mTxnQty.equals("")) ? CDCMobileMboDataFormatter.stringToDouble(mTxnQty) / dbConversion : 0);
 				}
 			}
 
 			receiptsBean.getQBE().reset();
 
 			double receivedQtyDble = 0;
 			if (receivedQty != null && !receivedQty.equals(""))
 				receivedQtyDble = CDCMobileMboDataFormatter.stringToDouble(receivedQty);
 
 			double orderQtyDble = 0;
 			if (orderQtyTxt != null && !orderQtyTxt.equals(""))
 				orderQtyDble = CDCMobileMboDataFormatter.stringToDouble(orderQtyTxt);
 
 			recTotalQty = recTotalQty + receivedQtyDble;
 			// Example: ORDERQTY 10, modified receipts of 3 and RECEIVEDQTY 2 give recTotalQty 5. A
 			// pending receipt with QUANTITY 4 and CONVERSION 2 adds 2, so QTYDUE is 10 - 5 - 2 =
 			// 3.0. Any total above the order quantity clamps QTYDUE to 0.
 			double qtyDueDble = ((recTotalQty + inspQtyOnDevice) > orderQtyDble) ? 0 : (orderQtyDble - recTotalQty - inspQtyOnDevice);
 			polineBean.setValue(i, "QTYDUE", Double.toString(qtyDueDble));
 		}
 
 	}
 	return true;
 }
 
 /**
  * validates new receipt
  *
  * @param event
  * @return
  * @throws MobileApplicationException
  */
 private boolean newReceiptValidation(UIEvent event) throws MobileApplicationException {
 	// Checks run in order, and each failure shows a message and marks the event errored. The lot
 	// check and the condition-enabled check stop at the first failure. The method returns true in
 	// every case, so callers must read the outcome from the event's error state.
 	MobileMboDataBean currentBean = ((PageControl) UIUtil.getCurrentScreen()).getDataBean();
 	String conditionCode = currentBean.getValue("CONDITIONCODE");
 	String conditionCodeEnabled = currentBean.getValue("CONDITIONENABLED");
 
 	// ISLOTTED is set to "1" by setPoLineData for lot-type items, which is what makes TOLOT
 	// mandatory here.
 	if (currentBean.getValue("ISLOTTED").equalsIgnoreCase("1")
 			&& (currentBean.getValue("TOLOT") == null
 					|| currentBean.getValue("TOLOT").equals(""))) {
 		UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("tolotreq", null));
 		event.setEventErrored();
 		return true;
 	}
 	if (conditionCodeEnabled.equalsIgnoreCase("1")
 			&& (currentBean.getValue("CONDITIONCODE") == null
 					|| currentBean.getValue("CONDITIONCODE").equals(""))) {
 		UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("condcodereq", null));
 		event.setEventErrored();
 		return true;
 	}
 
 	MobileMboDataBean dataBean = currentBean;
 	// The last pair of checks depends on whether CONDITIONCODE is editable. An editable field is
 	// checked only when it holds a value; a read-only one is checked only when the PO line carried
 	// a code in POLINECONDITIONCODE.
 	if (!dataBean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").isReadOnly()
 			&& !dataBean.getValue("CONDITIONCODE").equals("")) {
 		if (conditionCode == null || conditionCode.equals("")) {
 			UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("condcodereq", null));
 			event.setEventErrored();
 		}
 	} else {
 		if (dataBean.getValue("POLINECONDITIONCODE") != null
 				&& !dataBean.getValue("POLINECONDITIONCODE").equals("")) {
 			if (conditionCode == null || conditionCode.equals("")) {
 				UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("condcodereq", null));
 				event.setEventErrored();
 			}
 		}
 	}
 	return true;
 }
 
 /**
  * calls get auto numbers
  *
  * @param event
  * @return
  * @throws MobileApplicationException
  */
 private boolean autonumber(UIEvent event) throws MobileApplicationException {
 	// Requests one auto number per asset row and hands the numbers out by row index. A row that
 	// already has an ASSETNUM keeps it, and the number at its index goes unused. Example: with
 	// three rows and row 1 already filled, rows 0 and 2 get numbers[0] and numbers[2].
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	String[] numbers = (((InvApp) UIUtil.getApplication())).getAutoNumbers(new Integer(dataBean.count()));
 	String value = null;
 	for (int i = 0, n = numbers.length; i < n; i++) {
 		value = dataBean.getValue(i, "ASSETNUM");
 		if (value == null || value.equals("")) {
 			// Filled rows are flagged as assetized and new, the same flags that saveCloseRotDet
 			// and savecloseAsset check.
 			dataBean.setValue(i, "ASSETNUM", numbers[i]);
 			dataBean.setValue(i, "ISASSETIZED", "1");
 			dataBean.setValue(i, "NEWROW", "Y");
 		}
 	}
 	UIUtil.refreshCurrentScreen();
 	return true;
 }
 
 /**
  * called when the barcode is scanned
  *
  * @param event
  * @return
  * @throws MobileApplicationException
  */
 private boolean barcodePOLines(UIEvent event) throws MobileApplicationException {
 	TabControl currentTab = null;
 	// Treats the scanned value as an item number; what happens depends on which tab of the
 	// receipts tab group is shown. Without that tab group, or on any other tab, nothing happens.
 	TabGroupControl tabgroup = (TabGroupControl) ((PageControl) UIUtil.getCurrentScreen())
 			.findChild("receiptsmaintab");
 	if (tabgroup != null) {
 		currentTab = tabgroup.getCurrentTab();
 		String param = null;
 		if (currentTab.getId().equals("receiptsmaintab1")) {
 			param = (String) event.getValue();
 			MobileMboDataBean currentBean = currentTab.getDataBean();
 			MobileMboQBE qbe = currentBean.getQBE();
 			qbe.setQBE("ITEMNUM", param);
 			qbe.setQbeExactMatch(true);
 			// The exact item filter stays on the tab's bean after the scan, so the lines page then
 			// lists only the matching lines.
 			currentBean.reset();
 			int count = currentBean.count();
 			if (count > 0) {
 				currentBean.setCurrentPosition(0);
 				// A single match opens its receipt details directly. Several matches stay on the
 				// lines page, with the first match as the current row.
 				if (count == 1) {
 					UIUtil.gotoPage("receipts_details",
 							((PageControl) UIUtil.getCurrentScreen()).getLaunchingControl());
 				} else {
 					// Go to the PO lines page
 					UIUtil.showPage("polines");
 				}
 			} else {
 				UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("invaliditemnum", null));
 			}
 		} else if (currentTab.getId().equals("receiptsnew")) {
 			param = (String) event.getValue();
 			MobileMboDataBean currentBean = currentTab.getDataBean();
 			MobileMboQBE qbe = currentBean.getQBE();
 			qbe.setQBE("ITEMNUM", param);
 			qbe.setQbeExactMatch(true);
 			currentBean.reset();
 			// Same flow as the first tab, but for continuous receipts; a single match opens the
 			// continuous receipt details page.
 			currentBean.setFiltered(true);
 			int count = currentBean.count();
 			if (count > 0) {
 				currentBean.setCurrentPosition(0);
 				if (count == 1) {
 					// Go to the continuous receipt details page
 					UIUtil.gotoPage("contreceipts_details",
 							((PageControl) UIUtil.getCurrentScreen()).getLaunchingControl());
 				} else {
 					// Go to the PO lines page
 					UIUtil.showPage("polines");
 				}
 
 			} else {
 				UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("invaliditemnum", null));
 			}
 		}
 	}
 	return true;
 }
 
 // Handles a scanned barcode
 public boolean barcodeRead(UIEvent event) throws MobileApplicationException {
 	// On the lines page the scan is taken as an item number (see barcodePOLines). Elsewhere it is
 	// a PO number, used only while the first tab of the maintab_por group is shown. A known PO
 	// becomes the current row and its lines page opens; an unknown one shows invalidponum.
 	PageControl pc = (PageControl) UIUtil.getCurrentScreen();
 	if (pc.getId().equalsIgnoreCase("polines")) {
 		return barcodePOLines(event);
 	} else {
 		TabControl currentTab = null;
 		TabGroupControl tabgroup = (TabGroupControl) ((PageControl) UIUtil.getCurrentScreen())
 				.findChild("maintab_por");
 		if (tabgroup != null) {
 			currentTab = tabgroup.getCurrentTab();
 			String param = null;
 			if (currentTab.getId().equals("maintab1")) {
 				param = (String) event.getValue();
 				MobileMboDataBean currentBean = currentTab.getDataBean();
 				MobileMboQBE qbe = currentBean.getQBE();
 				qbe.setQBE("PONUM", param);
 				qbe.setQbeExactMatch(true);
 				currentBean.reset();
 				currentBean.setFiltered(true);
 
 				int count = currentBean.count();
 				if (count > 0) {
 					currentBean.setCurrentPosition(0);
 					// Go to the PO lines page
 					UIUtil.showPage("polines");
 				} else {
 					UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("invalidponum", null));
 				}
 			}
 		}
 	}
 	return true;
 }
 
 /**
  * marks the asset row as assetized when an asset number is entered and closes
  * the asset details page
  *
  * @param event
  * @return
  * @throws MobileApplicationException
  */
 public boolean saveCloseRotDet(UIEvent event) throws MobileApplicationException {
 	// Every row closed here is flagged NEWROW "Y". ISASSETIZED depends on whether ASSETNUM holds
 	// text after trimming, and savecloseAsset later refuses new rows that are not assetized.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	dataBean.setValue("_ERR", "0");
 	if (dataBean != null) {
 		String asset = dataBean.getValue("ASSETNUM");
 
 		if (asset != null && asset.trim().length() > 0) {
 			dataBean.setValue("ISASSETIZED", "1");
 			dataBean.setValue("NEWROW", "Y");
 		} else {
 			dataBean.setValue("ISASSETIZED", "0");
 			dataBean.setValue("NEWROW", "Y");
 		}
 		// The details screen is closed with removeCurrentScreen(false), leaving the flags on the
 		// asset row for savecloseAsset to check.
 		UIUtil.getApplication().removeCurrentScreen(false);
 	}
 
 	return true;
 }
 
 private boolean markAssetized(UIEvent event) throws MobileApplicationException {
 	// Flags the control's current asset row as assetized and new, without checking ASSETNUM.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	dataBean.setValue("ISASSETIZED", "1");
 	dataBean.setValue("NEWROW", "Y");
 
 	return true;
 }

 private void setReceivedInspectingComplete(UIEvent event) throws MobileApplicationException {
 	// Depends on parentBean having been set by an initializer. It sets STATUS to the external COMP
 	// code, turns CONTINUERECEIPT off and saves through the parent's bean manager.
 	parentBean.getMobileMbo().setValue("STATUS",
 			((InvApp) UIUtil.getApplication()).getExternalValue(parentBean, "RECEIPTSTATUS",
 					"COMP"),
 			false);
 	parentBean.getMobileMbo().setValue("CONTINUERECEIPT", "0");
 	parentBean.getDataBeanManager().save();
 }
 
 // Marks the parent receipt as complete and saves it
 private void setReceivedRotatingComplete(UIEvent event) throws MobileApplicationException {
 	// Sets the parent receipt to the external COMP value, turns off CONTINUERECEIPT, clears _ERR
 	// and saves the parent bean's manager. parentBean must already point at the receipt that owns
 	// the assets.
 	parentBean.getMobileMbo().setValue("STATUS",
 			((InvApp) UIUtil.getApplication()).getExternalValue(parentBean, "RECEIPTSTATUS",
 					"COMP"),
 			false);
 	parentBean.getMobileMbo().setValue("CONTINUERECEIPT", "0", false);
 	parentBean.setValue("_ERR", "0");
 	parentBean.getDataBeanManager().save();
 }
 
 /**
  * validates that all asset rows are completed, checks the e-signature,
  * completes the rotating receipt and shows the requested page
  *
  * @param event
  * @return
  * @throws MobileApplicationException
  */
 public boolean savecloseAsset(UIEvent event) throws MobileApplicationException {
 	// The steps must stay in this order: rows are checked and stamped, the e-signature is
 	// confirmed, the parent receipt is completed and saved, and only then is the accepted quantity
 	// filled in and the page changed.
 	MobileMboDataBean assets = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 
 	int count = assets.count();
 	for (int i = 0; i < count; i++) {
 		MobileMbo assetsMbo = assets.getMobileMbo(i);
 		if (assetsMbo != null) {
 			// The first new row without an asset stops the loop. Rows before it have already been
 			// stamped with the PO numbers, rows after it are untouched, and the errored event
 			// skips the rest of the method.
 			if (!"1".equals(assetsMbo.getValue("ISASSETIZED"))
 					&& assetsMbo.getValue("NEWROW").equalsIgnoreCase("Y")) {
 				UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("completeallrows", null));
 				event.setEventErrored();
 				break;
 			}
 			
 			// populate PO and PO line numbers
 			assetsMbo.setValue("ROTPONUM", assetsMbo.getOwner().getValue("PONUM"));
 			// These are the fields initializeReviewrotatingpage filters on, so the saved assets
 			// can be shown again for the same PO line.
 			assetsMbo.setValue("ROTPOLINENUM", assetsMbo.getOwner().getValue("POLINENUM"));
 			
 			// clear the new row flag
 			assetsMbo.setValue("NEWROW", "");
 			// mark the error column to 0
 			assetsMbo.setValue("_ERR", "0");
 		}
 	}
 	// if assets has been successfully validated revert the view back to
 	// receipts page & close the receipt
 	if (!event.errorOccured()) {
 		PageControl currentPage = (PageControl) UIUtil.getCurrentScreen();
 		// The page's esignature option is joined, comma-separated, with its insertesigoption when
 		// the asset bean's current row is about to be inserted. Either option may be absent.
 		String esignEventId = currentPage.getStringValue("esignature");
 		// Here we are putting the other esignature event ids in
 		// if there is an inserted mbo
 		MobileMbo mbo = assets.getMobileMbo();
 		if (mbo != null && mbo.isToBeInserted()) {
 			String esigOption = currentPage.getStringValue("insertesigoption");
 			if (esigOption != null) {
 				esignEventId = (esignEventId == null ? esigOption : esignEventId + "," + esigOption);
 			}
 		}
 		// If the e-signature check does not allow proceeding, the method returns with nothing
 		// completed and the page kept.
 		boolean isAllowProceed = UIUtil.checkESignatureWithSave(UIUtil.getApplication().getUserEvent(),
 				assets, esignEventId);
 		if (!isAllowProceed) {
 			return true;
 		}
 		setReceivedRotatingComplete(event);
 
 		// ACCEPTEDQTY is filled only when blank. It is QUANTITY divided by CONVERSION (a blank or
 		// zero conversion counts as 1), minus REJECTQTYDISPLAY, floored at 0, and held in the
 		// variable named reject. Example: QUANTITY 6, CONVERSION 2 and 1 rejected give 2.0.
 		MobileMboDataBean currentMatRecBean = assets.getParentBean();
 		// initialize the accepted quantity from the received and rejected quantities
 		if (currentMatRecBean != null) {
 			if (currentMatRecBean.getValue("ACCEPTEDQTY") == null
 					|| currentMatRecBean.getValue("ACCEPTEDQTY").length() == 0) {
 				double reject = 0;
 				String acceptedQty = currentMatRecBean.getValue("QUANTITY");
 				String rejectQtyDisplay = currentMatRecBean.getValue("REJECTQTYDISPLAY");
 				if (acceptedQty != null && acceptedQty.length() > 0) {
 					double conversion = 1;
 					String sConversion = currentMatRecBean.getValue("CONVERSION");
 					if (sConversion != null && !sConversion.equals(""))
 						conversion = CDCMobileMboDataFormatter.stringToDouble(sConversion);
 					if (conversion == 0)
 						conversion = 1;
 					reject = CDCMobileMboDataFormatter.stringToDouble(acceptedQty) / conversion;
 				}
 				if (rejectQtyDisplay != null && rejectQtyDisplay.length() > 0)
 					reject = reject - CDCMobileMboDataFormatter.stringToDouble(rejectQtyDisplay);
 
 				if (reject < 0)
 					reject = 0;
 				currentMatRecBean.setValue("ACCEPTEDQTY", String.valueOf(reject));
 				currentMatRecBean.getDataBeanManager().save();
 			}
 		}

 		// Without the review work preference, the receipt just completed is marked done right
 		// away instead of waiting on the review list.
 		if (!UIUtil.getApplication().getBooleanPreference("REVIEWWORK")) {
 			parentBean.done();
 		}
 
 		// Only for PORECEIPTS is the page stack cleared before the page named by the event value
 		// is shown.
 		if (((String) event.getValue()).equals("PORECEIPTS"))
 			// Go to the landing page
 			UIUtil.getApplication().clearPageStack();
 		UIUtil.showPage((String) event.getValue());
 	}
 	return true;
 }
 
 private boolean isAutokeyEnabled(UIEvent event) throws MobileApplicationException {
 	// The auto key control is shown only when the ENABROTAUTOKEY preference is on.
 	if (UIUtil.getApplication().getBooleanPreference("ENABROTAUTOKEY"))
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(true);
 	else
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
 
 	return true;
 }
 
 public boolean savecloseInspect(UIEvent event) throws MobileApplicationException {
 	// The receipt row is captured before the page changes, because the done step at the end finds
 	// it again in the bean by its id.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	MobileMbo receipt = dataBean.getMobileMbo();
 	MobileMboDataBean polineDataBean = DataBeanCache.findDataBean("PO_POLINE");
 	// If the cached PO_POLINE bean has rows, its current position moves to the line matching the
 	// receipt's PONUM and POLINENUM; if no row matches, the position stays where it was. Without a
 	// cached bean with rows, the line is queried afresh.
 	if (polineDataBean == null || polineDataBean.count() == 0) {
 		polineDataBean = new MobileMboDataBeanManager("PO_POLINE").getDataBean();
 		polineDataBean.getQBE().setQBE("PONUM", dataBean.getMobileMbo().getValue("PONUM"));
 		polineDataBean.getQBE().setQBE("POLINENUM", dataBean.getMobileMbo().getValue("POLINENUM"));
		polineDataBean.reset();
		if (polineDataBean.count() > 0)
			polineDataBean.setCurrentPosition(0);
	} else {
		for (int i = 0; i < polineDataBean.count(); i++) {
			String PONUM = polineDataBean.getValue(i, "PONUM");
			String POLINENUM = polineDataBean.getValue(i, "POLINENUM");
			if ((PONUM != null && PONUM.length() > 0) && (POLINENUM != null && POLINENUM.length() > 0)) {
				if (PONUM.equals(dataBean.getMobileMbo().getValue("PONUM"))
						&& POLINENUM.equals(dataBean.getMobileMbo().getValue("POLINENUM"))) {
					polineDataBean.setCurrentPosition(i);
					break;
				}
			}

		}
	}
 	// The inspected receipt of a rotating line moves to WASSET, the status under which composelink
 	// shows the rotating asset link. Any other line is finished as COMP and leaves continuous
 	// receipt.
 	if (polineDataBean.getMobileMbo(polineDataBean.getCurrentPosition()).getValue("ROTATING")
 			.equalsIgnoreCase("1")) {
 		dataBean.setValue("STATUS",
 				((InvApp) UIUtil.getApplication()).getExternalValue(dataBean, "RECEIPTSTATUS",
 						"WASSET"));
 
 	} else {
 		dataBean.setValue("STATUS",
 				((InvApp) UIUtil.getApplication()).getExternalValue(dataBean, "RECEIPTSTATUS",
 						"COMP"));
 
 		dataBean.setValue("CONTINUERECEIPT", "0");
 	}
 
 	dataBean.setValue("_ERR", "0");
 	// The page is shown before the done check, so the check can compare the screen now current
 	// with the requested page.
 	UIUtil.showPage((String) event.getValue());
 	// as savecloseAsset: without the review work preference, the receipt the inspection completed
 	// is marked done once its page is left
 	if (!UIUtil.getApplication().getBooleanPreference("REVIEWWORK") && UIUtil.getCurrentScreen().getId().equals(event.getValue())
 			&& "COMP".equals(((InvApp) UIUtil.getApplication()).getInternalValue(dataBean, "RECEIPTSTATUS", receipt.getValue("STATUS"))))
 		for (int i = 0; dataBean.getMobileMbo(i) != null; i++)
 			if (dataBean.getMobileMbo(i).getId() == receipt.getId())
 				dataBean.done(i);
 	// Returning to the lines page also switches it to the receiptsmaintab1 tab.
 	if ("polines".equalsIgnoreCase((String) event.getValue())) {
 		UIEvent gotoPageEvent = new UIEvent(this, "gototab", null, "receiptsmaintab1");
 		UIUtil.getCurrentScreen().sendEventDown(gotoPageEvent);
 	}
 	return true;
 }

 public boolean savecloseInspectFromReview(UIEvent event) throws MobileApplicationException {
 	// Uses the same PO line lookup and status choice as savecloseInspect, but sets values through
 	// the three-argument setValue with false, and marks nothing done.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	MobileMboDataBean polineDataBean = DataBeanCache.findDataBean("PO_POLINE");
 	if (polineDataBean == null || polineDataBean.count() == 0) {
 		polineDataBean = new MobileMboDataBeanManager("PO_POLINE").getDataBean();
 		polineDataBean.getQBE().setQBE("PONUM", dataBean.getMobileMbo().getValue("PONUM"));
 		polineDataBean.getQBE().setQBE("POLINENUM", dataBean.getMobileMbo().getValue("POLINENUM"));
		polineDataBean.reset();
		if (polineDataBean.count() > 0)
			polineDataBean.setCurrentPosition(0);
	} else {
		for (int i = 0; i < polineDataBean.count(); i++) {
			String PONUM = polineDataBean.getValue(i, "PONUM");
			String POLINENUM = polineDataBean.getValue(i, "POLINENUM");
			if ((PONUM != null && PONUM.length() > 0) && (POLINENUM != null && POLINENUM.length() > 0)) {
				if (PONUM.equals(dataBean.getMobileMbo().getValue("PONUM"))
						&& POLINENUM.equals(dataBean.getMobileMbo().getValue("POLINENUM"))) {
					polineDataBean.setCurrentPosition(i);
					break;
				}
			}
		}
	}
 	if (polineDataBean.getMobileMbo(polineDataBean.getCurrentPosition()).getValue("ROTATING")
 			.equalsIgnoreCase("1")) {
 		dataBean.setValue("STATUS",
 				((InvApp) UIUtil.getApplication()).getExternalValue(dataBean, "RECEIPTSTATUS",
 						"WASSET"),
 				false);
 
 	} else {
 		dataBean.setValue("STATUS",
 				((InvApp) UIUtil.getApplication()).getExternalValue(dataBean, "RECEIPTSTATUS",
 						"COMP"),
 				false);
 		dataBean.setValue("CONTINUERECEIPT", "0", false);
 	}
 
 	dataBean.setValue("_ERR", "0");
 
 	//copy all the fields to review
 	MobileMboDataBean parentDataBean = dataBean.getParentBean();
 	if (parentDataBean != null) {
 		// Accepted quantity, rejected quantity and reject code are copied to the parent row only
 		// when it is the same record, matched by _ID, so the review list shows the edited values.
 		if (parentDataBean.getValue("_ID") != null
 				&& parentDataBean.getValue("_ID").equals(dataBean.getValue("_ID"))) {
 			parentDataBean.setValue("ACCEPTEDQTY",
 					dataBean.getValue("ACCEPTEDQTY"));
 			parentDataBean.setValue("REJECTQTYDISPLAY",
 					dataBean.getValue("REJECTQTYDISPLAY"));
 			parentDataBean.setValue("REJECTCODE",
 					dataBean.getValue("REJECTCODE"));
 			parentDataBean.setValue("_ERR", "0");
 		}
 	}
 
 	UIUtil.showPage((String) event.getValue());
 	// After the page is shown, its PO_RECEIPTS_REVIEWLIST tab is selected.
 	UIEvent gotoPageEvent = new UIEvent(this, "gototab", null, "PO_RECEIPTS_REVIEWLIST");
 	UIUtil.getCurrentScreen().sendEventDown(gotoPageEvent);
 	return true;
 }
 
 /**
  * Saves the PO list and navigates to the PO receipts page
  *
  * @param event
  * @return
  * @throws MobileApplicationException
  */
 private boolean saveclosePOList(UIEvent event) throws MobileApplicationException {
 	
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	// Clearing the data bean cache after the save drops every cached bean, such as PO_POLINE and
 	// PO_MATRECTRANS_REVIEW. Handlers that look them up find nothing until they are cached again.
 	dataBean.setValue("_ERR", "0");
 
 	// With REVIEWWORK off, the bean's work is marked done before saving. With it on, completion is
 	// left to the done and doneall events of the review list.
 	if (!UIUtil.getApplication().getBooleanPreference("REVIEWWORK")) {
 		dataBean.done();
 	}
 
 	// call to save
 	dataBean.getDataBeanManager().save();
 	// clear the data bean cache
 	DataBeanCache.removeAllDataBeans();
 
 	// Go to the landing page
 	UIUtil.showPage("PORECEIPTS");
 
 	return true;
 }

 private boolean handleReviewGotoPage(UIEvent event) throws MobileApplicationException {

 	// Turns the receipt's external STATUS into its internal value and lets getForwardingPage pick
 	// the review page. Example: internal COMP on a rotating line without inspection goes to
 	// rotatingitmreview.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	String destStatusVal = dataBean.getValue("STATUS");
 	UIUtil.gotoPage(getForwardingPage(event,
 			((InvApp) UIUtil.getApplication()).getInternalValue(dataBean, "RECEIPTSTATUS",
 					destStatusVal)),
 			(AbstractMobileControl) event.getCreatingObject());

 	return true;
 }

 private boolean handleContinuReceiptGotoPage(UIEvent event) throws MobileApplicationException {

 	// A WINSP receipt opens the continuous receipt inspection page. The receipts cache is reset
 	// and given the PO and line first, because initializeinspectionpage reads them when the page
 	// has no parent bean. Any other status opens crreviewcr.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	String destStatusVal = dataBean.getValue("STATUS");
 	if (((InvApp) UIUtil.getApplication())
 			.getInternalValue(dataBean, "RECEIPTSTATUS", destStatusVal)
 			.equalsIgnoreCase("WINSP")) {
 		dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();

 		MobileReceiptsDataCache.getReceiptsCache().resetAll();
 		MobileReceiptsDataCache.getReceiptsCache().setPonum(dataBean.getMobileMbo().getValue("PONUM"));
		MobileReceiptsDataCache.getReceiptsCache().setPolinenum(dataBean.getMobileMbo().getValue("POLINENUM"));
		UIUtil.gotoPage("inspect_lines_CR",
 				(AbstractMobileControl) event.getCreatingObject());

 	} else {
 		UIUtil.gotoPage("crreviewcr",
 				(AbstractMobileControl) event.getCreatingObject());
 	}

 	return true;
 }

 private String getForwardingPage(UIEvent event, String statusVal) throws MobileApplicationException {

 	// WINSP and any unlisted status go to the details page. WASSET and COMP depend on the PO
 	// line's flags, and the WASSET branch returns null when no case matches.
 	if (statusVal.equalsIgnoreCase("WINSP")) {
 		return "reviewreceipts_details";
 	} else if (statusVal.equalsIgnoreCase("WASSET")) {
 		return handleWASSETStatus(event);
 	} else if (statusVal.equalsIgnoreCase("COMP")) {
 		return handleCompStatus(event);
 	}
 	return "reviewreceipts_details";
 }
 
 private String handleWASSETStatus(UIEvent event) throws MobileApplicationException {

 	String poNum = "";
 	String poLineNum = "";
 	MobileMboDataBean poBean = null;
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	poNum = dataBean.getValue("PONUM");
 	poLineNum = dataBean.getValue("POLINENUM");

 	// Reads the flags of the first PO_LINE row with the receipt's PO and line number. Inspection
 	// and rotating both set go to inspect_lines_review; rotating with an inspection flag of "0"
 	// goes to reviewreceipts_details. Any other case, including no line found, returns null.
 	poBean = new MobileMboDataBeanManager("PO_LINE").getDataBean();
 	poBean.getQBE().setQBE("PONUM", poNum);
 	poBean.getQBE().setQBE("POLINENUM", poLineNum);
 	poBean.reset();

 	if (poBean.count() > 0) {
 		String inspectReqFlag = poBean.getValue(0, "INSPECTIONREQUIRED");
 		String rotatingFlag = poBean.getValue(0, "ROTATING");

 		if (inspectReqFlag.equals("1") && rotatingFlag.equals("1")) {
 			return "inspect_lines_review";
 		}
 		if (rotatingFlag.equals("1")
 				&& (inspectReqFlag.equals("0") || inspectReqFlag == null
 						|| inspectReqFlag.equals(""))) {
 			return "reviewreceipts_details";
 		}
 	}

 	return null;
 }
 
 private String handleCompStatus(UIEvent event) throws MobileApplicationException {
 	String poNum = "";
 	String poLineNum = "";
 	MobileMboDataBean poBean = null;
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	poNum = dataBean.getValue("PONUM");
 	poLineNum = dataBean.getValue("POLINENUM");

 	// Routes a completed receipt by its PO line flags. A rotating line with inspection "1", "0" or
 	// blank goes to rotatingitmreview, and a non-rotating line with inspection "1" goes to
 	// inspect_lines_review. Everything else, including a missing line or both flags null, goes to
 	// reviewreceipts_details.
 	poBean = new MobileMboDataBeanManager("PO_LINE").getDataBean();
 	poBean.getQBE().setQBE("PONUM", poNum);
 	poBean.getQBE().setQBE("POLINENUM", poLineNum);
 	poBean.reset();

 	if (poBean.count() > 0) {
 		String inspectReqFlag = poBean.getValue(0, "INSPECTIONREQUIRED");
 		String rotatingFlag = poBean.getValue(0, "ROTATING");

 		if ((inspectReqFlag == null && rotatingFlag == null)) {
 			return "reviewreceipts_details";
 		}
 		if (inspectReqFlag.equals("1") && rotatingFlag.equals("1")) {
 			return "rotatingitmreview";
 		}
 		if (rotatingFlag.equals("1")
 				&& (inspectReqFlag.equals("0") || inspectReqFlag == null
 						|| inspectReqFlag.equals(""))) {
 			return "rotatingitmreview";
 		}
 		if ((rotatingFlag == null || rotatingFlag.equals("") || rotatingFlag.equals("0"))
 				&& inspectReqFlag.equals("1")) {
 			return "inspect_lines_review";
 		}
 	}
 
 	return "reviewreceipts_details";
 }
 
 private boolean gotoPOLine(UIEvent event) throws MobileApplicationException {
 
 	// Shows the PO lines page, whatever row is current.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();

 	// Navigate to the po lines page
 	UIUtil.showPage("polines");
 	return true;
 }

 public boolean saveclosePOLine(UIEvent event) throws MobileApplicationException {
 	// what was entered is taken in and checked before the receipt is committed; a refused or
 	// missing value keeps the page
 	if (!UIUtil.getCurrentScreen().validateControl())
 		return true;
 	// The review bean and the lines page's continuous receipts bean are reloaded, so the lines
 	// page reflects this receipt when it reappears.
 	refreshBeans(event);
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 
 	dataBean.setValue("_ERR", "0");

 	// As in saveclosePOList, work is marked done at once only when REVIEWWORK is off.
 	if (!UIUtil.getApplication().getBooleanPreference("REVIEWWORK")) {
 		dataBean.done();
 	}
 
 	UIUtil.getApplication().removeCurrentScreen(true);
 	return true;
 }
 
 // Refreshes the review bean and the continuous receipts bean of the PO lines page
 private void refreshBeans(UIEvent event) throws MobileApplicationException {
 	// The lines page is looked up by the polines screen id and must have a receiptsnew child. That
 	// child's bean is reset and the page refreshed; a missing bean skips the refresh.
 	MobileMboDataBean reviewBean = DataBeanCache.findDataBean("PO_MATRECTRANS_REVIEW");
 	if (reviewBean != null)
 		reviewBean.reset();

 	PageControl pc = (PageControl) UIUtil.getApplication().getScreen("polines");
 	MobileMboDataBean databean = pc.findChild("receiptsnew").getDataBean();

 	if (databean != null) {
 		databean.reset();
 		pc.refresh(event);
 	}

 }

 private boolean nosaveClosePOList(UIEvent event) throws MobileApplicationException {
 	// Goes back to PORECEIPTS through showPageNoSave rather than showPage.
 	UIUtil.showPageNoSave("PORECEIPTS", (AbstractMobileControl) event.getCreatingObject());
 	return true;
 }

 private boolean nosaveReturnPOLines(UIEvent event) throws MobileApplicationException {
 	UIUtil.showPageNoSave("polines", (AbstractMobileControl) event.getCreatingObject());
 	return true;
 }

 private boolean composeContRecplink(UIEvent event, MobileMboDataBean dataBean, String type)
 		throws MobileApplicationException {

 	// Visibility follows the internal status of the bean's current row. A rotating link is hidden
 	// under WINSP; otherwise either link shows for WINSP or WASSET and hides for any other status.
 	// An empty bean leaves the status blank, which hides the link.
 	String internalExtVal = "";
 	if (dataBean != null) {
 		if (dataBean.getMobileMbo(0) != null) {
 			String extVal = dataBean.getValue("STATUS");
 			internalExtVal = ((InvApp) UIUtil.getApplication()).getInternalValue(dataBean, "RECEIPTSTATUS",
 					extVal);
 		}
 	}
 	if (type.equalsIgnoreCase("ROTATING") && internalExtVal.equalsIgnoreCase("WINSP")) {
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
 		return true;
 
 	} else if (internalExtVal.equalsIgnoreCase("WINSP")
 			|| internalExtVal.equalsIgnoreCase("WASSET")) {
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(true);
 
 	} else
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);

 	return true;
 }

 private boolean composelink(UIEvent event, MobileMboDataBean dataBean, String type)
 		throws MobileApplicationException {
 	// The status comes from the bean of the control being composed; the passed PO line bean only
 	// has to hold a first row in the inspection case. Rotating links show only for WASSET, and any
 	// other link shows only for WINSP with PO lines loaded.
 	String currentExtStatus = ((AbstractMobileControl) event.getCreatingObject()).getDataBean()
 			.getValue("STATUS");
 	String currentIntStatus = ((InvApp) UIUtil.getApplication()).getInternalValue(
 			((AbstractMobileControl) event.getCreatingObject()).getDataBean(), "RECEIPTSTATUS",
 			currentExtStatus);
 	if (type.equalsIgnoreCase("ROTATING") && currentIntStatus.equalsIgnoreCase("WINSP")) {
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
 		return true;

 	} else if (type.equalsIgnoreCase("ROTATING") && currentIntStatus.equalsIgnoreCase("WASSET")) {
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(true);
 		return true;
 	}

 	else if (dataBean != null && dataBean.getMobileMbo(0) != null
 			&& currentIntStatus.equalsIgnoreCase("WINSP"))
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(true);
 	else
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);

 	return true;
 }

 private boolean composeRotatinglinkForInspectionPage(UIEvent event, MobileMboDataBean poLineDataBean, String type)
 		throws MobileApplicationException {
 	// The PO and line come from the receipts cache, not from the page. If the passed PO_POLINE
 	// bean is empty or its current row is another line, that line is queried afresh. The link
 	// shows when the line's flag named by type is true, and hides when the cache holds no PO or
 	// line.
 	MobileReceiptsDataCache cache = MobileReceiptsDataCache.getReceiptsCache();
 	String ponum = cache.getPonum();
 	String polineNum = cache.getPolinenum();
  if (poLineDataBean == null || poLineDataBean.count() == 0) {
   poLineDataBean = new MobileMboDataBeanManager("PO_POLINE").getDataBean();
   poLineDataBean.getQBE().setQBE("PONUM", ponum);
   poLineDataBean.getQBE().setQBE("POLINENUM", polineNum);
   poLineDataBean.reset();
   if (poLineDataBean.count() > 0)
    poLineDataBean.setCurrentPosition(0);
  }
  if ((ponum != null && ponum.length() > 0) && (polineNum != null && polineNum.length() > 0)) {
   if (!ponum.equals(poLineDataBean.getValue("PONUM")) || !polineNum.equals(poLineDataBean.getValue("POLINENUM"))) {
    poLineDataBean = new MobileMboDataBeanManager("PO_POLINE").getDataBean();
    poLineDataBean.getQBE().setQBE("PONUM", ponum);
    poLineDataBean.getQBE().setQBE("POLINENUM", polineNum);
    poLineDataBean.reset();
    if (poLineDataBean.count() > 0)
     poLineDataBean.setCurrentPosition(0);
   }
   if (poLineDataBean.getMobileMbo(poLineDataBean.getCurrentPosition()) != null
     && poLineDataBean.getMobileMbo(poLineDataBean.getCurrentPosition()).getBooleanValue(type))
    ((AbstractMobileControl) event.getCreatingObject()).setVisibility(true);
   else
    ((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
  }
  else
   ((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);

 	return true;
 }

 private boolean composeTab(UIEvent event) throws MobileApplicationException {
 	// A tab shows only when its bean has at least one row.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	if (dataBean != null && dataBean.count() > 0) {
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(true);
 	} else {
 		((AbstractMobileControl) event.getCreatingObject()).setVisibility(false);
 	}
 	return true;
 }

 private boolean initializepage(UIEvent event) throws MobileApplicationException {
 	MobileMbo currentMbo = null;
 	// Prepares a new receipt row from the current PO line. Without a cached PO_POLINE bean, the
 	// lines of the PO selected in the maintab1 tab are loaded and the first line is used; that
 	// bean is not cached here.
 	MobileMboDataBean polinesDataBean = DataBeanCache.findDataBean("PO_POLINE");
 
 	if (polinesDataBean == null) {
 		polinesDataBean = new MobileMboDataBeanManager("PO_POLINE").getDataBean();
 		MobileMboDataBean tempDataBean = null;
 		int currentPos = 0;
 		String PONUM = "";
 		String POLINENUM = "";
 		tempDataBean = ((PageControl) UIUtil.getCurrentScreen()).findChild("maintab1").getDataBean();
 		currentPos = tempDataBean.getCurrentPosition();
 		PONUM = tempDataBean.getValue(currentPos, "PONUM");
 		POLINENUM = tempDataBean.getValue(currentPos, "POLINENUM");
 		polinesDataBean.getQBE().setQbeExactMatch(true);
 		polinesDataBean.getQBE().setQBE("PONUM", PONUM);
 		polinesDataBean.reset();
 		polinesDataBean.setCurrentPosition(0);

 	}

 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	// The receipt bean is reset without its default work set filter before a blank row is inserted
 	// and filled by setPoLineData.
 	dataBean.setIgnoreDefaultWorkSetFilter(true);
 	dataBean.reset();
 	if (dataBean != null) {
 		dataBean.insert();
 		setPoLineData(event, dataBean, polinesDataBean.getMobileMbo(polinesDataBean.getCurrentPosition()));
 	}

 	return true;
 }

 private boolean navigatePage(UIEvent event) throws MobileApplicationException {
 	MobileMbo currentMbo = null;
 	MobileMboDataBean polinesDataBean = DataBeanCache.findDataBean("PO_POLINE");

 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	boolean isNext = true;
 	int currentPos = 0;
 	if (dataBean != null) {
 		// Any event value other than "next" moves to the previous PO line of the cached PO_POLINE
 		// bean. At either end, the lastrec or firstrec message shows and nothing changes.
 		if (event.getValue().toString().equalsIgnoreCase("next")) {
 			currentPos = polinesDataBean.getCurrentPosition() + 1;

 		} else {
 			currentPos = polinesDataBean.getCurrentPosition() - 1;
 			isNext = false;
 		}
 		currentMbo = polinesDataBean.getMobileMbo(currentPos);

 		if (currentMbo != null && polinesDataBean.count() >= 1) {
 			// The save comes before reset and insert, so the row entered for the line being left
 			// is stored before the bean is reloaded with a new row for the target line.
 			if (dataBean.isToBeSaved())
 				dataBean.getDataBeanManager().save();
 			dataBean.setIgnoreDefaultWorkSetFilter(true);
 			dataBean.reset();
 			dataBean.insert();
 			polinesDataBean.setCurrentPosition(currentPos);
 			setPoLineData(event, dataBean, currentMbo);
 			UIUtil.refreshCurrentScreen();
 		} else {
 			if (isNext)
 				UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("lastrec", null));
 			else
 				UIUtil.showInfoMessageBox(MobileMessageGenerator.generate("firstrec", null));
 		}
 	}

 	return true;
 }

 private boolean setPoLineData(UIEvent event, MobileMboDataBean dataBean, MobileMbo poline)
 		throws MobileApplicationException {
 	String rcpStatus = "COMP";
 	boolean contRecFlag = false;
 	dataBean.setValue("PONUM", poline.getValue("PONUM"));
 	dataBean.setValue("POLINENUM", poline.getValue("POLINENUM"));
 	String POinternalstatus = poline.getOwner().getValue("INTERNAL");
 	dataBean.setValue("INTERNAL", POinternalstatus);

 	// INSPECTIONREQUIRED takes precedence over ROTATING: such a line starts at WINSP, a rotating
 	// one at WASSET, and both turn CONTINUERECEIPT on. Any other line starts at COMP with it off.
 	if (poline.getBooleanValue("INSPECTIONREQUIRED")) {
 		rcpStatus = "WINSP";
 		contRecFlag = true;
 	} else if (poline.getBooleanValue("ROTATING")) {
 		rcpStatus = "WASSET";
 		contRecFlag = true;
 	}
 	double recLineqty = 0;
 	double inspQtyOnDevice = 0;
 	double receivedQtyDble = 0;
 	if (poline != null) {
 		MobileMboDataBean receiptsBean = new MobileMboDataBeanManager("MATRECTRANS")
 				.getDataBean();
 		receiptsBean.getQBE().setQbeExactMatch(true);
 		receiptsBean.getQBE().setQBE("PONUM", poline.getValue("PONUM"));
 		receiptsBean.getQBE().setQBE("POLINENUM",
 				poline.getValue("POLINENUM"));
 		receiptsBean.getQBE().setQBE("SUPRESSREVIEW", "0");
 		receiptsBean.setIgnoreDefaultWorkSetFilter(true);
 		receiptsBean.reset();

 		// The due quantity is derived as in initPoLinePage: modified device receipts plus the
 		// received quantity plus unmodified pending receipts, subtracted from ORDERQTY and clamped
 		// at 0.
 		recLineqty = getTotalReceiptLineQty(receiptsBean);

 		String orderedQty = poline.getValue("ORDERQTY");

 		String receivedQty = "";
 		String issuetype = "";
 		if ("1".equals(poline.getValue("INSPECTIONREQUIRED")))
 			receivedQty = String.valueOf(getCompleteReceipts(receiptsBean));
 		else
 			receivedQty = poline.getValue("RECEIVEDQTY");

 		double dbOrderedQty = 0;
 		if (orderedQty != null && !orderedQty.equals(""))
 			dbOrderedQty = CDCMobileMboDataFormatter.stringToDouble(orderedQty);

 		if ((receivedQty != null && !receivedQty.equals("")))
 			receivedQtyDble = CDCMobileMboDataFormatter.stringToDouble(receivedQty);

 		recLineqty = recLineqty + receivedQtyDble;

 		String winspCode = ((InvApp) UIUtil.getApplication()).getExternalValue(receiptsBean,
 				"RECEIPTSTATUS", "WINSP");

 		String wassetCode = ((InvApp) UIUtil.getApplication()).getExternalValue(receiptsBean,
 				"RECEIPTSTATUS", "WASSET");

 		// As in initPoLinePage, for inspection lines the ISSUETYPE condition left by
 		// getCompleteReceipts still applies to this query.
 		receiptsBean.getQBE().setQBE("STATUS", winspCode + "," + wassetCode);
 		receiptsBean.reset();

 		int i = 0;
 		MobileMbo rcptMbo = null;

 		for (rcptMbo = receiptsBean.getMobileMbo(i); rcptMbo != null; rcptMbo = receiptsBean.getMobileMbo(++i)) {

 			if (!rcptMbo.isModified()) {

 				String mTxnQty = rcptMbo.getValue("QUANTITY");
 				String conversion = rcptMbo.getValue("CONVERSION");
 				double dbConversion = 1;
 				if (conversion != null && !conversion.equals(""))
 					dbConversion = CDCMobileMboDataFormatter.stringToDouble(conversion);
 				if (dbConversion == 0)
 					dbConversion = 1;
 				inspQtyOnDevice = inspQtyOnDevice + ((mTxnQty != null && !mTxnQty.equals("")) ? CDCMobileMboDataFormatter.stringToDouble(mTxnQty) / dbConversion : 0);
 			}
 		}

 		receiptsBean.getQBE().reset();

 		double dueQty = (recLineqty + inspQtyOnDevice) > dbOrderedQty ? 0 : (dbOrderedQty - recLineqty - inspQtyOnDevice);

 		// MATRECTRANSID is a number from getUniqueNumber, keyed by the bean's name and by that
 		// name prefixed with an underscore.
 		long unumber = UIUtil.getApplication().getUniqueNumber(dataBean.getName(), "_" + dataBean.getName());
 		String MATRECTRANSID = new Long(unumber).toString();
 		dataBean.setValue("MATRECTRANSID", MATRECTRANSID);
 		dataBean.setValue("ITEMNUM", poline.getValue("ITEMNUM"));
 		dataBean.setValue("DESCRIPTION", poline.getValue("DESCRIPTION"));
 		// RECEIPTQUANTITY defaults to the whole due quantity, with the PO line's ORDERUNIT as the
 		// received unit.
 		dataBean.setValue("RECEIPTQUANTITY", Double.toString(dueQty));
		dataBean.setValue("RECEIVEDUNIT", poline.getValue("ORDERUNIT"));
 		dataBean.setValue("ISSUEUNIT", poline.getValue("ISSUEUNIT"));
 		dataBean.setValue("LOCATION", poline.getValue("LOCATION"));

 		dataBean.setValue("REQUESTEDBY", poline.getValue("REQUESTEDBY"));
 		dataBean.setValue("GLCREDITACCT", poline.getValue("GLCREDITACCT"));
 		dataBean.setValue("TAX1CODE", poline.getValue("TAX1CODE"));
 		dataBean.setValue("TOBIN", poline.getValue("BINNUM"));
 		String conversion = "0";
 		// A line with a storeroom keeps CONVERSION editable and takes the PO line's conversion
 		// when the line has an issue unit, or "0" otherwise. A line without a storeroom is fixed
 		// at "1" and made read-only.
 		if (!poline.getValue("STORELOC").equals("")) {
 			dataBean.getMobileMboInfo().getAttributeInfo("CONVERSION").setReadOnly(false);
 			if (!poline.getValue("ISSUEUNIT").equals("")) {
 				conversion = poline.getValue("CONVERSION");
 			} else {
 				conversion = "0";
 			}
 			dataBean.setValue("CONVERSION", conversion);
 		} else {
 			conversion = "1";
 			dataBean.setValue("CONVERSION", conversion);
 			dataBean.getMobileMboInfo().getAttributeInfo("CONVERSION").setReadOnly(true);
 		}
 		String sPolineUnitCost = poline.getValue("UNITCOST");
 		dataBean.setValue("POLINEUNITCOST", sPolineUnitCost);
 		double dPolineUnitCost = (sPolineUnitCost != null && !sPolineUnitCost.equals(""))
 				? CDCMobileMboDataFormatter.stringToDouble(sPolineUnitCost)
 				: 0;
 		double dConversion = (conversion != null && !conversion.equals(""))
 				? CDCMobileMboDataFormatter.stringToDouble(conversion)
 				: 0;
 		// A conversion of 0 counts as 1, as for the due quantities.
 		if (dConversion == 0)
 			dConversion = 1;
 		// Example: a PO line UNITCOST of 12 with conversion 4 gives 3.0; with a conversion of "0"
 		// the cost stays 12.0.
 		String sUnitCost = (dPolineUnitCost / dConversion) + "";
 		dataBean.setValue("UNITCOST", sUnitCost);
 		dataBean.setValue("MANUFACTURER", poline.getValue("MANUFACTURER"));
 		dataBean.setValue("MODELNUM", poline.getValue("MODELNUM"));
 		dataBean.setValue("TOSTORELOC", poline.getValue("STORELOC"));
 		dataBean.setValue("TOBIN", poline.getValue("BINNUM"));
 		// NEWSITE is filled whenever the PO's INTERNAL value is non-null, a blank value included.
 		if (POinternalstatus != null)
 			dataBean.setValue("NEWSITE", poline.getValue("TOSITEID"));
 		dataBean.setValue("POLINECONDITIONCODE",
 				poline.getValue("CONDITIONCODE"));
 		dataBean.setValue("CONDITIONENABLED",
 				poline.getValue("CONDITIONENABLED"));

 		// CONDITIONCODE is editable when the PO line has a condition code, which is copied in, or
 		// when conditions are enabled for the line; otherwise it is read-only.
 		// newReceiptValidation enforces it later.
 		dataBean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(false);
 		if (poline.getValue("CONDITIONCODE") == null
 				|| poline.getValue("CONDITIONCODE").equals(""))
 			if (poline.getBooleanValue("CONDITIONENABLED")) {
 				dataBean.setValue("CONDITIONCODE",
 						poline.getValue("CONDITIONCODE"));
 				dataBean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(false);
 			} else
 				dataBean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(true);
 		else {
 			dataBean.setValue("CONDITIONCODE",
 					poline.getValue("CONDITIONCODE"));
 			dataBean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(false);
 		}

 		dataBean.setValue("RECEIVEDUNIT", poline.getValue("ORDERUNIT"));
 		dataBean.setValue("ISSUEUNIT", poline.getValue("ISSUEUNIT"));
 		dataBean.setValue("SITEID", poline.getValue("SITEID"));
 		dataBean.setValue("ITEMSETID", poline.getValue("ITEMSETID"));
 		dataBean.setValue("STATUS",
 				((InvApp) UIUtil.getApplication()).getExternalValue(dataBean,
 						"RECEIPTSTATUS", rcpStatus));
 		dataBean.getMobileMbo().setBooleanValue("CONTINUERECEIPT", contRecFlag);
 		// For a LOT item, TOLOT becomes editable and required, USEBY editable and ISLOTTED "1";
 		// TOBIN is required and editable only with a storeroom. Other items get TOLOT and USEBY
 		// read-only, and neither TOLOT nor TOBIN required.
 		String lottypeinternal = ((InvApp) UIUtil.getApplication()).getInternalValue(dataBean, "LOTTYPE",
 				poline.getValue("ITEMLOT"));
 		if (lottypeinternal.equalsIgnoreCase("LOT")) {
 			if (dataBean.getValue("TOSTORELOC") != null
 					&& !dataBean.getValue("TOSTORELOC").equals("")) {
 				dataBean.getMobileMbo().setRequired("TOBIN", true);
 				dataBean.getMobileMbo().setReadOnly("TOBIN", false);
 			} else {
 				dataBean.getMobileMbo().setRequired("TOBIN", false);
 				dataBean.getMobileMbo().setReadOnly("TOBIN", true);
 			}
 			dataBean.getMobileMboInfo().getAttributeInfo("TOLOT").setReadOnly(false);
 			dataBean.getMobileMboInfo().getAttributeInfo("USEBY").setReadOnly(false);
 			dataBean.getMobileMbo().setRequired("TOLOT", true);
 			dataBean.setValue("ISLOTTED", "1");
 		} else {
 			dataBean.getMobileMboInfo().getAttributeInfo("TOLOT").setReadOnly(true);
 			dataBean.getMobileMboInfo().getAttributeInfo("USEBY").setReadOnly(true);
 			dataBean.getMobileMbo().setRequired("TOLOT", false);
 			dataBean.getMobileMbo().setRequired("TOBIN", false);
 		}
 	}
 
 	return true;
 }
 
 private boolean initializeReviewEditPage(UIEvent event) throws MobileApplicationException {
 	// Loads into the edit page's bean the row current in the cached review bean, matched by _ID.
 	// CONDITIONCODE stays editable when the PO line gave a condition code or conditions are
 	// enabled.
 	String mbo_ID = "";
 	MobileMboDataBean parentDataBean = DataBeanCache.findDataBean("PO_MATRECTRANS_REVIEW");
 	mbo_ID = parentDataBean.getMobileMbo().getValue("_ID");
 
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();

 	if (dataBean != null) {
 		dataBean.getQBE().setQBE("_ID", mbo_ID);
 		dataBean.reset();
 		dataBean.setCurrentPosition(0);
 	}
 	if (dataBean.getValue("POLINECONDITIONCODE") != null
 			&& !dataBean.getValue("POLINECONDITIONCODE").equals("")) {
 		dataBean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(false);
 	} else if (dataBean.getMobileMbo().getBooleanValue("CONDITIONENABLED"))
 		dataBean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(false);
 	else
 		dataBean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(true);

 	return true;
 }

 private boolean initializeErrorEditPage(UIEvent event) throws MobileApplicationException {
 	// Same lookup as the review edit page, but from the cached error bean; here CONDITIONCODE is
 	// editable only when the row already has one.
 	String mbo_ID = "";
 	MobileMboDataBean parentDataBean = DataBeanCache.findDataBean("PO_MATRECTRANS_ERROR");
 	mbo_ID = parentDataBean.getMobileMbo().getValue("_ID");

 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();

 	if (dataBean != null) {
 		dataBean.getQBE().setQBE("_ID", mbo_ID);
 		dataBean.reset();
 		dataBean.setCurrentPosition(0);
 	}

 	String condCode = dataBean.getValue("CONDITIONCODE");
 	if (condCode != null && !condCode.equals(""))
 		dataBean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(false);
 	else
 		dataBean.getMobileMboInfo().getAttributeInfo("CONDITIONCODE").setReadOnly(true);
 	return true;
 }

 private boolean initializeinspectionpage(UIEvent event) throws MobileApplicationException {
 	
 	//Get the screen id
 	String strScreenId = ((AbstractMobileControl) event.getCreatingObject()).getId();
 	
 	//Get the data bean related to this page
 	MobileMboDataBean dataBean = ((PageControl) event.getCreatingObject()).getDataBean();
 	
 	//Get the parent bean 
 	MobileMboDataBean parentDataBean = dataBean.getParentBean();
 	
 	// The PO and line come from the parent row when the page has a parent bean. Otherwise they
 	// come from the receipts cache filled by handleContinuReceiptGotoPage or setUpInspection.
 	String strPoNum = null;
 	String strPoLineNum = null;
 	long mboId = 0;
 	
 	//Get po and line num from the parent bean
 	if (parentDataBean != null) {
 		strPoNum = parentDataBean.getValue("PONUM");
 		strPoLineNum = parentDataBean.getValue("POLINENUM");
 	} else {
 		//Get po and line num from the receipts cache
 		strPoNum = MobileReceiptsDataCache.getReceiptsCache().getPonum();
 		strPoLineNum = MobileReceiptsDataCache.getReceiptsCache().getPolinenum();
 	}
 	
 	//Get the mbo Id
 	if (parentDataBean != null && parentDataBean.getMobileMbo() != null) {
 		// The _ID filter below narrows the page to the parent's current receipt, or to the page's
 		// own current row when there is no parent. An id of 0 adds no _ID filter.
 		mboId = parentDataBean.getMobileMbo().getId();
 	} else {
 		mboId = dataBean.getMobileMbo().getId();
 	}
 	
 	//Set up the inspection for continuous receipts
 	if (strScreenId.equalsIgnoreCase("inspect_lines_CR")) {
 		// Continuous receipts keep the receipts cache intact and take their defaults from the row
 		// itself.
 		dataBean.getQBE().setQBE("PONUM", strPoNum);
 		dataBean.getQBE().setQBE("POLINENUM", strPoLineNum);
 		if (mboId != 0) {
 			dataBean.getQBE().setQBE("_ID", String.valueOf(mboId));
 		}
 		dataBean.reset();
 		dataBean.setCurrentPosition(0);
 		return setUpContinueReceiptInspection(dataBean);
 	} else {
 		// Other inspection pages clear the cache first; setUpInspection then stores a fresh
 		// snapshot for cancelAndRestoreData.
 		MobileReceiptsDataCache.getReceiptsCache().resetAll();
 		if (strScreenId.equalsIgnoreCase("inspect_lines_review")) {
 			dataBean.getQBE().setQBE("PONUM", strPoNum);
 			dataBean.getQBE().setQBE("POLINENUM", strPoLineNum);
 			if (mboId != 0) {
 				dataBean.getQBE().setQBE("_ID", String.valueOf(mboId));
 			}
 			dataBean.reset();
 			dataBean.setCurrentPosition(0);
 			return setUpInspection(dataBean, parentDataBean, true);
 		}
 		// The plain inspection page uses its own bean as both source and target, with no filter,
 		// and takes the accepted quantity from RECEIPTQUANTITY.
 		return setUpInspection(dataBean, dataBean, false);
 	}
 
 }
 
 /**
  * Sets up the inspection quantities and status of a continuous receipt
  *
  * @param dataBean
  * @return
  * @throws MobileApplicationException
  */
 private boolean setUpContinueReceiptInspection(MobileMboDataBean dataBean) throws MobileApplicationException {

 	// INSPECTEDQTYDSPLY is set from RECEIPTQUANTITY. Only when nothing was displayed yet and
 	// RECEIPTQUANTITY is blank does it fall back to QUANTITY. Example: RECEIPTQUANTITY 5 with
 	// nothing rejected gives 5 inspected, 0.0 rejected and 5 accepted.
 	String inspectedQty = "";
 	if (dataBean.getValue("INSPECTEDQTYDSPLY") != null
 			&& !dataBean.getValue("INSPECTEDQTYDSPLY").equalsIgnoreCase("")) {
 		inspectedQty = dataBean.getValue("RECEIPTQUANTITY");
 		dataBean.setValue("INSPECTEDQTYDSPLY", inspectedQty);
 
 	} else {
 		inspectedQty = dataBean.getValue("RECEIPTQUANTITY");
 		if (inspectedQty != null && inspectedQty.length() > 0)
 			dataBean.setValue("INSPECTEDQTYDSPLY", inspectedQty, false);
 		else {
 			dataBean.setValue("INSPECTEDQTYDSPLY", dataBean.getValue("QUANTITY"), false);
 		}

 		if ((dataBean.getValue("RECEIPTQUANTITY") == null
 				|| dataBean.getValue("RECEIPTQUANTITY").equalsIgnoreCase(""))) {
 			dataBean.setValue("RECEIPTQUANTITY", inspectedQty, false);
 		}
 	}

 	dataBean.setValue("REJECTQTYDISPLAY",
 			dataBean.getValue("REJECTQTYDISPLAY").equals("") ? "0.0"
 					: dataBean.getValue("REJECTQTYDISPLAY"),
 			false);
 	dataBean.setValue("ACCEPTEDQTY",
 			dataBean.getValue("RECEIPTQUANTITY"), false);

 	String bContinueReceipt = "";
 	String extReceiptStatus = dataBean.getValue("STATUS");
 	String internalExtVal = ((InvApp) UIUtil.getApplication()).getInternalValue(dataBean,
 			"RECEIPTSTATUS", extReceiptStatus);

 	// CONTINUERECEIPT stays "1" only for a WINSP receipt that already had it; every other case
 	// blanks it.
 	if (internalExtVal.equalsIgnoreCase("WINSP")
 			&& dataBean.getValue("CONTINUERECEIPT").equals("1")) {
 		bContinueReceipt = "1";
 	}
 	dataBean.setValue("CONTINUERECEIPT", bContinueReceipt, false);

 	return true;
 }

 private boolean initpolist(UIEvent event) throws MobileApplicationException {

 	// No setup is done for the PO list; the event is only reported as handled.
 	return true;
 }
 
 public boolean cancelAndRestoreData(UIEvent event) throws MobileApplicationException {
 	// Writes back the snapshot setUpInspection stored in the receipts cache: the displayed
 	// inspected quantity (the parent's QUANTITY at setup), the accepted quantity, the status and
 	// the continue flag. The rejected quantity is blanked.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	MobileReceiptsDataCache cache = MobileReceiptsDataCache.getReceiptsCache();
 	dataBean.setValue("INSPECTEDQTYDSPLY", cache.getInspectedQtyDisplay(), false);
 	dataBean.setValue("ACCEPTEDQTY", cache.getAcceptedQty(), false);
 	dataBean.setValue("STATUS", cache.getStatus(), false);
 	dataBean.setValue("CONTINUERECEIPT", cache.getContinueReceipt(), false);
 	dataBean.setValue("REJECTQTYDISPLAY", "", false);

 	// left without the page's check, which the restored quantities need not pass
 	UIUtil.cancelPage();
 	return true;
 }

 private boolean setUpInspection(MobileMboDataBean dataBean, MobileMboDataBean parentDataBean, boolean isReviewEdit)
 		throws MobileApplicationException {

 	// The snapshot must be taken before the fields below are overwritten, because
 	// cancelAndRestoreData restores from it.
 	MobileReceiptsDataCache cache = MobileReceiptsDataCache.getReceiptsCache();
 	cache.setInspectedQtyDisplay(parentDataBean.getValue("QUANTITY"));
 	cache.setAcceptedQty(parentDataBean.getValue("ACCEPTEDQTY"));
 	cache.setContinueReceipt(parentDataBean.getValue("CONTINUERECEIPT"));
 	cache.setPonum(dataBean.getValue("PONUM"));
 	cache.setPolinenum(dataBean.getValue("POLINENUM"));
 	cache.setStatus(parentDataBean.getValue("STATUS"));
 
 	// The displayed inspected quantity prefers the parent's own display value, then its QUANTITY,
 	// then RECEIPTQUANTITY.
 	if (parentDataBean.getValue("INSPECTEDQTYDSPLY") != null
 			&& !parentDataBean.getValue("INSPECTEDQTYDSPLY").equalsIgnoreCase("")) {
 		dataBean.setValue("INSPECTEDQTYDSPLY",
 				parentDataBean.getValue("INSPECTEDQTYDSPLY"), false);
 	} else {
 		dataBean.setValue("INSPECTEDQTYDSPLY",
 				(parentDataBean.getValue("QUANTITY") != null
 						&& !parentDataBean.getValue("QUANTITY").equals(""))
 								? parentDataBean.getValue("QUANTITY")
 								: parentDataBean.getValue("RECEIPTQUANTITY"),
 				false);
 	}
 
 	// Both branches default a blank rejected quantity to "0.0". Review edits keep the parent's
 	// accepted quantity, while new inspections start with RECEIPTQUANTITY accepted.
 	if (isReviewEdit) {
 		dataBean.setValue("REJECTQTYDISPLAY",
 				parentDataBean.getValue("REJECTQTYDISPLAY").equals("") ? "0.0"
 						: parentDataBean.getValue("REJECTQTYDISPLAY"),
 				false);
 
 		dataBean.setValue("ACCEPTEDQTY",
 				parentDataBean.getValue("ACCEPTEDQTY"), false);
 
 	} else {
 		dataBean.setValue("REJECTQTYDISPLAY",
 				parentDataBean.getValue("REJECTQTYDISPLAY").equals("") ? "0.0"
 						: parentDataBean.getValue("REJECTQTYDISPLAY"),
 				false);
 		dataBean.setValue("ACCEPTEDQTY",
 				parentDataBean.getValue("RECEIPTQUANTITY"), false);
 	}
 
 	String bContinueReceipt = "";
 	String extReceiptStatus = parentDataBean.getValue("STATUS");
 	// The status is read from the parent but translated with the page bean, and CONTINUERECEIPT is
 	// kept under the same rule as in setUpContinueReceiptInspection.
 	String internalExtVal = ((InvApp) UIUtil.getApplication()).getInternalValue(dataBean,
 			"RECEIPTSTATUS", extReceiptStatus);

 	if (internalExtVal.equalsIgnoreCase("WINSP")
 			&& parentDataBean.getValue("CONTINUERECEIPT").equals("1")) {
 		bContinueReceipt = "1";
 	}

 	dataBean.setValue("CONTINUERECEIPT", bContinueReceipt, false);

 	return true;
 }
 
 private boolean initializerotatingpageORG(UIEvent event) throws MobileApplicationException {
 	// Builds asset rows under NEW_MATRECTRANS, creating and registering a ROTATINGASSET bean when
 	// the control has none. It makes one row per unit of RECEIPTQUANTITY, read as an integer, with
 	// null taken as 0.
 	MobileMbo currentMRCMbo = null;
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	if (dataBean == null) {
 		dataBean = new MobileMboDataBeanManager("ROTATINGASSET").getDataBean();
 		dataBean.setParentBean(DataBeanCache.findDataBean("NEW_MATRECTRANS"));
 		String sDataSrcName = ((AbstractMobileControl) event.getCreatingObject()).getControlData().getValue("datasrcname");
 		((AbstractMobileControl) event.getCreatingObject()).registerBean(sDataSrcName, true);
 	}
 	dataBean.reset();
 	MobileMboDataBean parentDataBean = dataBean.getParentBean();
 
 	String description = parentDataBean.getValue(parentDataBean.getCurrentPosition(), "DESCRIPTION");
 	int receiptQty = Integer
 			.valueOf(parentDataBean.getValue(parentDataBean.getCurrentPosition(), "RECEIPTQUANTITY") == null ? "0"
 					: parentDataBean.getValue(parentDataBean.getCurrentPosition(), "RECEIPTQUANTITY"));
 	for (int i = 0; i < receiptQty; i++) {
 		dataBean.insert();
 		dataBean.setValue("DESCRIPTION", description);
 	}
 	return true;
 }
 
 private boolean initializeReviewrotatingpage(UIEvent event) throws MobileApplicationException {
 	MobileMboDataBean dataBean = null;
 	// No rows are inserted here. The page lists assets saved earlier, found through the ROTPONUM
 	// and ROTPOLINENUM values that savecloseAsset stamps, matched to the parent receipt's PO and
 	// line. parentBean is set so that a later savecloseAsset completes that receipt.
 	MobileMboDataBean mboDataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();

 	mboDataBean.reset();
 	// clean the asset records from cache to get the latest asset records
 	mboDataBean.close();
	 parentBean = mboDataBean.getParentBean();
 	String currentMatRecPONUM = "";
 	String currentMatRecPOLINENUM = "";
 	currentMatRecPONUM = parentBean.getValue("PONUM");
 	currentMatRecPOLINENUM = parentBean.getValue("POLINENUM");

 	new MobileMboDataBeanManager("ROTATINGASSET").getDataBean();
 	// filter the asset records by the PO and PO line of the parent record
 	mboDataBean.getQBE().setQBE("ROTPONUM", currentMatRecPONUM);
 	mboDataBean.getQBE().setQBE("ROTPOLINENUM", currentMatRecPOLINENUM);

 	mboDataBean.reset();

 	return true;
 }
 
 /**
  * Creates the asset rows for a continuous receipt, one per accepted unit
  *
  * @param event
  * @return
  * @throws MobileApplicationException
  */
 private boolean initializeCRrotatingpage(UIEvent event) throws MobileApplicationException {

 	MobileMboDataBean dataBean = null;
 	MobileMboDataBean mboDataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
	 parentBean = mboDataBean.getParentBean();
 	mboDataBean.reset();
 	// clean the asset records from cache to get the latest asset records
 	mboDataBean.close();

 	int receiptQty = 0;
 	String recQty = null;

 	// The reject count prefers REJECTQTYDISPLAY and falls back to REJECTQTY. With neither, one row
 	// is made per unit of RECEIPTQUANTITY.
 	String rejectQtyDisplay = parentBean.getValue("REJECTQTYDISPLAY");
 	if (rejectQtyDisplay == null || rejectQtyDisplay.trim().length() == 0)
 		rejectQtyDisplay = parentBean.getValue("REJECTQTY");
 	if (rejectQtyDisplay == null || rejectQtyDisplay.trim().length() == 0)
 		recQty = parentBean.getValue("RECEIPTQUANTITY");
 	else {

 		double dReceiptQty = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("RECEIPTQUANTITY") == null ? "0.0" : parentBean.getValue("RECEIPTQUANTITY"));
 		double dINSPECTED_QTY = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("INSPECTEDQTY") == null ? "0.0" : parentBean.getValue("INSPECTEDQTY"));
 		double dReject_Qty = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("REJECTQTY") == null ? "0.0" : parentBean.getValue("REJECTQTY"));
 		double dReject_Qty_Display = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("REJECTQTYDISPLAY") == null ? "0.0" : parentBean.getValue("REJECTQTYDISPLAY"));
 		double dReceiptQty_CONV = 1;
 		String sCONV = parentBean.getValue("CONVERSION");
 		if (sCONV != null && !sCONV.equals(""))
 			dReceiptQty_CONV = CDCMobileMboDataFormatter.stringToDouble(sCONV);
 		if (dReceiptQty_CONV == 0)
 			dReceiptQty_CONV = 1;
 		double dQuantity = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("QUANTITY") == null ? "0.0" : parentBean.getValue("QUANTITY")) / dReceiptQty_CONV;

 		double finalReceiptQty = 0.0d;
 		// Example: RECEIPTQUANTITY 5, QUANTITY 10 and CONVERSION 2 give 5.0, which is equal, so
 		// rows = 5 - (REJECTQTY 1 + REJECTQTYDISPLAY 1) = 3. With QUANTITY 8 the result 4.0
 		// differs, so rows = 5 + (INSPECTEDQTY 2 - 2) = 5.
 		if (dQuantity != dReceiptQty) {
 			finalReceiptQty = dReceiptQty + (dINSPECTED_QTY - (dReject_Qty + dReject_Qty_Display));

 		}  else {
 			finalReceiptQty = dReceiptQty - (dReject_Qty + dReject_Qty_Display);
 		}
 		recQty = String.valueOf(finalReceiptQty);
 	}
 	String description = parentBean.getValue("DESCRIPTION");
 	double recQtyVal = CDCMobileMboDataFormatter.stringToDouble(recQty == null ? "0" : recQty);
 	// The loop runs while i is below the double count, so a fractional count rounds up (2.5 gives
 	// 3 rows) and zero or a negative count gives none. Each row is flagged NEWROW "Y" for
 	// savecloseAsset's completeness check.
 	for (int i = 0; i < recQtyVal; i++) {
 		mboDataBean.insert();
 		mboDataBean.setValue("DESCRIPTION", description);
 		mboDataBean.setValue("NEWROW", "Y");
 	}
 	return true;
 }
 
 private boolean initializerotatingpage(UIEvent event) throws MobileApplicationException {
 	// Inspection pages split the receipt first through the two WithInspection variants. Every
 	// other page hangs the asset rows directly under the current screen's receipt.
 	String currentScreenID = UIUtil.getCurrentScreen().getId();
 	// if currentScreenID == inspect_lines then it means it will be
 	// initializerotatingWithInspection else it will initializerotatingpage
 	if (currentScreenID.equalsIgnoreCase("inspect_lines"))
 		return initializerotatingWithInspection(event);
 	else if (currentScreenID.equalsIgnoreCase("inspect_lines_CR"))
 		return initializerotatingWithInspectionFromCR(event);

 	MobileMboDataBean mboDataBean = UIUtil.getCurrentScreen().getDataBean();
 	parentBean = mboDataBean;
 	int receiptQty = mboDataBean.getCurrentPosition();
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	if (dataBean == null) {
 		// Without a bound bean, the assets come from the receipt's ROTATINGASSET child bean.
 		dataBean = parentBean.getDataBean("ROTATINGASSET");
 	}
 	// the assets hang under the receipt of the page they are opened from
 	dataBean.setParentBean(parentBean);
 	dataBean.reset();
 	// clean the asset records from cache to get the latest asset records
 	dataBean.close();
 
 	String recQty = null;
 	// if the screen is review phase the Receipt Quantity is access from
 	// the GUI(Same as ACCEPTEDQTY)
 	if (currentScreenID.equalsIgnoreCase("inspect_lines_review")) {
 		// On the review inspection page, the accepted quantity sets the row count instead of
 		// RECEIPTQUANTITY.
 		recQty = parentBean.getValue("ACCEPTEDQTY");

 	} else
 		recQty = parentBean.getValue("RECEIPTQUANTITY");

 	String description = parentBean.getValue("DESCRIPTION");
 	double recQtyVal = CDCMobileMboDataFormatter.stringToDouble(recQty == null ? "0" : recQty);

 	double dReceiptQty_CONV = 1;
 	String sCONV = parentBean.getValue("CONVERSION");
 	if (sCONV != null && !sCONV.equals(""))
 		dReceiptQty_CONV = CDCMobileMboDataFormatter.stringToDouble(sCONV);
 	if (dReceiptQty_CONV == 0)
 		dReceiptQty_CONV = 1;
 	// Example: QUANTITY 10 with CONVERSION 2 gives "5.0". A RECEIPTQUANTITY stored as "5.0"
 	// matches, and 5 rows are made. On a mismatch, INSPECTEDQTY 3 and REJECTQTY 1 raise the count
 	// to 7.
 	double dQuantity = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("QUANTITY").equals("") ? "0.0" : parentBean.getValue("QUANTITY")) / dReceiptQty_CONV;

 	// Read the inspected qty and decide if the asset has to continue from
 	// first
 	String dQuantityStr = String.valueOf(dQuantity);
 	String RecptQty = parentBean.getValue("RECEIPTQUANTITY");

 	// The comparison is on strings: String.valueOf of a double, such as "5.0", is compared to the
 	// stored text. Any difference in formatting counts as a partial inspection and adds the
 	// inspected minus rejected quantity (none when empty).
 	if (!dQuantityStr.equals(RecptQty)) {
 		double inspQty = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("INSPECTEDQTY").equals("") ? "0" : parentBean.getValue("INSPECTEDQTY"));
 		double rejectQty = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("REJECTQTY").equals("") ? "0" : parentBean.getValue("REJECTQTY"));

 		recQtyVal += (inspQty - rejectQty);
 	}

 	// Each new asset row starts with the receipt's description and NEWROW "Y".
 	for (int i = 0; i < recQtyVal; i++) {
 		dataBean.insert();
 		dataBean.setValue("DESCRIPTION", description);
 		dataBean.setValue("NEWROW", "Y");
 	}
 	return true;
 }
 
 private boolean initializerotatingWithInspection(UIEvent event) throws MobileApplicationException {

 	// parentBean becomes the inspection page's receipt bean, whose current row is split below.
 	parentBean = UIUtil.getCurrentScreen().getDataBean();
 	int position = parentBean.getCurrentPosition();
 	// The current receipt is copied so the inspected part becomes its own transaction. The copy, in its
 	// place, is hidden from review and gets a new MATRECTRANSID; the position moves on to the
 	// receipt at position + 1, which keeps its MATRECTRANSID and takes the assets.
 	parentBean.copy(position, new MobileInvCopyHandler());
 	parentBean.setValue("SUPRESSREVIEW", "1");
 	long unumber = UIUtil.getApplication().getUniqueNumber(parentBean.getName(), "_" + parentBean.getName());
 	String MATRECTRANSID = new Long(unumber).toString();
 	parentBean.setValue("MATRECTRANSID", MATRECTRANSID);
 	parentBean.setCurrentPosition(position + 1);

 	MobileMboDataBean assetbean = null;
 	MobileMboDataBean rotationbean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	rotationbean.reset();

 	// clean the asset records from cache to get the latest asset records
 	rotationbean.close();

 	// the Receipt Quantity is accessed from the accepted quantity
 	String recQty = parentBean.getValue("ACCEPTEDQTY");
 	String description = parentBean.getValue("DESCRIPTION");
 	double recQtyVal = CDCMobileMboDataFormatter.stringToDouble(recQty == null ? "0" : recQty);

 	// Read the inspected qty and decide if the asset has to continue from
 	// first
 	double dReceiptQty_CONV = 1;
 	String sCONV = parentBean.getValue("CONVERSION");
 	if (sCONV != null && !sCONV.equals(""))
 		dReceiptQty_CONV = CDCMobileMboDataFormatter.stringToDouble(sCONV);
 	if (dReceiptQty_CONV == 0)
 		dReceiptQty_CONV = 1;
 	double dQuantity = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("QUANTITY").equals("") ? "0.0" : parentBean.getValue("QUANTITY")) / dReceiptQty_CONV;

 	String dQuantityStr = String.valueOf(dQuantity);
 	String RecptQty = parentBean.getValue("RECEIPTQUANTITY");

 	if (!dQuantityStr.equals(RecptQty)) {
 		double inspQty = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("INSPECTEDQTY").equals("") ? "0" : parentBean.getValue("INSPECTEDQTY"));
 		double rejectQty = CDCMobileMboDataFormatter.stringToDouble(parentBean.getValue("REJECTQTY").equals("") ? "0" : parentBean.getValue("REJECTQTY"));
 		recQtyVal += (inspQty - rejectQty);
 	}

 	for (int i = 0; i < recQtyVal; i++) {
 		rotationbean.insert();
 		rotationbean.setValue("DESCRIPTION", description);
 		rotationbean.setValue("NEWROW", "Y");
 	}
 	String rejectQtyDisplay = parentBean.getValue("REJECTQTYDISPLAY");

 	parentBean.setValue("RECEIPTQUANTITY", parentBean.getValue("RECEIPTQUANTITY"));
 	parentBean.setValue("REJECTQTYDISPLAY", rejectQtyDisplay);
 	// MULTITXN is set to "1" on the receipt that now holds the assets.
 	parentBean.setValue("MULTITXN", "1");
 	return true;
 }
 
 private boolean initializerotatingWithInspectionFromCR(UIEvent event) throws MobileApplicationException {
 	// Variant for continuous receipts. The page's own bean supplies the accepted, received and
 	// inspected quantities. The split, the description and the reject display come from its
 	// parent, the pending receipt.
 	MobileMboDataBean currentBean = UIUtil.getCurrentScreen().getDataBean();
 	parentBean = currentBean.getParentBean();
 	int position = parentBean.getCurrentPosition();

 	parentBean.copy(position, new MobileInvCopyHandler());
 	parentBean.setValue("SUPRESSREVIEW", "1");
 	long unumber = UIUtil.getApplication().getUniqueNumber(parentBean.getName(), "_" + parentBean.getName());
 	String MATRECTRANSID = new Long(unumber).toString();
 	parentBean.setValue("MATRECTRANSID", MATRECTRANSID);
 	parentBean.setCurrentPosition(position + 1);
 	MobileMboDataBean assetbean = null;
 	assetbean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	// the assets hang under the pending receipt, not under the page's own parent (the new receipts)
 	assetbean.setParentBean(parentBean);
 	assetbean.reset();
 	assetbean.close();
 	String recQty = currentBean.getValue("ACCEPTEDQTY");
 	String description = parentBean.getValue("DESCRIPTION");
 	double recQtyVal = CDCMobileMboDataFormatter.stringToDouble(recQty == null ? "0" : recQty);
 	double CONV = 1;
 	String sCONV = currentBean.getValue("CONVERSION");
 	if (sCONV != null && !sCONV.equals(""))
 		CONV = CDCMobileMboDataFormatter.stringToDouble(sCONV);
 	if (CONV == 0)
 		CONV = 1;
 	double dQuantity = CDCMobileMboDataFormatter.stringToDouble(currentBean.getValue("QUANTITY") == null ? "0.0" : currentBean.getValue("QUANTITY")) / CONV;
 	String dQuantityStr = String.valueOf(dQuantity);
 	String RecptQty = currentBean.getValue("RECEIPTQUANTITY");
 	/* Read the inspected qty and decide if the asset has to continue from first */
 	if (!dQuantityStr.equals(RecptQty)) {
 		double inspQty = CDCMobileMboDataFormatter.stringToDouble(currentBean.getValue("INSPECTEDQTY").equals("") ? "0" : currentBean.getValue("INSPECTEDQTY"));
 		double rejectQty = CDCMobileMboDataFormatter.stringToDouble(currentBean.getValue("REJECTQTY").equals("") ? "0" : currentBean.getValue("REJECTQTY"));
 		recQtyVal += (inspQty - rejectQty);
 	}
 	for (int i = 0; i < recQtyVal; i++) {
 		assetbean.insert();
 		assetbean.setValue("DESCRIPTION", description);
 		assetbean.setValue("NEWROW", "Y");
 	}

 	// The parent's REJECTQTYDISPLAY is kept when set; otherwise the inspection page's value is
 	// carried over.
 	String rejectQtyDisplay = parentBean.getValue("REJECTQTYDISPLAY");
 	if (rejectQtyDisplay == null || rejectQtyDisplay.trim().length() == 0)
 		rejectQtyDisplay = currentBean.getValue("REJECTQTYDISPLAY");
	    // update the parent record
 	parentBean.setValue("RECEIPTQUANTITY",
 			parentBean.getValue("RECEIPTQUANTITY"));
 	parentBean.setValue("REJECTQTYDISPLAY", rejectQtyDisplay);
 	parentBean.setValue("MULTITXN", "1");

 	return true;
 }
 
 private boolean initializerotatingdetails(UIEvent event) throws MobileApplicationException {
 
 	return true;
 }
 
 private boolean initializeCreateReceiptPage(UIEvent event) throws MobileApplicationException {
 	MobileMbo currentMbo = null;
 	// Lists the pending WINSP and WASSET receipts of the PO current in the cached PO_LIST bean,
 	// excluding those with SUPRESSREVIEW set, and fills a blank RECEIPTQUANTITY on each. Without a
 	// cached PO list, nothing happens.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 
 	MobileMboDataBean polistDataBean = DataBeanCache.findDataBean("PO_LIST");
 
 	if (polistDataBean != null) {
 		String PONUM = "";
 		String RECEIPTQUANTITY = "";
 		PONUM = polistDataBean.getValue("PONUM");
 		dataBean.getQBE().setQBE("PONUM", PONUM);
 		String winspCode = ((InvApp) UIUtil.getApplication()).getExternalValue(dataBean,
 				"RECEIPTSTATUS", "WINSP");

 		String wassetCode = ((InvApp) UIUtil.getApplication()).getExternalValue(dataBean,
 				"RECEIPTSTATUS", "WASSET");

 		dataBean.getQBE().setQBE("STATUS", winspCode + "," + wassetCode);
 		dataBean.getQBE().setQBE("SUPRESSREVIEW", "0");
 		dataBean.getQBE().setQbeExactMatch(true);
 		dataBean.reset();

 		int i = 0;
 		for (currentMbo = dataBean.getMobileMbo(i); currentMbo != null; currentMbo = dataBean.getMobileMbo(++i)) {

 			RECEIPTQUANTITY = dataBean.getValue(i, "RECEIPTQUANTITY");

 			if (RECEIPTQUANTITY == null || RECEIPTQUANTITY.equals("")) {
 				String polinestatusex = currentMbo.getValue("STATUS");
 				String polinestatusin = ((InvApp) UIUtil.getApplication()).getInternalValue(dataBean,
 						"RECEIPTSTATUS", polinestatusex);

 				String rcpQty = "";
 				// A WINSP receipt defaults to what is still uninspected (getQuantityForInspReq).
 				// Others default to QUANTITY divided by CONVERSION, with a blank or zero
 				// conversion counting as 1. Example: QUANTITY 12 and CONVERSION 4 give "3.0".
 				if (polinestatusin.equals("WINSP")) {
 					rcpQty = getQuantityForInspReq(currentMbo);
 				}				
 				else {
 					rcpQty = dataBean.getValue(i, "QUANTITY");
 					String sConversion = currentMbo.getValue("CONVERSION");
 					double dbConversion = 1;
 					if (sConversion != null && !sConversion.equals(""))
 						dbConversion = CDCMobileMboDataFormatter.stringToDouble(sConversion);
 					if (dbConversion == 0)
 						dbConversion = 1;
 					if (null != rcpQty && rcpQty.length() > 0) {
 						rcpQty = String.valueOf(CDCMobileMboDataFormatter.stringToDouble(rcpQty) / dbConversion);
 					}
 				}
 				// A read-only row has its RDO _READONLY flag cleared before the value is written
 				// on the mbo itself.
 				if (currentMbo.isReadOnly()) {
 					RDO poLineRDO = currentMbo.getRDO();
 					if (!poLineRDO.isNull("_READONLY") && poLineRDO.getBooleanValue("_READONLY")) {
 						poLineRDO.setBooleanValue("_READONLY", false);
 					}
 					currentMbo.setValue("RECEIPTQUANTITY", rcpQty, false);
 				} else {
 					dataBean.setValue(i, "RECEIPTQUANTITY", rcpQty, false);
 					
 				}
 				// The RDO's _MODIFIED flag is cleared after the fill, so the default does not mark
 				// the row as edited. The bean is saved once, after the loop.
 				currentMbo.getRDO().setBooleanValue("_MODIFIED", false);
 
 			}

 		}

 		dataBean.getDataBeanManager().save();

 	}
 	return true;
 }

 private String getQuantityForInspReq(MobileMbo currentMbo) throws MobileApplicationException {
 	// Returns QUANTITY divided by CONVERSION (blank or zero counting as 1), minus INSPECTEDQTY,
 	// which is not converted. Example: QUANTITY 12, CONVERSION 3 and INSPECTEDQTY 1 give "3.0".
 	String conv = currentMbo.getValue("CONVERSION");
 	double dconv = 1.0;
 	if (conv != null && !conv.equals(""))
 		dconv = CDCMobileMboDataFormatter.stringToDouble(conv);
 	if (dconv == 0)
 		dconv = 1.0;
 	String rcpQty = currentMbo.getValue("QUANTITY");
 	if (null != rcpQty && rcpQty.length() > 0) {
 		rcpQty = String.valueOf(CDCMobileMboDataFormatter.stringToDouble(rcpQty));
 	}
 	double dRcpt = CDCMobileMboDataFormatter.stringToDouble(rcpQty) / dconv;
 	String inspQty = currentMbo.getValue("INSPECTEDQTY");
 	if (null != inspQty && inspQty.length() > 0) {
 		inspQty = String.valueOf(CDCMobileMboDataFormatter.stringToDouble(inspQty));
 	}
 	return String.valueOf(dRcpt - CDCMobileMboDataFormatter.stringToDouble(inspQty));
 }


 /**
  * Initializes the review list page based on the modified filter on matrectrans.
  *
  * @param event
  * @return
  * @throws MobileApplicationException
  */
 private boolean initializeReviewListpage(UIEvent event) throws MobileApplicationException {

 	// Decides the tab's visibility from the unsuppressed modified receipts. It then clears the QBE
 	// and the internal _ERR condition and reloads, so the filter does not stay on the bean;
 	// filterReviewList sets it again.
 	AbstractMobileControl abControl = (AbstractMobileControl) event.getCreatingObject();
 	MobileMboDataBean dataBean = abControl.getDataBean();

 	dataBean.getQBE().reset();
 	dataBean.getQBE().setQBE("SUPRESSREVIEW", "0");
 	dataBean.setModifiedFilter();
 	dataBean.reset();

 	if (dataBean != null && dataBean.count() > 0) {
 		abControl.setVisibility(true);
 	} else {
 		abControl.setVisibility(false);
 	}
 	dataBean.getQBE().reset();
 	dataBean.setInternalQBE("_ERR", null);
 	dataBean.reset();

 	return true;
 }
 
 private boolean initializeErrorListpage(UIEvent event) throws MobileApplicationException {

 	// Same pattern with the error filter: the tab is visible only when some receipt is in error.
 	AbstractMobileControl abControl = (AbstractMobileControl) event.getCreatingObject();
 	MobileMboDataBean dataBean = abControl.getDataBean();

 	dataBean.getQBE().reset();
 	dataBean.setErrorFilter();
 	dataBean.reset();

 	if (dataBean != null && dataBean.count() > 0) {
 		abControl.setVisibility(true);
 	} else {
 		abControl.setVisibility(false);
 	}
 	dataBean.getQBE().reset();
 	dataBean.setInternalQBE("_ERR", null);
 	dataBean.reset();

 	return true;
 }

 /**
  * Method which gets the total quantity of the modified receipts on the device for that particular poline
  *
  * @param receiptsBean
  * @return
  * @throws MobileApplicationException
  */
 private double getTotalReceiptLineQty(MobileMboDataBean receiptsBean) throws MobileApplicationException {
 	// Sums the modified receipts in the bean. Each one counts as QUANTITY divided by CONVERSION,
 	// or as RECEIPTQUANTITY unchanged when QUANTITY is blank. Negative amounts are added as they
 	// are; positive ones have REJECTQTYDISPLAY subtracted. Example: QUANTITY 12, CONVERSION 4 and
 	// 1 rejected add 2.0.
 	double dbTotalQty = 0;
 	String ponum = receiptsBean.getValue("PONUM");
 	String polinenum = receiptsBean.getValue("POLINENUM");

 	int k = 0;
 	for (MobileMbo receiptsMbo = receiptsBean.getMobileMbo(k); receiptsMbo != null; receiptsMbo = receiptsBean
 			.getMobileMbo(++k)) {
 		if (receiptsMbo.isModified()) {
 			// Get Quantity
 			String quantity = receiptsMbo.getValue("QUANTITY");
 			if (!(quantity != null && !quantity.equals(""))) {
 				quantity = receiptsMbo.getValue("RECEIPTQUANTITY");
 			} else {
 				String conv = receiptsMbo.getValue("CONVERSION");
 				double dconv = 1.0;
 				if (conv != null && !conv.equals(""))
 					dconv = CDCMobileMboDataFormatter.stringToDouble(conv);
 				if (dconv == 0)
 					dconv = 1.0;
 				quantity = String.valueOf(CDCMobileMboDataFormatter.stringToDouble(quantity) / dconv);
 			}
 			if (quantity != null && !quantity.equals("")) {
 				double dbQty = 0d;
 				if (CDCMobileMboDataFormatter.stringToDouble(quantity) < 0) {
 					dbTotalQty = dbTotalQty + CDCMobileMboDataFormatter.stringToDouble(quantity);
 				} else {
 					// Get Reject Quantity
 					String rejectQty = receiptsMbo.getValue("REJECTQTYDISPLAY");

 					if (!(rejectQty != null && !rejectQty.equals(""))) {
 						rejectQty = "0";
 					}
 					if (quantity != null && !quantity.equals(""))
 						dbQty = CDCMobileMboDataFormatter.stringToDouble(quantity)
 								- CDCMobileMboDataFormatter.stringToDouble(rejectQty);
 					dbTotalQty = dbTotalQty + dbQty;
 				}
 			}
 		}
 	}
 	return dbTotalQty;
 }

 /**
  * Method which gets the total quantity of the modified receipts on the device for that particular poline
  *
  * @param receiptsBean
  * @return
  * @throws MobileApplicationException
  */
 private double getTotalReceiptsOnDevice(MobileMboDataBean receiptsBean) throws MobileApplicationException {
 	// Same sum as getTotalReceiptLineQty, after moving the bean's current position to the first
 	// row.
 	receiptsBean.setCurrentPosition(0);
 	double dbTotalQty = 0;
 	int k = 0;
 	for (MobileMbo receiptsMbo = receiptsBean.getMobileMbo(k); receiptsMbo != null; receiptsMbo = receiptsBean
 			.getMobileMbo(++k)) {
 		if (receiptsMbo.isModified()) {
 			// Get Quantity
 			String quantity = receiptsMbo.getValue("QUANTITY");
 			if (!(quantity != null && !quantity.equals(""))) {
 				quantity = receiptsMbo.getValue("RECEIPTQUANTITY");
 			} else {
 				String conv = receiptsMbo.getValue("CONVERSION");
 				double dconv = 1.0;
 				if (conv != null && !conv.equals(""))
 					dconv = CDCMobileMboDataFormatter.stringToDouble(conv);
 				if (dconv == 0)
 					dconv = 1.0;
 				quantity = String.valueOf(CDCMobileMboDataFormatter.stringToDouble(quantity) / dconv);
 			}
 			if (quantity != null && !quantity.equals("")) {
 				double dbQty = 0d;
 				if (CDCMobileMboDataFormatter.stringToDouble(quantity) < 0) {
 					dbTotalQty = dbTotalQty + CDCMobileMboDataFormatter.stringToDouble(quantity);
 				} else {
 					// Get Reject Quantity
 					String rejectQty = receiptsMbo.getValue("REJECTQTYDISPLAY");
 					if (!(rejectQty != null && !rejectQty.equals(""))) {
 						rejectQty = "0";
 					}

 					if (quantity != null && !quantity.equals(""))
 						dbQty = CDCMobileMboDataFormatter.stringToDouble(quantity)
 								- CDCMobileMboDataFormatter.stringToDouble(rejectQty);
 					dbTotalQty = dbTotalQty + dbQty;
 				}
 			}
 		}
 	}
 	return dbTotalQty;
 }

 private double getCompleteReceipts(MobileMboDataBean receiptsBean) throws MobileApplicationException {
 	// Adds a COMP STATUS condition and a receipt-or-return ISSUETYPE condition to the bean's
 	// existing QBE and reloads. It then sums QUANTITY over CONVERSION for the unmodified rows.
 	// Both conditions stay on the QBE for the caller to change or reset. Example: rows of 6 and 4
 	// with conversion 2 total 5.0.
 	double totalComplReceipts = 0.0;

 	// Retrieve the completed receipt and return transactions
 	String compReceipt = ((InvApp) UIUtil.getApplication()).getExternalValue(receiptsBean,
 			"RECEIPTSTATUS", "COMP");
 	receiptsBean.getQBE().setQBE("STATUS", compReceipt);

 	String receiptIssueText = ((InvApp) UIUtil.getApplication()).getExternalValue(receiptsBean,
 			"ISSUETYP", "RECEIPT");

 	String returnIssueText = ((InvApp) UIUtil.getApplication()).getExternalValue(receiptsBean,
 			"ISSUETYP", "RETURN");
 	receiptsBean.getQBE().setQBE("ISSUETYPE", receiptIssueText + "," + returnIssueText);

 	receiptsBean.reset();
 
 	int k = 0;
 	for (MobileMbo receiptsMbo = receiptsBean.getMobileMbo(k); receiptsMbo != null; receiptsMbo = receiptsBean
 			.getMobileMbo(++k)) {
 		if (!receiptsMbo.isModified()) {
 			String quantity = receiptsMbo.getValue("QUANTITY");
 			String conv = receiptsMbo.getValue("CONVERSION");
 			double dconv = 1.0;
 			if (conv != null && !conv.equals(""))
 				dconv = CDCMobileMboDataFormatter.stringToDouble(conv);
 			if (dconv == 0)
 				dconv = 1.0;
 			totalComplReceipts = totalComplReceipts + (quantity != null && !quantity.equals("")
 					? CDCMobileMboDataFormatter.stringToDouble(quantity) / dconv
 					: 0);
 		}
 	}
 	return totalComplReceipts;
 }

 // Sets the bound attribute to 0.0 when both the control value and the attribute are blank
 private boolean displayBlankValues(UIEvent event) throws MobileApplicationException {
 	MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
 	String controlValue = (String) event.getValue();
 	String attributeName = ((AbstractMobileControl) event.getCreatingObject()).getValue("dataattribute");
 	String attributeValue = dataBean.getValue(attributeName);
 	if ((controlValue == null || controlValue.trim().length() == 0)
 			&& (attributeValue == null || attributeValue.trim().length() == 0)) {
 		dataBean.setValue(attributeName, "0.0", false);
 	}
 	return true;
 }
 
 private boolean validateQuantities(UIEvent event) throws MobileApplicationException {
 	// Blank accepted, rejected and receipt quantities count as 0, and the sum is compared exactly
 	// as doubles. Example: 3 accepted and 2 rejected against 5 passes. 3 and 1 against 5 fails: it
 	// puts STATUS back to the external WINSP code, shows invalidqtys, errors the event and returns
 	// false, which stops goToReceiveRotatingItem.
 	MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

 	String dbAcceptedQty = dataBean.getValue("ACCEPTEDQTY");
 	String dbRejectedQty = dataBean.getValue("REJECTQTYDISPLAY");

 	String dbReceiptQty = "0";
 	if (dataBean.getValue("RECEIPTQUANTITY") != null
 			&& !dataBean.getValue("RECEIPTQUANTITY").equals(""))
 		dbReceiptQty = dataBean.getValue("RECEIPTQUANTITY");

 	String dbInspectedQUantity = "0";
 	if (dataBean.getValue("INSPECTEDQTYDSPLY") != null
 			&& !dataBean.getValue("INSPECTEDQTYDSPLY").equals("")) {
 		dbInspectedQUantity = dataBean.getValue("INSPECTEDQTYDSPLY");
 	}
	    //accepted plus rejected quantity must equal the receipt quantity
 	dbAcceptedQty = (dbAcceptedQty != null && !dbAcceptedQty.equals("")) ? dbAcceptedQty : "0";
 	dbRejectedQty = (dbRejectedQty != null && !dbRejectedQty.equals("")) ? dbRejectedQty : "0";

 	if ((CDCMobileMboDataFormatter.stringToDouble(dbAcceptedQty)
 			+ CDCMobileMboDataFormatter.stringToDouble(dbRejectedQty)) != CDCMobileMboDataFormatter
 					.stringToDouble(dbReceiptQty)) {
 		dataBean.setValue("STATUS", ((InvApp) UIUtil.getApplication()).getExternalValue(dataBean,
 				"RECEIPTSTATUS", "WINSP"));
 		UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("invalidqtys", null));
 		event.setEventErrored();
 		return false;
 	}

 	return true;
 }

 private boolean validateReceiptQty(UIEvent event) throws MobileApplicationException {
 	MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

 	TextboxControl curControl = (TextboxControl) event.getCreatingObject();
 	String sqtyval = curControl.getControlValue();

 	// A blank quantity is refused as required, a negative one as invalid.
 	if (UIUtil.isNull(sqtyval)) {
 		UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("requiredfield", new Object[] {curControl.getTitle()}));
 		event.setEventErrored();
 	} else if (CDCMobileMboDataFormatter.stringToDouble(sqtyval) < 0) {
 		UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("invalidrcpqty", null));
 		event.setEventErrored();
 	}
 	return true;
 }

 private boolean validateConditionCode(UIEvent event) throws MobileApplicationException {
 	// Only when CONDITIONENABLED is "1" does a blank value in the textbox raise conditionenabled
 	// and error the event; the method returns true either way.
 	MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();

 	String dbConditionCode = "";

 	TextboxControl curControl = (TextboxControl) event.getCreatingObject();
 	dbConditionCode = curControl.getControlValue();

 	if (dataBean.getValue("CONDITIONENABLED").equals("1")) {

 		if (dbConditionCode == null || dbConditionCode.equals("")) {
 			UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("conditionenabled", null));
 			event.setEventErrored();
 		}
 	}
 	return true;
 }

 private boolean validateReceivedUnit(UIEvent event) throws MobileApplicationException {
 	// Recomputes CONVERSION and UNITCOST after the received unit changes, using the issue unit of
 	// the matching PO_LINE row. A blank issue unit or received unit stops here with nothing
 	// changed.
 	MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
 	String sConversion = "";
 	String tostoreloc = dataBean.getValue("TOSTORELOC");
 	String rcv_unit = dataBean.getValue("RECEIVEDUNIT");
 	String tositeId = dataBean.getValue("SITEID");
 	String itemnum = dataBean.getValue("ITEMNUM");
 	String itemsetId = dataBean.getValue("ITEMSETID");
 	String unitcost = dataBean.getValue("POLINEUNITCOST");
 	String iss_unit = "";

 	MobileMboDataBeanManager poLineDataBeanMgr = new MobileMboDataBeanManager("PO_LINE");
 	MobileMboDataBean poLineDataBean = poLineDataBeanMgr.getDataBean();
 	poLineDataBean.getQBE().setQBE("PONUM", dataBean.getValue("PONUM"));
 	poLineDataBean.getQBE().setQBE("POLINENUM",
 			dataBean.getValue("POLINENUM"));
 	poLineDataBean.reset();
 	MobileMbo currentPoLineMbo = poLineDataBean.getMobileMbo(0);
 	if (currentPoLineMbo != null) {
 		iss_unit = currentPoLineMbo.getValue("ISSUEUNIT");
 	}

 	if (iss_unit == null || iss_unit.equals("") || rcv_unit == null || rcv_unit.equals(""))
 		return true;

 	MobileMboDataBeanManager conversionDataBeanMgr = new MobileMboDataBeanManager(
 			"PO_CONVERSION");
 	MobileMboDataBean conversionDataBean = conversionDataBeanMgr.getDataBean();
 	if (conversionDataBean != null) {

 		sConversion = "0";
 		// Looks for a conversion from the received unit to the issue unit, limited to the item
 		// when there is one, and uses its value directly.
 		conversionDataBean.getQBE().setQBE("FROMMEASUREUNIT", rcv_unit);
 		conversionDataBean.getQBE().setQBE("TOMEASUREUNIT", iss_unit);
 		conversionDataBean.getQBE().setQBE("ITEMSETID", itemsetId);
 		if (itemnum != null && !itemnum.equals(""))
 			conversionDataBean.getQBE().setQBE("ITEMNUM", itemnum);
 		conversionDataBean.reset();
 		if (conversionDataBean.count() > 0) {
 			sConversion = conversionDataBean.getMobileMbo(0).getValue("CONVERSION");
 			dataBean.setValue("CONVERSION", sConversion);

 		} else {
 			// Failing that, the reverse conversion is looked up and inverted, kept to 6 decimals
 			// in the default locale; for example, a reverse value of 4 gives 0.25. If neither is
 			// found, sConversion stays "0" and CONVERSION keeps its old value.
 			conversionDataBean.getQBE().setQBE("FROMMEASUREUNIT", iss_unit);
 			conversionDataBean.getQBE().setQBE("TOMEASUREUNIT", rcv_unit);
 			conversionDataBean.getQBE().setQBE("ITEMSETID", itemsetId);
 			if (itemnum != null && !itemnum.equals(""))
 				conversionDataBean.getQBE().setQBE("ITEMNUM", itemnum);
 			conversionDataBean.reset();
 			if (conversionDataBean.count() > 0) {
 				double db_iss_unit = 1.0d;
 				double db_rcv_unit = CDCMobileMboDataFormatter
 						.stringToDouble(conversionDataBean.getMobileMbo(0).getValue("CONVERSION"),
 								Locale.getDefault());
 				double dbConvValue = db_iss_unit / db_rcv_unit;
 				sConversion = CDCMobileMboDataFormatter.doubleToString(dbConvValue, 6, Locale.getDefault());
 				dataBean.setValue("CONVERSION", sConversion);

 			}
 		}

 		// UNITCOST becomes POLINEUNITCOST divided by the conversion, in float precision, and only
 		// when both are non-zero. Example: 10 over 0.25 gives 40.0.
 		float fUnitCost = (float) CDCMobileMboDataFormatter.stringToDouble(unitcost != null && !unitcost.equals("") ? unitcost : "0");
 		float fConversion = (float) CDCMobileMboDataFormatter.stringToDouble(sConversion != null && !sConversion.equals("") ? sConversion : "0");

 		if (fUnitCost != 0.0 && fConversion != 0.0) {
 			float fResult = fUnitCost / fConversion;
 			dataBean.setValue("UNITCOST", String.valueOf(fResult));
 		}

 	}

 	return true;
 }

 private boolean validateConversion(UIEvent event) throws MobileApplicationException {
 	// Takes the conversion typed into the textbox, with blank counting as 0. A positive value sets
 	// QUANTITY to RECEIPTQUANTITY times that value (5 times 12 gives 60.0). Zero or a negative
 	// value shows convgrtzero, and a NumberFormatException from parsing shows convnumeric; both
 	// error the event.
 	MobileMboDataBean dataBean = UIUtil.getCurrentScreen().getDataBean();
 	String unitcost = dataBean.getValue("UNITCOST");
 	String sConversion = "";

 	if (event.getCreatingObject() instanceof TextboxControl) {
 		sConversion = ((TextboxControl) event.getCreatingObject()).getControlValue();
 		sConversion = (sConversion != null && !sConversion.equals("") ? sConversion : "0");
 	}
 	unitcost = (unitcost != null && !unitcost.equals("") ? unitcost : "0");
 	try {
 		double dbConversion = CDCMobileMboDataFormatter.stringToDouble(sConversion);
 		double dbUnitCost = CDCMobileMboDataFormatter.stringToDouble(unitcost);
 		if (dbConversion > 0) {
 			double dbQty = CDCMobileMboDataFormatter.stringToDouble(dataBean.getValue("RECEIPTQUANTITY"))
 					* dbConversion;
 			// QUANTITY is the receipt quantity in issue units.
 			double dbUnitCostRes = dbUnitCost / dbConversion;
 			dataBean.setValue("QUANTITY", String.valueOf(dbQty));
 		} else {
 			UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("convgrtzero", null));
 			event.setEventErrored();
 		}
 	} catch (NumberFormatException nfe) {
 		UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("convnumeric", null));
 		event.setEventErrored();
 	}
 	return true;

 }

 /**
  * saves the mbo showing the dialog
  *
  * @param event
  * @return
  * @throws MobileApplicationException
  */
 public boolean done(UIEvent event) throws MobileApplicationException {
 	// Runs in two passes, keyed on the message response. On "-1" it stores the row's PONUM in the
 	// receipts cache and asks for confirmation with surethis. On "1" it saves, submits the current
 	// receipt and shows the target page. If that PO then has no unsuppressed receipts left in the
 	// review bean, its PO_LIST row is marked modified and done, then saved. Any other response
 	// returns false.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	if (event.getMsgResponse().equals("1")) {
 		dataBean.getDataBeanManager().save();
 		submitTxns(event, "DONE");
 		String val = (String) event.getValue();

 		// PORECEIPTS_FROMREVIEW is shown as PORECEIPTS.
 		if (null != val && val.equals("PORECEIPTS_FROMREVIEW"))
 			UIUtil.showPage("PORECEIPTS");
 		else
 			UIUtil.showPage((String) event.getValue());
 		MobileMboDataBean reviewBean = DataBeanCache.findDataBean("PO_MATRECTRANS_REVIEW");
 		// The PO number is the one the "-1" pass cached, so the confirmation pass must run before
 		// this one.
 		if (!hasModifiedReceipts(MobileReceiptsDataCache.getReceiptsCache().getPonum())) {
 			MobileMboDataBean polistBean = DataBeanCache.findDataBean("PO_LIST");
 			if (null != polistBean) {
 				polistBean.getQBE().setQBE("PONUM", MobileReceiptsDataCache.getReceiptsCache().getPonum());
 				polistBean.reset();
 				if (polistBean.count() > 0) {
 					polistBean.getMobileMbo(0).setBooleanValue("_MODIFIED", true);
 					polistBean.done(0);
 					polistBean.getDataBeanManager().save();
 					polistBean.getQBE().reset();
 					polistBean.reset();
 				}
 			}
 		}
 		UIUtil.refreshCurrentScreen();
 	} else if (event.getMsgResponse().equals("-1")) {
 		if (dataBean != null) {
 			MobileReceiptsDataCache.getReceiptsCache().setPonum(dataBean.getValue("PONUM"));
 		}
 		UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("surethis", null));
 	} else
 		return false;

 	return true;
 }
 

 private void submitTxns(UIEvent event, String submitType) throws MobileApplicationException {
 	// DONE submits only the MATRECTRANS matching the PONUM and MATRECTRANSID of the bean's current
 	// row. Any other type does the same for every row of the bean, each with its own bean manager.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();

 	if (submitType.equalsIgnoreCase("DONE")) {
 		MobileMboDataBeanManager receiptsMgr = new MobileMboDataBeanManager("MATRECTRANS");
 		String PO = dataBean.getMobileMbo(dataBean.getCurrentPosition()).getValue("PONUM");
 		String MATRECTRANSID = dataBean.getMobileMbo(dataBean.getCurrentPosition())
 				.getValue("MATRECTRANSID");
 		MobileMboDataBean bean = receiptsMgr.getDataBean();
 		bean.getQBE().setQBE("PONUM", PO);
 		bean.getQBE().setQBE("MATRECTRANSID", MATRECTRANSID);
 		bean.getQBE().setQbeExactMatch(true);
 		bean.reset();
 		bean.doneAll();
 	} else {
 		int recordCount = dataBean.count();
 		for (int x = 0; x < recordCount; x++) {
 			MobileMboDataBeanManager receiptsMgr = new MobileMboDataBeanManager("MATRECTRANS");
 			String PO = dataBean.getMobileMbo(x).getValue("PONUM");
 			String MATRECTRANSID = dataBean.getMobileMbo(x).getValue("MATRECTRANSID");
 			MobileMboDataBean bean = receiptsMgr.getDataBean();
 			bean.getQBE().setQBE("PONUM", PO);
 			bean.getQBE().setQBE("MATRECTRANSID", MATRECTRANSID);
 			bean.getQBE().setQbeExactMatch(true);
 			bean.reset();
 			bean.doneAll();
 		}
 	}
 }

 public boolean doneall(UIEvent event) throws MobileApplicationException {
 	// Uses the same two-pass confirmation as done, with the sureall message. The "-1" pass caches
 	// the control's bean as PO_MATRECTRANS_REVIEW; the "1" pass reads it back to mark each listed
 	// receipt's PO done in PO_LIST.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	if (event.getMsgResponse().equals("1")) {
 		submitTxns(event, "DONEALL");
 		UIUtil.showPage((String) event.getValue());
 		MobileMboDataBean reviewBean = DataBeanCache.findDataBean("PO_MATRECTRANS_REVIEW");
 		if (reviewBean != null) {
 			for (int x = 0; x < reviewBean.count(); x++) {
 				// Each review row's PONUM is used in turn, so a PO with several rows is marked
 				// done and saved once per row.
 				reviewBean.setCurrentPosition(x);
 				MobileMboDataBean polistBean = DataBeanCache.findDataBean("PO_LIST");
 				if (null != polistBean) {
 					polistBean.getQBE().setQBE("PONUM", reviewBean.getValue("PONUM"));
 					polistBean.reset();
 					if (polistBean.count() > 0) {
 						polistBean.getMobileMbo(0).setBooleanValue("_MODIFIED", true);
 						polistBean.done(0);
 						polistBean.getDataBeanManager().save();
 						polistBean.getQBE().reset();
 						polistBean.reset();
 					}
 				}
 			}
 		}
 		UIUtil.refreshCurrentScreen();
 		return true;
 	} else if (event.getMsgResponse().equals("-1")) {
 		if (dataBean != null) {
 			DataBeanCache.cacheDataBean("PO_MATRECTRANS_REVIEW", dataBean);
 		}
 		UIUtil.showOKCANCELMessageBox(event, MobileMessageGenerator.generate("sureall", null));
 	} else
 		return false;
 	return true;
 }

 private boolean insert(UIEvent event) throws MobileApplicationException {
 	// Adds a blank row to the control's bean, if it has one, and refreshes the screen.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	if (dataBean != null) {
 		dataBean.insert();
 	}
 	UIUtil.refreshCurrentScreen();
 	return true;
 }
 
 private boolean filterReviewList(UIEvent event) throws MobileApplicationException {

 	// Reapplies the review list filter: receipts with SUPRESSREVIEW "0", under the modified
 	// filter.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	dataBean.getQBE().reset();
 	dataBean.getQBE().setQBE("SUPRESSREVIEW", "0");
 	dataBean.setModifiedFilter();
 	dataBean.reset();

 	return true;
 }

 private boolean filterErrorList(UIEvent event) throws MobileApplicationException {

 	// Shows only receipts whose internal _ERR is "1". The save handlers set _ERR to "0", which
 	// takes a receipt out of this list.
 	MobileMboDataBean dataBean = ((AbstractMobileControl) event.getCreatingObject()).getDataBean();
 	dataBean.getQBE().reset();
 	dataBean.setInternalQBE("_ERR", "1");
 	dataBean.reset();

 	return true;
 }


}
