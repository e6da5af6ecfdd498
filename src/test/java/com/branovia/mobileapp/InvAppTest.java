package com.branovia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branovia.mobile.app.mobileinv.MobileInvAppEventHandler;
import com.branovia.mobile.app.mobileinv.handlers.CustomINVHandler;
import com.branovia.mobile.app.mobileinv.handlers.MobileInvReturnDetailsEventHandler;
import com.branovia.mobile.app.mobileinv.handlers.MobileInvTransferDetailsEventHandler;
import com.branovia.mobile.app.mobileinv.InvDirectDownloadEventHandler;
import com.branovia.mobile.service.HostFixture;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.UIHandlerManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.controls.ButtonControl;
import com.branovia.mobile.ui.res.pp.controls.ControlsTest;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TabGroupControl;
import com.branovia.mobile.ui.res.pp.controls.TableControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zaval.lw.LwToolkit;
import org.zaval.lw.LwWinLayer;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

/** I1-I5: the inventory app's screens on the seed data of the host stand-in, as a user works them. */
public class InvAppTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer http;
	private InvApp app;

	/** A synonym of TOOL that is not its default, and a SEAL-20 line to inspect beside PO-1001's rotating one. */
	@BeforeClass
	public static void synonym() throws Exception
	{
		// A KIT value of the ITEMTYPE domain mapped to TOOL with DEFAULTS 0, so KIT maps back to
		// TOOL while TOOL's external value stays TOOL.
		HostFixture.add("SYNONYMDOMAIN", "DOMAINID", "ITEMTYPE", "MAXVALUE", "TOOL", "VALUE", "KIT", "DEFAULTS", "0");
		HostFixture.add("POLINE", "PONUM", "PO-1001", "POLINENUM", "4", "SITEID", "CENTRAL", "ITEMNUM", "SEAL-20", "ITEMSETID", "SET1",
				"ORDERQTY", "5", "RECEIVEDQTY", "0", "ORDERUNIT", "EACH", "ISSUEUNIT", "EACH", "STORELOC", "MAINSTORE", "CONVERSION", "1", "TOSITEID", "CENTRAL", "INSPECTIONREQUIRED", "1");
	}

	@Before
	public void logIn() throws Exception
	{
		// Sets the store folder property before the app boots, so its local store lands in this
		// test's folder.
		http = DeviceFixture.listen(folder.getRoot());
		app = new InvApp();
		// Boot comes before start; boot also points the app's web service channel at the
		// listener's free port.
		DeviceFixture.boot(app, http);
		app.start();
		type("username", "mobile");
		type("password", "secret");
		press("loginbutton");
		// Every test begins from the start center asserted here.
		assertEquals("STARTCENTER", page().getId());
	}

	@After
	public void close() throws Exception
	{
		DeviceFixture.close(app, http);
	}

	private PageControl page()
	{
		return (PageControl) app.getCurrentScreen();
	}

	/**
	 * Runs the button's action directly with null arguments, without going through mouse events.
	 */
	private void press(String id)
	{
		((ButtonControl) page().findChild(id)).actionPerformed(null, null);
	}

	/**
	 * Only sets the field's text with no commit; tests follow it with a press, or use enter when
	 * the value must be checked at once.
	 */
	private void type(String id, String text)
	{
		((TextboxControl) page().findChild(id)).getTextField().setText(text);
	}

	/** Types the text and leaves the input, which takes it in. */
	private void enter(String id, String text) throws Exception
	{
		// Committing after typing runs the control's checks, which is where refusals such as a
		// zero quantity raise their message box.
		type(id, text);
		((TextboxControl) page().findChild(id)).commit();
	}

	private String shown(String id)
	{
		return ((TextboxControl) page().findChild(id)).getControlValue();
	}

	/** Clicks the row of the table whose attribute has the value. */
	private void clickRow(String table, String attribute, String value) throws Exception
	{
		clickRow((TableControl) page().findChild(table), attribute, value);
	}

	/**
	 * Package-visible and static so it works on any TableControl, not only one found on the
	 * current page.
	 */
	static void clickRow(TableControl t, String attribute, String value) throws Exception
	{
		MobileMboDataBean bean = t.getDataBean();
		int row = 0;
		// The value must be present in some row; the loop has no bound of its own.
		while (!value.equals(bean.getValue(row, attribute)))
			row++;
		// The table's first child holds the grid of cells as its own first child.
		Container grid = (Container) ((Container) t.getComponents()[0]).getComponent(0);
		// Cells per row are the cell count over count + 1 rows, the extra row being the header,
		// and the row's first cell is at (row + 1) times that. Example: 3 records and 20 cells
		// give 5 per row, so row 1 clicks cell 10.
		Component cell = grid.getComponent((row + 1) * (grid.getComponentCount() / (bean.count() + 1)));
		// A single click on that cell selects the row and opens its details page.
		cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
	}

	private LwWinLayer popups()
	{
		// The window layer of the frame's desktop, where message boxes are placed.
		return (LwWinLayer) LwToolkit.getDesktop(app.getFrame().getRoot()).getLayer(LwWinLayer.ID);
	}

	/** Answers the message box shown ("1" OK). */
	private void answer(String button)
	{
		// Exactly one box must be open, so a missing or an extra message fails here.
		assertEquals(1, popups().count());
		ControlsTest.link((Container) popups().getComponent(0), button).click();
	}

	/**
	 * Queries the host server directly: values come as attribute, value pairs and every match is
	 * exact.
	 */
	private static MboSetRemote server(String object, String... values) throws Exception
	{
		MboSetRemote set = HostFixture.server().getMboSet(object, null);
		set.setQbeExactMatch(true);
		for (int i = 0; i < values.length; i += 2)
			set.setQbe(values[i], values[i + 1]);
		return set;
	}

	@Test
	public void issueFromAReservation() throws Exception
	{
		press("toissue");
		clickRow("reservedtable", "ITEMNUM", "BOLT-10");
		assertEquals("ISSUE_DETAILS", page().getId());
		// The issue quantity defaults to the whole 40 of BOLT-10's reservation.
		assertEquals("40.00", shown("issueqty"));
		assertEquals("20.00", shown("issuecost")); // 40 at the average cost 0.50 (maxvar DEFISSUECOST)
		enter("issueqty", "0");
		answer("1"); // the quantity must be greater than 0
		assertEquals("ISSUE_DETAILS", page().getId());
		app.getBooleanPreference("CHKAVALITEM"); // the user's preferences, made with their defaults
		// MOBILE's local USERPREFS record exists only after the preference read above.
		MobileMboDataBean prefs = DeviceFixture.local("USERPREFS", "USERID", "MOBILE");
		prefs.setValue("CHKAVALITEM", "1");
		prefs.getDataBeanManager().save();
		// Not committed here; the availability check that CHKAVALITEM switched on runs at save.
		type("issueqty", "1000");
		press("issuesave");
		answer("1"); // the server's storeroom does not hold 1000
		assertEquals("ISSUE_DETAILS", page().getId());
		type("issueqty", "5");
		press("issuesave");
		assertEquals("RESERVEDLIST", page().getId());
		// Issuing 5 of the 40 reserved leaves 35 locally, before any sync.
		assertEquals("35.00", DeviceFixture.local("RESERVATIONS", "ITEMNUM", "BOLT-10").getValue("RESERVEDQTY"));
		MobileMboDataBean reserved = ((TableControl) page().findChild("reservedtable")).getDataBean();
		// Row 1 of the reserved list must be SEAL-20, the reservation quick issue acts on.
		reserved.setCurrentPosition(1);
		assertEquals("SEAL-20", reserved.getValue("ITEMNUM"));
		press("quickissue");
		answer("1"); // issue the whole reservation?
		// Quick issue took the whole reservation, leaving nothing reserved.
		assertEquals("0.00", DeviceFixture.local("RESERVATIONS", "ITEMNUM", "SEAL-20").getValue("RESERVEDQTY"));
		app.sync();
		// After the sync the host's usage transactions show both issues, each against its work
		// order: 2 SEAL-20 for WO-1002 and 5 BOLT-10 for WO-1001.
		assertEquals(2, server("MATUSETRANS", "ITEMNUM", "SEAL-20", "REFWO", "WO-1002").getMbo(0).getDouble("QUANTITY"), 0);
		assertEquals(5, server("MATUSETRANS", "ITEMNUM", "BOLT-10", "REFWO", "WO-1001").getMbo(0).getDouble("QUANTITY"), 0);
	}

	@Test
	public void countAssignedAndNew() throws Exception
	{
		press("tocount");
		clickRow("assignedtable", "ITEMNUM", "SEAL-20");
		assertEquals("COUNT_DETAILS", page().getId());
		// A negative count is refused on commit, and the page stays.
		enter("countqty", "-1");
		answer("1"); // no negative count
		enter("countqty", "11");
		press("countsave");
		assertEquals("COUNTLIST", page().getId());

		press("newcount");
		assertEquals("MAINSTORE", shown("newcountstore")); // the user's storeroom
		// Entering the item fills the bin, site and lot rules from its balance; a count already
		// exists for that bin, hence the box.
		enter("newcountitem", "BOLT-10");
		answer("1"); // a count of the item in that bin exists
		assertEquals("A1", shown("newcountbin")); // from the item's balance
		assertEquals("CENTRAL", shown("newcountsite"));
		TextboxControl lot = (TextboxControl) page().findChild("newcountlot");
		assertTrue(lot.isReadOnly() && !lot.isRequired()); // BOLT-10 has no lots
		// GREASE-5 has a lot, so the lot is filled and turns editable and required.
		enter("newcountitem", "GREASE-5");
		answer("1"); // a count of the item in that bin exists
		assertEquals("G-01", shown("newcountlot"));
		assertTrue(!lot.isReadOnly() && lot.isRequired());
		app.sync();
		// The count of 11 reached the host as SEAL-20's physical count in bin A2.
		assertEquals(11, server("INVBALANCES", "ITEMNUM", "SEAL-20", "BINNUM", "A2").getMbo(0).getDouble("PHYSCNT"), 0);
	}

	@Test
	public void receivePOLinesOneRotatingWithServerNumbers() throws Exception
	{
		// Read before the receipt, so the later check adds to it rather than assuming a seed
		// quantity.
		double bolts = server("INVBALANCES", "ITEMNUM", "BOLT-10", "BINNUM", "A1").getMbo(0).getDouble("CURBAL");
		press("toreceipts");
		clickRow("potable", "PONUM", "PO-1001");
		assertEquals("polines", page().getId());
		clickRow("polinetable", "ITEMNUM", "BOLT-10");
		assertEquals("receipts_details", page().getId());
		assertEquals("10.00", shown("rcptqty")); // all due, in boxes of 50
		assertEquals("0.40", ((TextboxControl) page().findChild("rcptitem")).getDataBean().getValue("UNITCOST"));
		enter("rcptqty", "-1");
		answer("1"); // no negative quantity
		enter("rcptqty", "3");
		// A zero conversion is refused on commit.
		enter("rcptconv", "0");
		answer("1"); // the conversion must be greater than 0
		enter("rcptconv", "50"); // 150 each
		enter("rcptbin", "A1");
		press("rcptsave");
		assertEquals("polines", page().getId());
		// 10 due less the 3 received leaves 7 on row 0, the BOLT-10 line.
		assertEquals("7.00", ((TableControl) page().findChild("polinetable")).getDataBean().getValue(0, "QTYDUE"));

		clickRow("polinetable", "ITEMNUM", "MOTOR-5");
		// MOTOR-5 is rotating, so its receipt waits for its assets.
		assertEquals("WASSET", shown("rcptstatus"));
		press("rcptassets");
		assertEquals("rotatingitem", page().getId());
		MobileMboDataBean assets = ((TableControl) page().findChild("assettable")).getDataBean();
		assertEquals(2, assets.count());
		press("assetsave");
		answer("1"); // every row needs its asset
		// Auto numbering gives consecutive numbers: if the first is 100, the second is 101.
		press("assetautonum");
		String first = assets.getValue(0, "ASSETNUM");
		assertEquals(Long.parseLong(first) + 1, Long.parseLong(assets.getValue(1, "ASSETNUM")));
		press("assetsave");
		assertEquals("polines", page().getId());

		app.sync();
		assertEquals(3, server("POLINE", "PONUM", "PO-1001", "POLINENUM", "1").getMbo(0).getDouble("RECEIVEDQTY"), 0);
		// 3 boxes at a conversion of 50 add 150 to the bin's balance.
		assertEquals(bolts + 150, server("INVBALANCES", "ITEMNUM", "BOLT-10", "BINNUM", "A1").getMbo(0).getDouble("CURBAL"), 0);
		// The auto-numbered assets were created on the host in the receiving storeroom, with the
		// line's item.
		assertEquals("MAINSTORE", server("ASSET", "ASSETNUM", first).getMbo(0).getString("LOCATION"));
		assertEquals("MOTOR-5", server("ASSET", "ASSETNUM", "" + (Long.parseLong(first) + 1)).getMbo(0).getString("ITEMNUM"));
		// No transaction queued from the device failed on the host.
		assertEquals(0, server("MOBILEDATATXNQ", "ISERROR", "1").count());
	}

	@Test
	public void lineAddedOnTheHostToAHeldPOComesWithTheSync() throws Exception
	{
		// Added after login, so only the sync can bring it to the device; it is expected as the
		// last of the PO's lines.
		HostFixture.add("POLINE", "PONUM", "PO-1001", "POLINENUM", "5", "SITEID", "CENTRAL", "ITEMNUM", "NUT-30", "ORDERQTY", "5");
		app.sync();
		press("toreceipts");
		clickRow("potable", "PONUM", "PO-1001");
		MobileMboDataBean lines = ((TableControl) page().findChild("polinetable")).getDataBean();
		assertEquals("NUT-30", lines.getValue(lines.count() - 1, "ITEMNUM"));
	}

	@Test
	public void maxVarsAndDomainValuesOfTheLocalData() throws Exception
	{
		// A local SITE record is enough to resolve maxvars and domain values on the device.
		MobileMboDataBean site = DeviceFixture.local("SITE", "SITEID", "CENTRAL");
		assertEquals("AVGCOST", app.getMaxVar(site, "DEFISSUECOST")); // an organization's
		// An unset maxvar reads as the empty string, not null.
		assertEquals("", app.getMaxVar(site, "GLREQUIREDFORTRANS"));
		assertEquals("TOOL", app.getInternalValue(site, "ITEMTYPE", "KIT")); // no synonyms of the site: the system's
		assertEquals("TOOL", app.getExternalValue(site, "ITEMTYPE", "TOOL")); // the default synonym
	}

	@Test
	public void scanAndFreeFormIssue() throws Exception
	{
		press("toissue");
		// A scan on the issue list that matches one reservation goes straight to its details.
		page().handleEvent("barcoderead", null, "BOLT-10");
		assertEquals("ISSUE_DETAILS", page().getId()); // its only reservation
		press("issuecancel"); // the scan put the page in place of the list
		// toissue is pressed again to get back to the list.
		press("toissue");
		press("newissue");
		assertEquals("MAINSTORE", shown("newissuestore"));
		// A new free-form issue starts at quantity 1 in the user's storeroom.
		assertEquals("1.00", shown("newissueqty"));
		enter("newissueitem", "SEAL-20");
		assertEquals("A2", shown("newissuebin")); // from the item's balance
		press("newissuesave"); // no work order, asset, location or GL account is asked while GLREQUIREDFORTRANS is not set
		assertEquals("RESERVEDLIST", page().getId());
		app.sync();
		// The bin filled from the balance reached the host with the issue.
		assertEquals("A2", server("MATUSETRANS", "ITEMNUM", "SEAL-20", "STORELOC", "MAINSTORE").getMbo(0).getString("BINNUM"));
	}

	@Test
	public void scanAPOThenItsLine() throws Exception
	{
		press("toreceipts");
		// A PO number scanned on the PO list opens its lines; an item scanned there opens its
		// line's receipt page.
		page().handleEvent("barcoderead", null, "PO-1001");
		assertEquals("polines", page().getId());
		page().handleEvent("barcoderead", null, "BOLT-10");
		assertEquals("receipts_details", page().getId());
	}

	@Test
	public void otherHandlersAndTheAppsEvents() throws Exception
	{
		// After boot these handler ids resolve to the inventory classes.
		UIHandlerManager handlers = UIHandlerManager.getInstance();
		assertTrue(handlers.getHandler("returnhandler") instanceof MobileInvReturnDetailsEventHandler);
		assertTrue(handlers.getHandler("transferhandler") instanceof MobileInvTransferDetailsEventHandler);
		assertTrue(handlers.getHandler("directdownloadeventhandler") instanceof InvDirectDownloadEventHandler);
		assertTrue(handlers.getHandler("custominvhandler") instanceof CustomINVHandler);
		assertTrue(app.getAppEventHandler() instanceof MobileInvAppEventHandler);
		press("tocount");
		press("newcount");
		// A listpage event from the new count page goes back to the count list.
		page().handleEvent("listpage", null, null); // the count pages' list
		assertEquals("COUNTLIST", page().getId());
		press("counthome");
		assertEquals("STARTCENTER", page().getId());
	}

	/** Work waits on the Review tabs (preference REVIEWWORK). */
	private void reviewWork() throws Exception
	{
		// Reading a preference first creates MOBILE's USERPREFS record, which is then switched on
		// and saved.
		app.getBooleanPreference("REVIEWWORK");
		MobileMboDataBean prefs = DeviceFixture.local("USERPREFS", "USERID", "MOBILE");
		prefs.setValue("REVIEWWORK", "1");
		prefs.getDataBeanManager().save();
	}

	@Test
	public void receiptAsksALotOnlyOfALotItemAndIsNotCommittedWithoutIt() throws Exception
	{
		press("toreceipts");
		clickRow("potable", "PONUM", "PO-1002");
		clickRow("polinetable", "ITEMNUM", "SEAL-20");
		TextboxControl lot = (TextboxControl) page().findChild("rcptlot");
		// SEAL-20 has no lots, so the lot is read-only and optional.
		assertTrue(lot.isReadOnly() && !lot.isRequired());
		press("rcptcancel");
		clickRow("polinetable", "ITEMNUM", "GREASE-5");
		lot = (TextboxControl) page().findChild("rcptlot");
		assertTrue(!lot.isReadOnly() && lot.isRequired());
		enter("rcptbin", "A3");
		press("rcptsave");
		answer("1"); // the lot is required, also when the receipt is committed at once
		assertEquals("receipts_details", page().getId());
		enter("rcptlot", "G-02");
		press("rcptsave");
		assertEquals("polines", page().getId());
		app.sync();
		// The lot entered before the second save reached the host as the receipt's TOLOT.
		assertEquals("G-02", server("MATRECTRANS", "PONUM", "PO-1002", "ITEMNUM", "GREASE-5").getMbo(0).getString("TOLOT"));
	}

	/** With REVIEWWORK on, receives 3 SEAL-20 of the PO: they wait for inspection. */
	private void receiveSealsToInspect(String po) throws Exception
	{
		reviewWork();
		press("toreceipts");
		clickRow("potable", "PONUM", po);
		clickRow("polinetable", "ITEMNUM", "SEAL-20");
		enter("rcptqty", "3");
		// Ends on the PO's lines page, where callers continue.
		press("rcptsave");
	}

	@Test
	public void scanOnThePendingTabComesBackToTheReceiptsPO() throws Exception
	{
		receiveSealsToInspect("PO-1002");
		// The gototab event is sent down the page's controls to switch to the Pending tab.
		page().sendEventDown(new UIEvent(this, "gototab", null, "receiptsnew"));
		// A scan there opens the matching pending receipt's details.
		page().handleEvent("barcoderead", null, "SEAL-20");
		assertEquals("contreceipts_details", page().getId());
		press("contrcptinspect");
		enter("crinspaccepted", "3");
		press("crinspsave");
		assertEquals("polines", page().getId());
		// After the inspection is saved, the lines shown are those of the receipt's PO again.
		assertEquals("PO-1002", ((TableControl) page().findChild("polinetable")).getDataBean().getValue(0, "PONUM"));
	}

	@Test
	public void inspectionAcceptsAndRejectsWhatWasReceived() throws Exception
	{
		press("toreceipts");
		clickRow("potable", "PONUM", "PO-1001");
		clickRow("polinetable", "ITEMNUM", "SEAL-20");
		assertEquals("WINSP", shown("rcptstatus"));
		enter("rcptqty", "3");
		press("rcptinspect");
		assertEquals("inspect_lines", page().getId());
		enter("inspaccepted", "2");
		press("inspsave");
		answer("1"); // accepted and rejected must add up to the 3 received
		assertEquals("inspect_lines", page().getId());
		// Cancel leaves the inspection unsaved and returns to the receipt, from which it can be
		// reopened.
		press("inspcancel");
		assertEquals("receipts_details", page().getId());
		press("rcptinspect");
		enter("inspaccepted", "2");
		// 2 accepted plus 1 rejected match the 3 received, so this save goes through.
		enter("inspreject", "1");
		press("inspsave");
		assertEquals("polines", page().getId());
	}

	/** Opens the Receive page of the line of a new PO of one item to inspect (the other tests' POs closed, so the list shows it). */
	private void receiveToInspect(String po, String item, String rotating) throws Exception
	{
		// Closes every approved host PO whose number starts PO-23, so each of these tests sees
		// only its own new PO.
		MboSetRemote held = server("PO", "STATUS", "APPR");
		for (int i = 0; held.getMbo(i) != null; i++)
			if (held.getMbo(i).getString("PONUM").startsWith("PO-23"))
				held.getMbo(i).setValue("STATUS", "CLOSE");
		held.save();
		HostFixture.add("PO", "PONUM", po, "SITEID", "CENTRAL", "ORGID", "MAIN", "STATUS", "APPR", "INTERNAL", "0");
		HostFixture.add("POLINE", "PONUM", po, "POLINENUM", "1", "SITEID", "CENTRAL", "ITEMNUM", item, "ITEMSETID", "SET1", "ORDERQTY", "1",
				"RECEIVEDQTY", "0", "ORDERUNIT", "EACH", "ISSUEUNIT", "EACH", "STORELOC", "MAINSTORE", "CONVERSION", "1", "TOSITEID", "CENTRAL",
				"INSPECTIONREQUIRED", "1", "ROTATING", rotating);
		// The new PO and its line reach the device only through this sync.
		app.sync();
		press("toreceipts");
		clickRow("potable", "PONUM", po);
		clickRow("polinetable", "ITEMNUM", item);
	}

	/** Receives (committed at once) the line of a new PO of the item to inspect and syncs: the host's receipt waits on Pending. */
	private MobileMboDataBean receivedToInspect(String po, String item, String rotating) throws Exception
	{
		receiveToInspect(po, item, rotating);
		enter("rcptbin", "A2");
		// The receipt is committed at once; the next sync sends it and brings back the host's
		// receipt waiting for inspection.
		press("rcptsave");
		app.sync();
		// Leaving to the PO list and opening the PO again makes its Pending tab show the synced
		// receipt.
		press("polinesback");
		clickRow("potable", "PONUM", po);
		page().sendEventDown(new UIEvent(this, "gototab", null, "receiptsnew"));
		return ((TableControl) page().findChild("crtable")).getDataBean();
	}

	/** Numbers the receipt's asset automatically and receives it; its number. */
	private String assetNumberedAndReceived() throws Exception
	{
		press("assetautonum");
		// Only row 0 is read, since each of these PO lines orders 1.
		String asset = ((TableControl) page().findChild("assettable")).getDataBean().getValue(0, "ASSETNUM");
		press("assetsave");
		return asset;
	}

	@Test
	public void hostReceiptOfAHeldPOWaitsOnPendingAndIsNoLongerDue() throws Exception
	{
		MobileMboDataBean pending = receivedToInspect("PO-2301", "SEAL-20", "0");
		assertEquals(1, pending.count());
		// The pending row is the host's own receipt, with the same MATRECTRANSID.
		assertEquals(server("MATRECTRANS", "PONUM", "PO-2301").getMbo(0).getString("MATRECTRANSID"), pending.getValue(0, "MATRECTRANSID"));
		page().sendEventDown(new UIEvent(this, "gototab", null, "receiptsmaintab1"));
		// Fully received, so nothing is due on the main tab.
		assertEquals("0.00", ((TableControl) page().findChild("polinetable")).getDataBean().getValue(0, "QTYDUE"));
	}

	@Test
	public void pendingReceiptInspectedIsCommittedAtOnceAsThatReceipt() throws Exception
	{
		receivedToInspect("PO-2302", "SEAL-20", "0");
		// Read after the first sync, so it already holds whatever that receipt did.
		double seals = server("INVBALANCES", "ITEMNUM", "SEAL-20", "BINNUM", "A2").getMbo(0).getDouble("CURBAL");
		clickRow("crtable", "ITEMNUM", "SEAL-20");
		enter("crinspaccepted", "0");
		enter("crinspreject", "1");
		press("crinspsave");
		app.sync();
		MboSetRemote receipts = server("MATRECTRANS", "PONUM", "PO-2302");
		// The inspection completes the same receipt rather than adding one, and with all of it
		// rejected the balance is unchanged.
		assertEquals(1, receipts.count());
		assertEquals("COMP", receipts.getMbo(0).getString("STATUS"));
		assertEquals(1, receipts.getMbo(0).getDouble("REJECTQTY"), 0);
		assertEquals(seals, server("INVBALANCES", "ITEMNUM", "SEAL-20", "BINNUM", "A2").getMbo(0).getDouble("CURBAL"), 0);
	}

	@Test
	public void pendingRotatingReceiptGetsItsAssetsInTheStoreroom() throws Exception
	{
		receivedToInspect("PO-2303", "MOTOR-5", "1");
		clickRow("crtable", "ITEMNUM", "MOTOR-5");
		// The assets are asked for from the pending receipt itself.
		press("crinspassets");
		String asset = assetNumberedAndReceived();
		app.sync();
		assertEquals("MAINSTORE", server("ASSET", "ASSETNUM", asset).getMbo(0).getString("LOCATION"));
		MboSetRemote receipts = server("MATRECTRANS", "PONUM", "PO-2303");
		assertEquals(1, receipts.count());
		assertEquals("COMP", receipts.getMbo(0).getString("STATUS"));
	}

	@Test
	public void reviewedPendingRotatingReceiptIsCommittedOnceFromTheReviewTab() throws Exception
	{
		receivedToInspect("PO-2304", "MOTOR-5", "1");
		// Review is switched on after the receipt reached Pending, so the asset save is held for
		// review.
		reviewWork();
		clickRow("crtable", "ITEMNUM", "MOTOR-5");
		press("crinspassets");
		String asset = assetNumberedAndReceived();
		// Once the assets are saved, the pending list is empty.
		assertEquals(0, ((TableControl) page().findChild("crtable")).getDataBean().count());
		press("polinesback");
		page().sendEventDown(new UIEvent(this, "gototab", null, "PO_RECEIPTS_REVIEWLIST"));
		assertEquals(1, ((TableControl) page().findChild("porevtable")).getDataBean().count()); // not the copy hidden from review
		press("porevdoneall");
		answer("1");
		app.sync();
		assertEquals("MAINSTORE", server("ASSET", "ASSETNUM", asset).getMbo(0).getString("LOCATION"));
		// Committing all from review sends the receipt once: the host still has a single
		// MATRECTRANS for the PO.
		assertEquals(1, server("MATRECTRANS", "PONUM", "PO-2304").count());
	}

	@Test
	public void rotatingReceiptInspectedBeforeItIsSentGetsItsAssets() throws Exception
	{
		receiveToInspect("PO-2305", "MOTOR-5", "1");
		// Inspection and assets are both done before the receipt is ever sent.
		press("rcptinspect");
		press("inspassets");
		String asset = assetNumberedAndReceived();
		app.sync();
		assertEquals("MAINSTORE", server("ASSET", "ASSETNUM", asset).getMbo(0).getString("LOCATION"));
		assertEquals("COMP", server("MATRECTRANS", "PONUM", "PO-2305").getMbo(0).getString("STATUS"));
	}

	@Test
	public void rejectedQuantityStaysOutOfStock() throws Exception
	{
		double seals = server("INVBALANCES", "ITEMNUM", "SEAL-20", "BINNUM", "A2").getMbo(0).getDouble("CURBAL");
		press("toreceipts");
		clickRow("potable", "PONUM", "PO-1002");
		clickRow("polinetable", "ITEMNUM", "SEAL-20");
		enter("rcptqty", "2");
		enter("rcptbin", "A2");
		press("rcptinspect");
		enter("inspaccepted", "1");
		enter("inspreject", "1");
		press("inspsave");
		app.sync();
		// 1 of the 2 received was rejected, so only 1 is added to A2.
		assertEquals(seals + 1, server("INVBALANCES", "ITEMNUM", "SEAL-20", "BINNUM", "A2").getMbo(0).getDouble("CURBAL"), 0);
	}

	@Test
	public void clearedQuantityIsRefusedAndNothingCommitted() throws Exception
	{
		press("toreceipts");
		clickRow("potable", "PONUM", "PO-1001");
		clickRow("polinetable", "ITEMNUM", "BOLT-10");
		// Clearing the quantity is refused on commit, and saving with it empty is refused again.
		enter("rcptqty", "");
		answer("1"); // Quantity is required.
		press("rcptsave");
		answer("1");
		assertEquals("receipts_details", page().getId());
		// No local receipt is marked done.
		assertEquals(0, DeviceFixture.local("MATRECTRANS", "_DONE", "1").count());
	}

	@Test
	public void pendingAndReviewedReceiptsOpen() throws Exception
	{
		receiveSealsToInspect("PO-1001");
		clickRow("polinetable", "ITEMNUM", "MOTOR-5");
		press("rcptsave"); // waits for its assets
		page().sendEventDown(new UIEvent(this, "gototab", null, "receiptsnew"));
		clickRow("crtable", "ITEMNUM", "SEAL-20");
		// A pending receipt to inspect opens the inspection page, while the rotating one opens its
		// review page.
		assertEquals("inspect_lines_CR", page().getId());
		enter("crinspaccepted", "3");
		press("crinspsave");
		assertEquals("polines", page().getId());
		clickRow("crtable", "ITEMNUM", "MOTOR-5");
		assertEquals("crreviewcr", page().getId());
		press("crrevassets"); // the receipt's assets
		press("assetautonum");
		press("assetsave");
		assertEquals("polines", page().getId());
		press("polinesback");
		page().sendEventDown(new UIEvent(this, "gototab", null, "PO_RECEIPTS_REVIEWLIST"));
		clickRow("porevtable", "ITEMNUM", "SEAL-20");
		assertEquals("inspect_lines_review", page().getId());
		// The review page shows the 3 accepted earlier.
		assertEquals("3.00", shown("revinspaccepted"));
		press("revinspsave");
		assertEquals("PORECEIPTS", page().getId());
		clickRow("porevtable", "ITEMNUM", "MOTOR-5");
		assertEquals("rotatingitmreview", page().getId());
		assertEquals(2, ((TableControl) page().findChild("revassettable")).getDataBean().count());
	}

	@Test
	public void scanFilterEndsAtTheStartCenter() throws Exception
	{
		press("toissue");
		// The scan filters the reserved list to SEAL-20, and it stays filtered after the issue.
		page().handleEvent("barcoderead", null, "SEAL-20");
		enter("issueqty", "1");
		press("issuesave");
		assertEquals(1, ((TableControl) page().findChild("reservedtable")).getDataBean().count()); // SEAL-20's
		press("issuehome");
		// Leaving through the start center clears the filter, so both reservations show again.
		press("toissue");
		assertEquals(2, ((TableControl) page().findChild("reservedtable")).getDataBean().count());
	}

	@Test
	public void emptiedReviewTabGivesWay() throws Exception
	{
		MboRemote added = HostFixture.add("INVRESERVE", "INVRESERVEID", "1000", "ITEMNUM", "GREASE-5", "ITEMSETID", "SET1", "LOCATION", "MAINSTORE",
				"STORELOCSITEID", "CENTRAL", "SITEID", "CENTRAL", "RESERVEDQTY", "1"); // its id holds the 1 of BOLT-10's
		app.sync();
		added.setValue("RESERVEDQTY", 0); // issued on the host: the other tests do not list it
		added.getThisMboSet().save();
		// Review is on, so the issue below waits on the review tab.
		reviewWork();
		press("toissue");
		clickRow("reservedtable", "ITEMNUM", "BOLT-10");
		press("issuesave");
		page().sendEventDown(new UIEvent(this, "gototab", null, "reviewIssueTab"));
		TabGroupControl tabs = (TabGroupControl) page().findChild("issueTabs");
		assertEquals("reviewIssueTab", tabs.getCurrentTab().getId());
		// Undoing the only reviewed issue empties the review list, and the tab group falls back to
		// reservedTab.
		press("undoissue"); // the review list is empty
		assertEquals("40.00", DeviceFixture.local("RESERVATIONS", "ITEMNUM", "BOLT-10").getValue("RESERVEDQTY")); // given back
		assertEquals("reservedTab", tabs.getCurrentTab().getId());
	}
}
