/*
 * Runs the work order app's jobs end to end. Each test gets a new folder and listener and a
 * booted, initialised WOApp logged in as MOBILE. It drives pages by control id through small
 * helpers: click, raise, set, answer, open and select, where open and select always begin from the
 * work list on the startup screen. It checks local beans, drawn components and, after commit and
 * sync, host records. Commit all finishes outside the test thread, so tests poll the local table
 * at most 100 times, 50 ms apart (5 s), until the record leaves. Host records added by one test
 * can remain for later ones, so some assertions allow extra rows and some tests delete what they
 * add.
 */
package com.branovia.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.service.HostFixture;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.ButtonControl;
import com.branovia.mobile.ui.res.pp.controls.ControlsTest;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TabControl;
import com.branovia.mobile.ui.res.pp.controls.TabGroupControl;
import com.branovia.mobile.ui.res.pp.controls.TableControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;
import com.branovia.mobile.ui.res.pp.controls.utils.StyleManager;
import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zaval.lw.LwToolkit;
import org.zaval.lw.LwWinLayer;

import psdi.mbo.MboRemote;

/** The work order app's jobs, WOApp logged in to the host stand-in's listener. */
public class WOAppTest
{
	/**
	 * Each test's device files live here and are deleted after it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer http;
	private WOApp app;

	/**
	 * The order is fixed: the listener first, because boot needs it; then init; then login, which
	 * downloads the user's records.
	 */
	@Before
	public void logIn() throws Exception
	{
		http = DeviceFixture.listen(folder.getRoot());
		app = new WOApp();
		DeviceFixture.boot(app, http);
		app.init();
		app.login("MOBILE", "secret");
	}

	@After
	public void close() throws Exception
	{
		// This happens before DeviceFixture.close, while the app and listener can still reach the
		// host bean.
		HostFixture.bean("MOBILEWO", "0").removeAdHocQueryList(); // the user's, so on each of its devices
		DeviceFixture.close(app, http);
	}

	/**
	 * Throws ClassCastException if the current screen is not a PageControl.
	 */
	private PageControl page()
	{
		return (PageControl) app.getCurrentScreen();
	}

	/** Clicks the control of the current page (a button, or a state button in its state). */
	private void click(String id) throws Exception
	{
		((org.zaval.lw.event.LwActionListener) page().findChild(id)).actionPerformed(null, null);
	}

	/** Raises the event as the control of the current page would. */
	private boolean raise(String id, String event, Object value) throws Exception
	{
		// Returns whatever performEvent returns. The event's source is the page's control with
		// that id, and the given value is the event's value.
		return app.getAppEventHandler().performEvent(new UIEvent(page().findChild(id), event, null, value));
	}

	private LwWinLayer popups()
	{
		// Message boxes sit on this window layer, so its child count is the number of boxes shown.
		return (LwWinLayer) LwToolkit.getDesktop(app.getFrame().getRoot()).getLayer(LwWinLayer.ID);
	}

	/** Enters the value in the current record of the page, as its inputs show it. */
	private void set(String attribute, String value) throws Exception
	{
		// Without the refresh the page's inputs would keep showing the old value, and later clicks
		// would read them.
		page().getDataBean().setValue(attribute, value);
		page().refresh(null);
	}

	private static String values(MobileMboDataBean bean, String attribute) throws Exception
	{
		// The array is sized once from count, so rows added while it is filled are not included.
		String[] values = new String[bean.count()];
		for (int i = 0; i < values.length; i++)
			values[i] = bean.getValue(i, attribute);
		// The result has the form "[a, b]"; an empty bean gives "[]". Because of the leading
		// bracket a present value is never at index 0, so indexOf(...) > 0 means present. For
		// example, "[101]".indexOf("101") is 1.
		return java.util.Arrays.toString(values);
	}

	/** Answers the message box shown (its buttons: "1" OK or yes, "0" no, "2" cancel). */
	private void answer(String button) throws Exception
	{
		// ControlsTest.link finds the link with that id among the message box's components.
		com.branovia.mobile.ui.res.pp.controls.ControlsTest.link(popups(), button).click();
	}

	/** Opens the work list row of the record. */
	private void open(String recordId) throws Exception
	{
		// Only works if select found the record; otherwise "open" acts on whichever row was
		// current.
		select(recordId);
		click("open");
	}

	/** Makes the work list row of the record current. */
	private void select(String recordId) throws Exception
	{
		// The startup screen is shown first, so page() is the work list wherever the test was
		// before.
		app.showScreen(app.getStartupScreenId());
		MobileMboDataBean list = page().getDataBean();
		for (int i = 0; i < list.count(); i++)
		{
			// The loop does not stop at a match, so the last matching row becomes current. With no
			// match the current position is left as it was.
			if (list.getValue(i, "RECORDID").equals(recordId))
			{
				list.setCurrentPosition(i);
			}
		}
	}

	@Test
	public void workListNewWorkOrderAndCommit() throws Exception
	{
		app.showScreen(app.getStartupScreenId());
		// At least the four seeded records. Other tests can add more.
		assertTrue(page().getDataBean().count() >= 4);
		click("newwo");
		assertEquals("womain", page().getId());
		MobileMboDataBean wo = page().getDataBean();
		// A new work order defaults to WAPPR and to the logged-in user as its reporter.
		assertEquals("WAPPR", wo.getValue("STATUS"));
		assertEquals("MOBILE", wo.getValue("REPORTEDBY"));
		set("DESCRIPTION", "From the W2 test");
		set("SITEID", "CENTRAL");
		click("wosave");
		click("woback");
		app.showScreen(app.getStartupScreenId());
		assertEquals("STARTCENTER", page().getId());
		click("commitall");
		// "1" confirms commit all.
		answer("1");
		// Waits until the committed record has left the local table, for at most 5 s.
		for (int i = 0; i < 100 && DeviceFixture.local("WORKORDER", "DESCRIPTION", "From the W2 test").count() > 0; i++)
			Thread.sleep(50);
		click("sync");
		MboRemote made = HostFixture.find("WORKORDER", "DESCRIPTION", "From the W2 test").getMbo(0);
		assertEquals("WAPPR", made.getString("STATUS"));
		// The server assigns its own number above 1000 in place of the device's number.
		assertTrue(Integer.parseInt(made.getString("WONUM")) > 1000);
		// The work list shown after the sync already lists the server's number.
		assertTrue(values(page().getDataBean(), "RECORDID").indexOf(made.getString("WONUM")) > 0); // the list shown
	}

	@Test
	public void statusChangeAllowedOnlyToLaterStatusesCommittedFromTheWorkList() throws Exception
	{
		// A completed work order. The device gets it only at the sync below.
		HostFixture.add("WORKORDER", "WONUM", "W7-1", "SITEID", "CENTRAL", "ORGID", "MAIN", "WOCLASS", "WORKORDER", "STATUS", "COMP");
		app.sync();
		open("102");
		assertEquals("WAPPR", page().getDataBean().getValue("STATUS"));
		click("gostatus");
		MobileMboDataBean statuses = new MobileMboDataBeanManager("WOSTATUS").getDataBean();
		// The handler fills the given WOSTATUS bean with the statuses reachable from WAPPR. WAPPR
		// itself is not among them.
		raise("csnew", "filterstatusvalues", statuses);
		assertEquals("[APPR, INPRG, COMP, CLOSE, CAN, WMATL]", values(statuses, "VALUE"));
		set("NEWSTATUS", "APPR");
		click("csok");
		assertEquals("womain", page().getId());
		select("102");
		// commit on the work list sends just the current row's record at the next sync.
		click("commit");
		app.sync();
		assertEquals("APPR", HostFixture.find("WORKORDER", "WONUM", "102").getMbo(0).getString("STATUS"));
		assertEquals("APPR", DeviceFixture.local("WORKORDER", "WONUM", "102").getValue("STATUS")); // as the server applied it
		// The requested status is emptied once the server has applied it.
		assertEquals("", DeviceFixture.local("WORKORDER", "WONUM", "102").getValue("NEWSTATUS"));
	}

	@Test
	public void workListFilteredByTheTickedClasses() throws Exception
	{
		app.showScreen(app.getStartupScreenId());
		click("gofilter");
		click("goclasses");
		TableControl classes = (TableControl) page().findChild("classes");
		// Only the classes that appear in the work list are offered.
		assertEquals("[WORKORDER, SR]", values(classes.getDataBean(), "VALUE")); // the work list's classes
		InvAppTest.clickRow(classes, "VALUE", "WORKORDER");
		InvAppTest.clickRow(classes, "VALUE", "SR");
		// A second click unticks SR, so only WORKORDER stays ticked.
		InvAppTest.clickRow(classes, "VALUE", "SR"); // ticked off again
		click("classesok");
		assertEquals("wofilter", page().getId());
		click("dofilter");
		assertEquals("STARTCENTER", page().getId());
		// The regex accepts one or more WORKORDER entries and nothing else.
		assertTrue(values(page().findChild("worklist").getDataBean(), "CLASS").matches("\\[WORKORDER(, WORKORDER)*\\]")); // the list shown
		click("gofilter");
		click("clearfilter");
		// Clearing the filter brings SR rows back.
		assertTrue(values(page().findChild("worklist").getDataBean(), "CLASS").indexOf("SR") > 0);
	}

	@Test
	public void requestErrorsShownAloneOrWithTheOthers() throws Exception
	{
		MobileMboDataBean mr = new MobileMboDataBeanManager("MR").getDataBean();
		for (int i = 0; i < 2; i++)
		{
			mr.insert();
			mr.setValue("WONUM", "101");
			// The first request is marked in error (_ERR "1"); the second is not.
			mr.setValue("_ERR", i == 0 ? "1" : "0");
		}
		// Saving through the bean's manager stores both rows locally before the results page reads
		// them.
		mr.getDataBeanManager().save();
		app.showScreen(app.getStartupScreenId());
		click("gomrerrors");
		assertEquals("woresults", page().getId());
		MobileMboDataBean shown = page().findChild("mrs").getDataBean();
		// The results page opens with errors only, so one request shows.
		assertEquals(1, shown.count());
		click("mrall");
		assertEquals(2, shown.count());
		// Checks the drawn table as well as the bean: two data rows below the header.
		assertEquals(2, rowsDrawn("mrs"));
		// The choice is kept in the WpAllFlags bean: "0" means all requests, "1" means errors
		// only.
		assertEquals("0", WOApp.getWpAllFlags().getValue("SHOWMRERRORSONLY"));
		click("mrerronly");
		assertEquals(1, shown.count());
		assertEquals("1", WOApp.getWpAllFlags().getValue("SHOWMRERRORSONLY"));
	}

	@Test
	public void serviceOfATicketPickedUnderItsGroup() throws Exception
	{
		open("9001");
		click("tkservlookup");
		TableControl services = (TableControl) page().findChild("services");
		// Only services that have a group are offered.
		assertEquals("[CLEANING, PRINT]", values(services.getDataBean(), "COMMODITY")); // any with a group
		InvAppTest.clickRow(services, "COMMODITY", "PRINT");
		assertEquals("ticketmain", page().getId());
		// Picking a service also sets its group.
		assertEquals("IT", page().getDataBean().getValue("COMMODITYGROUP")); // the group of the service
		click("tkservgrplookup");
		// Going back without a pick leaves the service unchanged.
		click("servgrpback"); // left without a pick
		assertEquals("PRINT", page().getDataBean().getValue("COMMODITY"));
		click("tkservgrplookup");
		TableControl groups = (TableControl) page().findChild("servicegroups");
		assertEquals("[FACILITIES, IT]", values(groups.getDataBean(), "COMMODITY"));
		InvAppTest.clickRow(groups, "COMMODITY", "IT");
		// Picking a group, even the same one, empties the service.
		assertEquals("", page().getDataBean().getValue("COMMODITY")); // a new group clears the service
		click("tkservlookup");
		// With a group set, the service lookup offers only that group's services.
		assertEquals("[PRINT]", values(page().getDataBean(), "COMMODITY"));
	}

	@Test
	public void workOrdersPickedAreRelatedBothWays() throws Exception
	{
		open("101");
		click("gorel");
		click("relwo");
		// Ticks 102 in the pick table.
		InvAppTest.clickRow((TableControl) page().findChild("relwopick"), "WONUM", "102");
		click("relwook");
		assertEquals("worelated", page().getId());
		assertTrue(values(page().findChild("relwos").getDataBean(), "RELATEDRECWONUM").indexOf("102") > 0); // as listed
		// A reverse relation is written under 102's local record.
		assertTrue(values(DeviceFixture.local("WORKORDER", "WONUM", "102").getDataBean("WORELWOS"), "RELATEDRECWONUM").indexOf("101") > 0);
	}

	@Test
	public void assetOfASwapWorkOrderReplacedOnItsPage() throws Exception
	{
		open("103");
		click("goassets");
		// The event is raised as the multimove control would raise it, with no value.
		raise("multimove", "moveSwapAsset", null);
		assertEquals("woswapasset_details", page().getId());
		set("REPLACEASSETNUM", "PUMP200");
		click("swapok");
		select("103");
		click("commit");
		app.sync();
		// The replacement lands on the host's multi-asset row keyed by the work order's number.
		assertEquals("PUMP200", HostFixture.find("MULTIASSETLOCCI", "RECORDKEY", "103").getMbo(0).getString("REPLACEASSETNUM"));
	}

	@Test
	public void workListFilteredThroughTheMultiAssetRows() throws Exception
	{
		app.showScreen(app.getStartupScreenId());
		MobileMboDataBean list = page().getDataBean();
		assertTrue(values(list, "RECORDID").indexOf("9001") > 0); // work orders and tickets
		// Filtering on ASSETNUM reaches through the multi-asset rows, not just the work order's
		// own asset.
		list.getQBE().setQBE("ASSETNUM", "PUMP100");
		list.setFiltered(true);
		click("refresh");
		// Matches 101 anywhere in the list, whether first, middle or last.
		assertTrue(values(list, "RECORDID").matches("\\[(.*, )?101(, .*)?\\]")); // also follow-ups of 101 made by other tests
		assertTrue(values(list, "RECORDID").indexOf("102") < 0);
		// A null value removes ASSETNUM from the query, so only STATUS applies.
		list.getQBE().setQBE("ASSETNUM", null);
		list.getQBE().setQBE("STATUS", "WAPPR");
		click("refresh");
		assertTrue(values(list, "RECORDID").indexOf("102") > 0); // not among the records of PUMP100
		// Resets the query and clears filtering so the full list returns.
		list.getQBE().reset();
		list.setFiltered(false);
		click("refresh");
		assertTrue(list.count() >= 4);
	}

	@Test
	public void followUpWorkOrderCopiesTheRecordAndRelatesBoth() throws Exception
	{
		open("101");
		MobileMboDataBean source = page().getDataBean();
		// _ID is the local record id, which links dependent rows through _PARENTID.
		String sourceId = source.getValue("_ID");
		click("fuwo");
		MobileMboDataBean followUp = page().getDataBean();
		assertEquals("womain", page().getId());
		// Not yet sent, so it holds a device-side number starting with "-".
		assertTrue(followUp.getValue("WONUM").startsWith("-"));
		assertEquals("101", followUp.getValue("ORIGRECORDID"));
		assertEquals("PUMP100", followUp.getValue("ASSETNUM"));
		// The asset is copied to the record and to its primary multi-asset row.
		assertEquals("PUMP100", followUp.getDataBean("WOMULTIASSETLOCCI").getValue("ASSETNUM"));
		assertEquals(1, followUp.getDataBean("WORKLOG").count());
		// The copied work log is re-keyed to the follow-up's own number.
		assertEquals(followUp.getValue("WONUM"), followUp.getDataBean("WORKLOG").getValue("RECORDKEY"));
		// The source gets a FOLLOWUP relation, and the follow-up gets a relation pointing back to
		// 101.
		assertEquals("FOLLOWUP", DeviceFixture.local("WORELWOS", "_PARENTID", sourceId).getValue("RELATETYPE"));
		assertEquals("101", DeviceFixture.local("WORELWOS", "_PARENTID", followUp.getValue("_ID")).getValue("RELATEDRECWONUM"));
		click("woback");
		click("commitall");
		answer("1");
		// Waits for the follow-up, found by its ORIGRECORDID, to leave the local table.
		for (int i = 0; i < 100 && DeviceFixture.local("WORKORDER", "ORIGRECORDID", "101").count() > 0; i++)
			Thread.sleep(50);
		app.sync();
		MboRemote made = HostFixture.find("WORKORDER", "ORIGRECORDID", "101").getMbo(0);
		assertEquals("PUMP100", made.getString("ASSETNUM"));
		assertEquals(1, made.getMboSet("MULTIASSETLOCCI").count());
		assertEquals(1, made.getMboSet("WORKLOG").count()); // under the server's number of the follow-up
		// The host's relation names the follow-up by the server's number, with 101 as its record.
		assertEquals("101", HostFixture.find("RELATEDRECORD", "RELATEDRECKEY", made.getString("WONUM")).getMbo(0).getString("RECORDKEY"));
	}

	/** Makes a record of the start center's button (newwo or newsr) and saves it. */
	private void make(String button, String description) throws Exception
	{
		// Both buttons live on the start center, so it is shown first.
		app.showScreen(app.getStartupScreenId());
		click(button);
		set("DESCRIPTION", description);
		set("SITEID", "CENTRAL");
		// newwo records save with wosave; every other button's records save with tksave.
		click(button.equals("newwo") ? "wosave" : "tksave");
	}

	/** Commit all on the start center, until the record is done. */
	private void commitAll(String object, String description) throws Exception
	{
		app.showScreen(app.getStartupScreenId());
		click("commitall");
		// "1" confirms. The loop then waits at most 5 s for the record to leave the local table.
		answer("1");
		for (int i = 0; i < 100 && DeviceFixture.local(object, "DESCRIPTION", description).count() > 0; i++)
			Thread.sleep(50);
	}

	@Test
	public void newTicketsAndTheirActivitiesTakeTheHostsNumbers() throws Exception
	{
		make("newsr", "W2 numbered 1");
		make("newsr", "W2 numbered 2");
		// Works on the second ticket, which is still the current page after make.
		click("tkgoact");
		click("newact");
		set("DESCRIPTION", "W4 numbered");
		click("actok");
		click("tksave");
		// Waits on the last ticket made, so the earlier ticket and the activity are done before
		// the sync.
		commitAll("TICKET", "W2 numbered 2");
		app.sync();
		MboRemote first = HostFixture.find("TICKET", "DESCRIPTION", "W2 numbered 1").getMbo(0);
		MboRemote second = HostFixture.find("TICKET", "DESCRIPTION", "W2 numbered 2").getMbo(0);
		// TICKETID is a server number above 1000, and TICKETUID is positive.
		assertTrue(Integer.parseInt(first.getString("TICKETID")) > 1000 && first.getLong("TICKETUID") > 0);
		assertTrue(second.getLong("TICKETUID") > 0); // not the device's id
		MboRemote activity = HostFixture.find("WORKORDER", "DESCRIPTION", "W4 numbered").getMbo(0);
		// The activity's parent is the second ticket's server number, on the same site.
		assertEquals(second.getString("TICKETID") + " CENTRAL", activity.getString("PARENT") + " " + activity.getString("SITEID"));
		assertTrue(Integer.parseInt(activity.getString("WONUM")) > 1000);
	}

	@Test
	public void aRecordTheHostFailsOnIsMarkedInErrorAndTheOthersAreAppliedOnce() throws Exception
	{
		// Opens a direct connection to the host's database as the system user.
		java.sql.Connection host = HostFixture.server().getDBManager().getConnection(psdi.server.MXServer.SYSTEM);
		// This check constraint makes the host fail only on tickets described "D2 refused".
		host.createStatement().execute("alter table ticket add constraint d2 check (description <> 'D2 refused')");
		make("newwo", "D2 kept");
		make("newsr", "D2 refused");
		commitAll("TICKET", "D2 refused");
		app.sync();
		MobileMboDataBean refused = DeviceFixture.local("TICKET", "DESCRIPTION", "D2 refused");
		// _ERR "1" marks the refused record on the device.
		assertEquals("1", refused.getValue("_ERR"));
		assertTrue(refused.getValue("_ERRMSG").startsWith("The server could not apply record")); // the host's text, not system#datatxnerr
		// Logging in again resends anything still pending. A count of exactly 1 shows the kept
		// work order was not applied twice.
		app.login("MOBILE", "secret");
		assertEquals(1, HostFixture.find("WORKORDER", "DESCRIPTION", "D2 kept").count());
	}

	@Test
	public void tasksAndActivities() throws Exception
	{
		open("103");
		click("gotasks");
		MobileMboDataBean tasks = page().getDataBean();
		// The work order starts with a single task, number 10.
		assertEquals("[10]", values(tasks, "TASKID"));
		click("newtask");
		assertEquals("20", tasks.getValue("TASKID")); // TASKSEED 10, TASKINTERVAL 10
		assertEquals("WAPPR", tasks.getValue("STATUS"));
		// New tasks are created with PARENTCHGSSTATUS set.
		assertEquals("1", tasks.getValue("PARENTCHGSSTATUS"));
		assertTrue(page().findChild("taskdesc").isShown()); // tasks are no work orders of their own
		set("DESCRIPTION", "W4 task");
		click("taskok");
		select("103");
		click("commit");
		app.sync();
		MboRemote task = HostFixture.find("WORKORDER", "DESCRIPTION", "W4 task").getMbo(0);
		assertEquals("103", task.getString("PARENT"));
		// The task reaches the host as a work order under 103, flagged as a task.
		assertTrue(task.getBoolean("ISTASK"));

		open("9001");
		assertEquals("ticketmain", page().getId());
		click("tkgoact");
		click("newact");
		MobileMboDataBean activity = page().getDataBean();
		// A new activity of a ticket takes the ACTIVITY class and a device-side number starting
		// with "-".
		assertEquals("ACTIVITY", activity.getValue("WOCLASS"));
		assertTrue(activity.getValue("WONUM").startsWith("-"));
		// The delete control shows for this unsent activity.
		assertTrue(page().findChild("delact").isShown());
	}

	@Test
	public void laborTimerStartsAndStopsOnlyWithALaborCode() throws Exception
	{
		// An in-progress work order in the EAST organization, used at the end of the test.
		HostFixture.add("WORKORDER", "WONUM", "W5-1", "SITEID", "EAST", "ORGID", "EAST", "WOCLASS", "WORKORDER", "STATUS", "INPRG");
		app.sync();
		open("101");
		// With no timer running, this starts one.
		click("timer");
		MobileMboDataBean labor = page().getDataBean().getDataBean("WOLABTRANS");
		// reset reloads the labor rows so the new transaction is counted.
		labor.reset();
		assertEquals(1, labor.count());
		assertEquals("MOBILE", labor.getValue("LABORCODE"));
		// The craft is filled from the labor's default.
		assertEquals("MECH", labor.getValue("CRAFT")); // the default craft of the labor
		assertEquals("ACTIVE", labor.getValue("TIMERSTATUS"));
		click("timer"); // its state now stops the timer

		assertEquals("stoptimer", page().getId());
		// Shown as a short time of day formatted from the transaction's STARTTIME.
		assertEquals(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(labor.getMobileMbo().getDateValue("STARTTIME")),
				page().getDataBean().getValue("STARTTIME")); // its time of day, not 1/1/70
		set("TIMERSTATUS", "COMPLETE");
		set("REGULARHRS", "1.5");
		click("stopok");
		click("timer"); // its state starts a timer again
		// The completed transaction stays and a second one starts, so there are two.
		assertEquals(2, page().getDataBean().getDataBean("WOLABTRANS").count());
		assertEquals("COMPLETE", DeviceFixture.local("WOLABTRANS", "REGULARHRS", "1.5").getValue("TIMERSTATUS"));

		open("W5-1"); // no labor code in its organization
		int shown = popups().count();
		click("timer");
		// The refusal adds one message box; the count is compared with the count before the click.
		assertEquals(shown + 1, popups().count());
		// No labor transaction is made.
		assertEquals(0, page().getDataBean().getDataBean("WOLABTRANS").count());
	}

	@Test
	public void actualsAndPlannedLists() throws Exception
	{
		open("101");
		click("goactuals");
		assertEquals("woactuals", page().getId());
		// gototab is sent down the page so the plan tab becomes current.
		page().sendEventDown(new UIEvent(this, "gototab", null, "plantab"));
		// PLAN is a computed column of craft and skill level.
		assertEquals("[MECH FIRSTCLASS]", values(page().findChild("planlabor").getDataBean(), "PLAN"));
		click("newlabor");
		assertEquals("laboractual", page().getId());
		assertTrue(page().findChild("ladel").isShown()); // a new actual may be deleted
		set("LABORCODE", "MOBILE");
		set("REGULARHRS", "2");
		click("laok");
		assertEquals("woactuals", page().getId());
		assertEquals("[MOBILE]", values(page().findChild("labor").getDataBean(), "LABORCODE"));

		click("newmat");
		click("maitemlookup");
		assertEquals("itemlookup", page().getId());
		assertTrue(values(page().getDataBean(), "ITEMNUM").indexOf("FILTER1") > 0); // stocked, in an active status
		// The item lookup starts with a quantity of 1.
		assertEquals("1.00", page().getDataBean().getValue("QTY"));
	}

	@Test
	public void workLogIsWrittenUnderItsRecordAndReachesTheServer() throws Exception
	{
		open("102");
		click("golog");
		click("newlog");
		MobileMboDataBean log = page().getDataBean();
		// New log entries default to CLIENTNOTE, the user and the record's number.
		assertEquals("CLIENTNOTE", log.getValue("LOGTYPE"));
		assertEquals("MOBILE", log.getValue("CREATEBY"));
		assertEquals("102", log.getValue("RECORDKEY"));
		set("DESCRIPTION", "W8 note");
		click("logok");
		select("102");
		click("commit");
		app.sync();
		assertEquals("102", HostFixture.find("WORKLOG", "DESCRIPTION", "W8 note").getMbo(0).getString("RECORDKEY"));
	}

	@Test
	public void communicationSentWithItsWorkOrder() throws Exception
	{
		open("102");
		click("gocomm");
		assertEquals("wocomm", page().getId());
		set("SENDTO", "planner@localhost");
		set("SUBJECT", "W8 mail");
		click("commsend");
		assertEquals("womain", page().getId());
		select("102");
		click("commit");
		app.sync();
		MboRemote comm = HostFixture.find("COMMLOG", "SUBJECT", "W8 mail").getMbo(0);
		assertEquals("WORKORDER", comm.getString("OWNERTABLE"));
		// OWNERID is the host's WORKORDERID for 102, not its WONUM.
		assertEquals(HostFixture.find("WORKORDER", "WONUM", "102").getMbo(0).getString("WORKORDERID"), comm.getString("OWNERID"));
		MobileMboDataBean failed = new MobileMboDataBeanManager("COMMLOG").getDataBean();
		for (int i = 0; i < 2; i++)
		{
			failed.insert();
			failed.setValue("SUBJECT", "W8 " + i);
			// The first entry has _ERR "0" and the second "1"; the results tab lists only the
			// second.
			failed.setValue("_ERR", "" + i);
		}
		failed.getDataBeanManager().save();
		app.showScreen(app.getStartupScreenId());
		click("gomrerrors");
		((TabGroupControl) page().findChild("resulttabs")).setCurrentTab((TabControl) page().findChild("woresultsComm"));
		assertEquals("[W8 1]", values(page().findChild("comms").getDataBean(), "SUBJECT")); // the failed one alone
	}

	@Test
	public void materialRequestWithTheAvailableBalancesSummedPerStoreroom() throws Exception
	{
		String[] bins = {"5", "3", "2"};
		for (int i = 0; i < bins.length; i++)
			HostFixture.add("INVBALANCES", "ITEMNUM", "W9-1", "ITEMSETID", "SET1", "LOCATION", "STORE9", "SITEID", "CENTRAL", "BINNUM", "B" + i, "CURBAL", bins[i]);
		open("101");
		click("gomr");
		assertEquals("newmr", page().getId());
		set("WONUM", "101");
		set("SITEID", "CENTRAL");
		click("mrlnew");
		// DataBeanCache returns the MRLINE bean shown on the page, so the values land on the new
		// line.
		MobileMboDataBean line = DataBeanCache.findDataBean("MRLINE");
		line.setValue("ITEM", "W9-1");
		line.setValue("ITEMSETID", "SET1");
		line.setValue("LINETYPE", "ITEM");
		line.setValue("QTY", "4");
		click("mrlstorelookup");
		assertEquals("invavailability", page().getId());
		// Balances are summed per storeroom into one row.
		assertEquals("[10.00]", values(page().getDataBean(), "QTY")); // 5 + 3 + 2
		((TableControl) page().findChild("availability")).getDataBean().setCurrentPosition(0);
		// Picks the current availability row; its storeroom is copied to the line.
		raise("availability", "selectInvAvailability", null);
		assertEquals("STORE9", line.getValue("STORELOC"));
		click("mrsend");
		app.sync();
		MboRemote mr = HostFixture.find("MR", "WONUM", "101").getMbo(0);
		assertEquals("STORE9", mr.getMboSet("MRLINE").getMbo(0).getString("STORELOC"));
	}

	@Test
	public void failureLevelsAndTheAssetOfTheWorkOrder() throws Exception
	{
		open("101");
		// Calls the handler directly; for 101 it reports 3 levels.
		assertEquals(3, new com.branovia.mobile.app.mobilewo.WOFailCodeEventHandler().getFailRepLevels(page().getDataBean()));
		click("gofail");
		assertEquals("wofailure", page().getId());
		click("fcok");
		// Opens the asset lookup for the woasset control; the lookup shows the work order's asset.
		app.showScreen("assetlookup", page().findChild("woasset"), true);
		assertEquals("[PUMP100]", values(page().getDataBean(), "ASSETNUM")); // the work order's asset
	}

	@Test
	public void multiAssetRowsAndRelatedRecords() throws Exception
	{
		open("101");
		// Creates a follow-up of 101, which the relations page lists below.
		click("fuwo");
		open("101");
		click("gorel");
		MobileMboDataBean related = page().findChild("relwos").getDataBean();
		assertEquals("FOLLOWUP", related.getValue("RELATETYPE"));
		raise("relwos", "gotorelrec", null);
		assertEquals("womain", page().getId()); // the follow-up, shown
		// The related record's page shows its own children, not 101's.
		assertEquals(0, page().findChild("wochildren").getDataBean().count()); // not those of 101
		// The cached WORKORDER bean now holds the follow-up.
		assertEquals("101", DataBeanCache.findDataBean("WORKORDER").getValue("ORIGRECORDID"));

		open("101");
		set("LOCATION", "STORE1");
		click("goassets");
		MobileMboDataBean multi = page().getDataBean();
		assertEquals("PUMP100", multi.getValue("ASSETNUM"));
		assertEquals("STORE1", multi.getValue("LOCATION")); // the primary row follows the work order
		click("multimove");
		assertEquals("womoveasset_details", page().getId());
		set("MOVETOLOC", "STORE1");
		click("moveok");
		assertEquals("STORE1", multi.getValue("MOVETOLOC"));
		click("multinew");
		// The event's value is the asset number; its location and description are filled from the
		// asset.
		raise("multiasset", "relatedassetchanged", "COMP200");
		assertEquals("BLDG1", multi.getValue("LOCATION"));
		assertEquals("Air compressor", multi.getValue("ASSET_DESCRIPTION"));
		multi.setValue("ASSETNUM", "");
		multi.setValue("LOCATION", "");
		int shown = popups().count();
		UIEvent check = new UIEvent(page(), "validaterelatedasset", null, null);
		app.getAppEventHandler().performEvent(check);
		// The event reports an error when a row has neither asset nor location.
		assertTrue(check.errorOccured()); // an asset or a location is needed
		assertEquals(shown + 1, popups().count());
	}

	@Test
	public void pastRecordsOfTheAssetAndLocationDownloadedIntoTheWorkList() throws Exception
	{
		open("101");
		click("gohist");
		assertEquals("woassetloc", page().getId());
		InvAppTest.clickRow((TableControl) page().findChild("locwos"), "WONUM", "103");
		// 103 is on the device already, so the download control is hidden.
		assertFalse(page().findChild("locwodown").isShown()); // on the device already
		click("locwook");
		assertEquals(0, DeviceFixture.local("WORKORDER", "WONUM", "100").count()); // closed, not in the work set
		InvAppTest.clickRow((TableControl) page().findChild("assetwos"), "WONUM", "100");
		click("assetwodown");
		// Confirms the download, then waits at most 5 s for its page.
		answer("1");
		for (int i = 0; i < 100 && !"womain".equals(page().getId()); i++)
			Thread.sleep(50);
		assertEquals("100", page().getDataBean().getValue("WONUM"));
		// The downloaded record's children list is empty; 105 belongs to 101.
		assertEquals("[]", values(page().findChild("wochildren").getDataBean(), "WONUM")); // not 101's child 105
		// The download also adds the record to the work list.
		assertEquals(1, DeviceFixture.local("WORKLIST", "RECORDID", "100").count());

		open("101");
		click("gohist");
		assertEquals("[9000]", values(page().findChild("assettks").getDataBean(), "TICKETID")); // closed too
		InvAppTest.clickRow((TableControl) page().findChild("assettks"), "TICKETID", "9000");
		click("assettkdown");
		answer("1");
		for (int i = 0; i < 100 && !"ticketmain".equals(page().getId()); i++)
			Thread.sleep(50);
		assertEquals("9000", page().getDataBean().getValue("TICKETID"));
		// The downloaded ticket joins the work list too.
		assertEquals(1, DeviceFixture.local("WORKLIST", "RECORDID", "9000").count());
	}

	@Test
	public void signatureAndWorkOrderTree() throws Exception
	{
		open("103");
		click("gosig");
		assertEquals("wosignature", page().getId());
		Container sign = (Container) page().findChild("sign").getComponents()[0];
		Component pad = sign.getComponent(0);
		// One press on the pad is enough for a signature.
		pad.dispatchEvent(new MouseEvent(pad, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
		((MLinkImage) ((Container) sign.getComponent(1)).getComponent(0)).click(); // OK
		MobileMboDataBean docs = page().getDataBean();
		assertEquals(1, docs.count());
		// The signature is stored as an attachment flagged ISSIGNATURE.
		assertTrue(docs.getMobileMbo().getBooleanValue("ISSIGNATURE"));
		set("DESCRIPTION", "W12 signature");
		click("sigok");
		select("103");
		click("commit");
		app.sync();
		String file = HostFixture.find("DOCLINKS", "DESCRIPTION", "W12 signature").getMbo(0).getString("URLNAME");
		// The host stores the file under a name beginning "signature" followed by digits.
		assertTrue(file.matches(".*signature[0-9]*\\.png"));
		assertEquals(200, javax.imageio.ImageIO.read(new java.io.File(file)).getWidth()); // the pad's PNG image

		open("103");
		click("gotree");
		// Replaced by the event's result just below.
		java.util.Vector top = new java.util.Vector();
		UIEvent roots = new UIEvent(page().findChild("wotreectl"), "buildwoparenttree", null, null);
		app.getAppEventHandler().performEvent(roots);
		// The handler places the top nodes in the event's value.
		top = (java.util.Vector) roots.getValue();
		com.branovia.mobile.ui.res.pp.controls.utils.TreeNodeData wo103 = null;
		for (int i = 0; i < top.size(); i++)
			if (((com.branovia.mobile.ui.res.pp.controls.utils.TreeNodeData) top.get(i)).getDisplayValue().equals("103"))
				wo103 = (com.branovia.mobile.ui.res.pp.controls.utils.TreeNodeData) top.get(i);
		// Asks for the branch of the node shown as 103; fails with a null node if no top node
		// shows 103.
		UIEvent branch = new UIEvent(page().findChild("wotreectl"), "buildwobranchtree", null, wo103);
		app.getAppEventHandler().performEvent(branch);
		java.util.Vector children = (java.util.Vector) branch.getValue();
		assertEquals(1, children.size()); // its task
		assertEquals("WOTASKS", ((com.branovia.mobile.ui.res.pp.controls.utils.TreeNodeData) children.get(0)).getType());
	}

	@Test
	public void statusRulesAndTheAppsLookups() throws Exception
	{
		HostFixture.add("WORKORDER", "WONUM", "W7-2", "SITEID", "CENTRAL", "ORGID", "MAIN", "WOCLASS", "WORKORDER", "STATUS", "CAN");
		app.sync();
		open("W7-2");
		// A cancelled work order shows no status control.
		assertFalse(page().findChild("gostatus").isShown()); // a cancelled work order keeps its status
		MobileMboDataBean wo = page().getDataBean();
		com.branovia.mobile.app.mobilewo.WOStatusHandler rules = new com.branovia.mobile.app.mobilewo.WOStatusHandler(app, wo);
		// APPR may be cancelled, but INPRG may not; nothing may go back to WAPPR.
		assertTrue(rules.canChangeStatus("APPR", "CAN"));
		assertFalse(rules.canChangeStatus("INPRG", "CAN"));
		assertFalse(rules.canChangeStatus("APPR", "WAPPR"));
		// COMP may go on to CLOSE but not back to INPRG; CAN is final.
		assertTrue(rules.canChangeStatus("COMP", "CLOSE"));
		assertFalse(rules.canChangeStatus("COMP", "INPRG"));
		assertFalse(rules.canChangeStatus("CAN", "APPR"));
		// Ticket rules, checked against the SRSTATUS domain.
		com.branovia.mobile.app.mobilewo.TKStatusHandler tk = new com.branovia.mobile.app.mobilewo.TKStatusHandler(app, wo, "SRSTATUS");
		assertTrue(tk.canChangeStatus("RESOLVED", "CLOSED"));
		assertFalse(tk.canChangeStatus("RESOLVED", "QUEUED"));
		assertFalse(tk.canChangeStatus("QUEUED", "NEW"));
		assertFalse(tk.canChangeStatus("CLOSED", "INPROG"));

		// A missing variable gives null.
		assertEquals("10", app.getMaxVar(wo, "TASKSEED"));
		assertEquals(null, app.getMaxVar(wo, "NOSUCHVAR"));
		assertEquals("ACTIVITY", app.getInternalValue(wo, "WOCLASS", "ACTIVITY"));
		// A value not in the domain gives an empty string, and a missing domain gives the default
		// passed in.
		assertEquals("", app.getInternalValue(wo, "WOCLASS", "NONE"));
		assertEquals("OTHER", app.getDefaultValue(wo, "NODOMAIN", "OTHER"));
	}

	@Test
	public void workListRowOfARunningTimerStyledAndSlaOfTheRecordShown() throws Exception
	{
		open("101");
		assertFalse(page().findChild("wosla").isShown());
		// Starts a timer on 101.
		click("timer");
		// Marks the data as refreshed once, so the style event rebuilds from the work list.
		app.setAllDataRefreshedOnce(true); // the work list built again, as after a sync
		UIEvent style = new UIEvent(null, "setworkliststyle", null, null);
		select("101");
		// The event's value becomes the row style for the current row: timer-on for 101.
		app.getAppEventHandler().performEvent(style);
		assertEquals(StyleManager.getStyle("rowtimeron.table", null), style.getValue());
		// Cleared so the next result cannot be the leftover value.
		style.setValue(null);
		select("103");
		app.getAppEventHandler().performEvent(style);
		// 103 has no running timer, so no style.
		assertEquals(null, style.getValue());
		click("gosla");
		assertEquals("displayslainfo", page().getId());
		assertEquals("103", page().getDataBean().getValue("WONUM"));
		// The SLA page shows a target completion date for 103.
		assertFalse(page().getDataBean().getValue("TARGCOMPDATE").equals(""));
		open("103");
		assertTrue(page().findChild("wosla").isShown());
	}

	@Test
	public void failureCodeDownTimeAndMeterReadingReachTheServer() throws Exception
	{
		open("101");
		click("gofail");
		set("FAILURECODE", "PUMPS");
		click("fc1lookup");
		InvAppTest.clickRow((TableControl) page().findChild("failurecodes"), "FAILURECODE", "LEAK");
		assertEquals("wofailure", page().getId());
		// Picking LEAK sets the first level, its failure list id and the changed flag.
		assertEquals("LEAK 2 1", page().getDataBean().getValue("FAILURECODE1") + " " + page().getDataBean().getValue("FAILURECODE1_FAILURELIST")
				+ " " + page().getDataBean().getValue("FAILUREREPORTCHANGED"));
		click("fcok");
		click("gohist");
		click("godowntime");
		// Both dates are set on the record directly, because the page has no date input in this
		// test.
		page().getDataBean().getMobileMbo().setDateValue("ASSETSTATUSDATE", new java.util.Date());
		page().getDataBean().getMobileMbo().setDateValue("STATUSCHANGEDATE", new java.util.Date());
		set("STATUSCHANGECODE", "W10STOP");
		click("dtok");
		click("goassetmeters");
		assertEquals("[RUNHOURS]", values(page().getDataBean(), "METERNAME"));
		set("NEWREADING", "1500");
		click("amok");
		select("101");
		click("commit");
		app.sync();
		MboRemote wo = HostFixture.find("WORKORDER", "WONUM", "101").getMbo(0);
		// The class goes to the work order and the code to its failure report row.
		assertEquals("PUMPS LEAK", wo.getString("FAILURECODE") + " " + wo.getMboSet("FAILUREREPORT").getMbo(0).getString("FAILURECODE"));
		assertEquals("101", HostFixture.find("ASSETSTATUS", "CODE", "W10STOP").getMbo(0).getString("WONUM"));
		// The reading is kept on the asset's meter.
		assertEquals("1500", HostFixture.find("ASSETMETER", "ASSETNUM", "PUMP100").getMbo(0).getString("NEWREADING"));
	}

	@Test
	public void toolActualReachesTheHost() throws Exception
	{
		open("101");
		click("goactuals");
		click("newtool");
		assertEquals("toolactual", page().getId());
		set("ITEMNUM", "LADDER-6");
		set("TOOLHRS", "3");
		click("taok");
		assertEquals("[LADDER-6]", values(page().findChild("tools").getDataBean(), "ITEMNUM"));
		select("101");
		click("commit");
		app.sync();
		MboRemote tool = HostFixture.find("TOOLTRANS", "ITEMNUM", "LADDER-6").getMbo(0);
		assertEquals("101", tool.getString("REFWO"));
		// The hours compare as a double with zero tolerance.
		assertEquals(3, tool.getDouble("TOOLHRS"), 0);
	}

	@Test
	public void premiumPayCodesOfTheLaborCraftAlone() throws Exception
	{
		HostFixture.add("TICKET", "TICKETID", "W6-1", "CLASS", "SR", "SITEID", "CENTRAL", "ORGID", "MAIN", "STATUS", "INPROG");
		app.sync();
		open("W6-1");
		click("tkgolabor");
		assertEquals("tklaboractual", page().getId());
		set("LABORCODE", "MOBILE");
		set("CRAFT", "ELEC");
		set("REGULARHRS", "1");
		// Opens the list of premium pay codes, filtered to the ELEC craft.
		click("tklapremium");
		answer("1"); // the second code of ELEC; unfiltered it would be NIGHT, a code of MECH
		assertEquals("HAZARD", page().getDataBean().getValue("PREMIUMPAYCODE"));
		click("tklaok");
		select("W6-1");
		click("commit");
		app.sync();
		assertEquals("HAZARD", HostFixture.find("LABTRANS", "TICKETID", "W6-1").getMbo(0).getString("PREMIUMPAYCODE"));

		open("101");
		click("goactuals");
		click("newlabor");
		set("CRAFT", "ELEC");
		click("lapremium");
		answer("1");
		// The work order's labor page filters by craft as well.
		assertEquals("HAZARD", page().getDataBean().getValue("PREMIUMPAYCODE"));
	}

	@Test
	public void ticketCommunicationCreatedFromTheWorkListAndSent() throws Exception
	{
		select("9001");
		click("listtkcomm");
		assertEquals("tkcomm", page().getId());
		set("SENDTO", "desk@localhost");
		set("SUBJECT", "W8 ticket mail");
		click("tkcommsend");
		assertEquals("ticketmain", page().getId());
		select("9001");
		click("commit");
		app.sync();
		MboRemote comm = HostFixture.find("COMMLOG", "SUBJECT", "W8 ticket mail").getMbo(0);
		assertEquals("TICKET", comm.getString("OWNERTABLE"));
		// OWNERID is the ticket's TICKETUID.
		assertEquals(HostFixture.find("TICKET", "TICKETID", "9001").getMbo(0).getString("TICKETUID"), comm.getString("OWNERID"));

		HostFixture.add("TICKET", "TICKETID", "W8-9", "CLASS", "SR", "SITEID", "CENTRAL", "ORGID", "MAIN", "STATUS", "CLOSED");
		app.sync();
		select("W8-9");
		click("listtkcomm");
		// For a closed ticket the click opens its page instead of the communication page.
		assertEquals("ticketmain", page().getId()); // a closed ticket has no Communicate
	}

	@Test
	public void ticketRelatedThenRelatedRecordsGoneToOrDownloaded() throws Exception
	{
		open("101");
		click("gorel");
		click("reltk");
		InvAppTest.clickRow((TableControl) page().findChild("reltkpick"), "TICKETID", "9001");
		click("reltkok");
		assertEquals("worelated", page().getId());
		// Clicking a related ticket's row opens its detail page.
		InvAppTest.clickRow((TableControl) page().findChild("reltks"), "RELATEDRECKEY", "9001");
		assertEquals("woreltk", page().getId());
		click("woreltkgo"); // on the device: its state goes to it
		assertEquals("ticketmain", page().getId());
		assertEquals("9001", DataBeanCache.findDataBean("TICKET").getValue("TICKETID"));
		select("101");
		click("commit");
		app.sync();
		assertEquals("101", HostFixture.find("RELATEDRECORD", "RELATEDRECKEY", "9001").getMbo(0).getString("RECORDKEY"));

		psdi.mbo.MboSetRemote relations = HostFixture.find("WORKORDER", "WONUM", "101").getMbo(0).getMboSet("RELATEDWOS");
		MboRemote relation = relations.add();
		// Attribute and value pairs, set two at a time below.
		String[] values = {"ORGID", "MAIN", "RELATEDRECKEY", "100", "RELATEDRECCLASS", "WORKORDER", "RELATEDRECORGID", "MAIN", "RELATEDRECSITEID", "CENTRAL"};
		for (int i = 0; i < values.length; i += 2)
			relation.setValue(values[i], values[i + 1]);
		relations.save();
		// The sync brings down the relation made on the host.
		app.sync(); // a relation made on the server
		open("101");
		click("gorel");
		InvAppTest.clickRow((TableControl) page().findChild("relwos"), "RELATEDRECWONUM", "100");
		click("worelwogo"); // not on the device: its state downloads it
		answer("1");
		for (int i = 0; i < 100 && !"womain".equals(page().getId()); i++)
			Thread.sleep(50);
		// An empty runnable queued and awaited on the AWT event thread makes sure earlier queued
		// events have run.
		java.awt.EventQueue.invokeAndWait(new Thread()); // the download's last step done
		assertEquals("100", page().getDataBean().getValue("WONUM"));
		assertEquals(0, page().findChild("wochildren").getDataBean().count()); // not those of 101
		// No message box is left open.
		assertEquals(0, popups().count()); // no error told
	}

	/** Whether the header of the tab on the current page is shown. */
	private boolean tabShown(String id) throws Exception
	{
		// Finds the tab header by id in the page's first component and reports whether it is
		// visible.
		return com.branovia.mobile.ui.res.pp.controls.ControlsTest.link((java.awt.Container) page().getComponents()[0], id).isVisible();
	}

	@Test
	public void serviceRequestMadeFromAWorkOrderReachesTheHostAsATicket() throws Exception
	{
		open("102");
		click("gosr");
		assertEquals("wosr", page().getId());
		click("srsend");
		// With no description the request is not sent and the page stays.
		assertEquals("wosr", page().getId()); // the description is required
		set("DESCRIPTION", "W2 leak seen");
		set("ASSETNUM", "COMP200");
		click("srsend");
		assertEquals("womain", page().getId());
		app.showScreen(app.getStartupScreenId());
		click("gomrerrors");
		// The request's results tab stays hidden until it has gone with its work order.
		assertFalse(tabShown("woresultsSR")); // committed, it waits to go with the work order
		select("102");
		click("commit");
		app.sync();
		MboRemote sr = HostFixture.find("TICKET", "DESCRIPTION", "W2 leak seen").getMbo(0);
		assertEquals("SR", sr.getString("CLASS"));
		assertEquals("NEW", sr.getString("STATUS"));
		assertEquals("102", sr.getString("ORIGRECORDID"));
		assertEquals("COMP200", sr.getString("ASSETNUM"));
		// The server gave the ticket a number.
		assertFalse(sr.getString("TICKETID").equals(""));

		app.showScreen(app.getStartupScreenId());
		click("gomrerrors");
		// The requests tab shows only when a request is on the device.
		assertFalse(tabShown("woresultsT6")); // no material request on the device
		assertTrue(tabShown("woresultsSR"));
		((TabGroupControl) page().findChild("resulttabs")).setCurrentTab((TabControl) page().findChild("woresultsSR"));
		assertEquals("[W2 leak seen]", values(page().findChild("srs").getDataBean(), "DESCRIPTION"));
		open("101");
		click("gosr");
		app.showScreen(app.getStartupScreenId());
		click("gomrerrors");
		((TabGroupControl) page().findChild("resulttabs")).setCurrentTab((TabControl) page().findChild("woresultsSR"));
		// The tab lists every request on the device, not only the open work order's.
		assertEquals("[W2 leak seen]", values(page().findChild("srs").getDataBean(), "DESCRIPTION")); // every one on the device
		app.showScreen(app.getStartupScreenId());
		click("newwo");
		// A new work order has no service request control.
		assertFalse(page().findChild("gosr").isShown()); // not from a new work order
	}

	@Test
	public void requestTabShownWithRequestsWhichFollowTheKeptChoice() throws Exception
	{
		MobileMboDataBean mr = new MobileMboDataBeanManager("MR").getDataBean();
		for (int i = 0; i < 2; i++)
		{
			mr.insert();
			mr.setValue("WONUM", "101");
			// _ERR "0" and "1": one failed request and one that did not fail.
			mr.setValue("_ERR", "" + i);
		}
		mr.getDataBeanManager().save();
		app.showScreen(app.getStartupScreenId());
		click("gomrerrors");
		assertTrue(tabShown("woresultsT6"));
		click("mrall");
		MobileMboDataBean shown = page().findChild("mrs").getDataBean();
		assertEquals(2, shown.count());
		MobileMboDataBean flags = WOApp.getWpAllFlags();
		flags.setValue("SHOWMRERRORSONLY", "1"); // errors only, as kept
		flags.getDataBeanManager().save();
		// The page rereads the kept choice when refreshed, so it now shows errors only.
		page().refresh(null);
		assertEquals(1, shown.count());
	}

	@Test
	public void activityStatusChangedOnItsPageOrTheActivityDownloadedAsAWorkOrder() throws Exception
	{
		HostFixture.add("TICKET", "TICKETID", "W4-T", "CLASS", "SR", "SITEID", "CENTRAL", "ORGID", "MAIN", "STATUS", "NEW");
		// HISTORYFLAG marks the completed activity as history.
		HostFixture.add("WORKORDER", "WONUM", "W4-A", "PARENT", "W4-T", "WOCLASS", "ACTIVITY", "SITEID", "CENTRAL", "ORGID", "MAIN", "STATUS", "COMP", "HISTORYFLAG", "1");
		app.sync();
		open("W4-T");
		click("tkgoact");
		click("newact");
		// Reads the device-side number of the activity just added.
		String added = page().getDataBean().getValue("WONUM");
		InvAppTest.clickRow((TableControl) page().findChild("activities"), "WONUM", added);
		assertEquals("tkactivity", page().getId());
		assertTrue(page().findChild("actstatus").isShown()); // WAPPR may change
		// A new activity is not on the server.
		assertFalse(page().findChild("actdown").isShown()); // activities are no work orders of their own
		click("actpageok");
		InvAppTest.clickRow((TableControl) page().findChild("activities"), "WONUM", "W4-A");
		assertFalse(page().findChild("actstatus").isShown()); // completed
		java.lang.reflect.Field settings = com.branovia.mobile.ui.res.pp.MobileUIProperties.class.getDeclaredField("settings");
		settings.setAccessible(true);
		((java.util.Hashtable) settings.get(null)).put("activityalsowo", "true");
		click("actpageok");
		InvAppTest.clickRow((TableControl) page().findChild("activities"), "WONUM", added);
		assertFalse(page().findChild("actinline").isShown());
		// With the setting on, activities open as work orders, not in line.
		assertTrue(page().findChild("actaswo").isShown());
		assertFalse(page().findChild("actdown").isShown()); // a new one is not on the server
		click("actpageok");
		InvAppTest.clickRow((TableControl) page().findChild("activities"), "WONUM", "W4-A");
		click("actdown");
		answer("1");
		// Confirms the download and waits at most 5 s for the work order page.
		for (int i = 0; i < 100 && !"womain".equals(page().getId()); i++)
			Thread.sleep(50);
		assertEquals("W4-A", page().getDataBean().getValue("WONUM"));
	}

	@Test
	public void newRecordsOfEachClassShowTheFieldsOfTheirClass() throws Exception
	{
		app.showScreen(app.getStartupScreenId());
		click("newrelease");
		assertEquals("RELEASE", page().getDataBean().getValue("WOCLASS"));
		// A release shows policies and back-out plan but neither justification nor work type.
		assertTrue(page().findChild("wopolicies").isShown());
		assertTrue(page().findChild("wobackout").isShown()); // of changes and releases
		assertFalse(page().findChild("wojustify").isShown()); // of changes alone
		assertFalse(page().findChild("woworktype").isShown());
		set("DESCRIPTION", "W2 release");
		set("SITEID", "CENTRAL");
		set("RELEASEPOLICIES", "W2 policies");
		set("BACKOUTPLAN", "W2 plan");
		click("wosave");
		app.showScreen(app.getStartupScreenId());
		click("commitall");
		answer("1");
		for (int i = 0; i < 100 && DeviceFixture.local("WORKORDER", "DESCRIPTION", "W2 release").count() > 0; i++)
			Thread.sleep(50);
		app.sync();
		MboRemote release = HostFixture.find("WORKORDER", "DESCRIPTION", "W2 release").getMbo(0);
		assertEquals("RELEASE W2 policies W2 plan", release.getString("WOCLASS") + " " + release.getString("RELEASEPOLICIES") + " " + release.getString("BACKOUTPLAN"));
		assertTrue(Integer.parseInt(release.getString("WONUM")) > 7000); // numbered as releases are
		// Deleting the release on the host keeps it out of later tests' class lists.
		removeFromHost("WORKORDER", "WOCLASS", "RELEASE"); // other tests list the work list's classes

		click("newchange");
		assertEquals("CHANGE", page().getDataBean().getValue("WOCLASS"));
		assertTrue(page().findChild("wojustify").isShown());
		assertFalse(page().findChild("wopolicies").isShown());
		set("SITEID", "CENTRAL");
		app.showScreen(app.getStartupScreenId());
		click("newincident");
		assertEquals("ticketmain", page().getId());
		// New incidents open as tickets with status NEW.
		assertEquals("INCIDENT NEW", page().getDataBean().getValue("CLASS") + " " + page().getDataBean().getValue("STATUS"));
		set("SITEID", "CENTRAL");
		app.showScreen(app.getStartupScreenId());
		click("newproblem");
		assertEquals("PROBLEM", page().getDataBean().getValue("CLASS"));
		set("SITEID", "CENTRAL");
		open("101");
		// Plain work orders show work type and no policies.
		assertTrue(page().findChild("woworktype").isShown());
		assertFalse(page().findChild("wopolicies").isShown());
	}

	private static void removeFromHost(String object, String attribute, String value) throws Exception
	{
		psdi.mbo.MboSetRemote records = HostFixture.find(object, attribute, value);
		// Deletes every match, then saves so the host applies the deletes.
		records.deleteAll();
		records.save();
	}

	@Test
	public void followUpsOfEachClassFromWorkOrdersAndTickets() throws Exception
	{
		open("101");
		click("fuchange");
		// Each follow-up takes the button's class and the source as ORIGRECORDID.
		assertEquals("CHANGE 101", page().getDataBean().getValue("WOCLASS") + " " + page().getDataBean().getValue("ORIGRECORDID"));
		open("101");
		click("furelease");
		assertEquals("RELEASE", page().getDataBean().getValue("WOCLASS"));
		open("101");
		click("fuincident");
		assertEquals("ticketmain", page().getId());
		assertEquals("INCIDENT 101", page().getDataBean().getValue("CLASS") + " " + page().getDataBean().getValue("ORIGRECORDID"));
		set("SITEID", "CENTRAL"); // a ticket's site is picked anew
		open("9001");
		click("tkfuproblem");
		assertEquals("PROBLEM 9001", page().getDataBean().getValue("CLASS") + " " + page().getDataBean().getValue("ORIGRECORDID"));
	}

	@Test
	public void activityOfATicketGoneToAndNotCommittedAlone() throws Exception
	{
		HostFixture.add("TICKET", "TICKETID", "W2-T", "CLASS", "SR", "SITEID", "CENTRAL", "ORGID", "MAIN", "STATUS", "NEW");
		HostFixture.add("WORKORDER", "WONUM", "W2-A", "SITEID", "CENTRAL", "ORGID", "MAIN", "WOCLASS", "ACTIVITY", "STATUS", "WAPPR", "PARENT", "W2-T");
		app.sync();
		// Deleted on the host right after the download; the local copy stays.
		removeFromHost("WORKORDER", "WONUM", "W2-A"); // other tests list the work list's classes
		open("W2-T");
		InvAppTest.clickRow((TableControl) page().findChild("tkacts"), "WONUM", "W2-A");
		assertEquals("womain", page().getId());
		assertEquals("W2-A", page().getDataBean().getValue("WONUM"));
		select("W2-A");
		page().refresh(null);
		// An activity is committed with its ticket, so it has no commit of its own.
		assertFalse(page().findChild("commit").isShown()); // committed with its ticket
		open("102");
		select("102");
		// A plain work order keeps its own commit.
		assertTrue(page().findChild("commit").isShown());
	}

	@Test
	public void failureCodesChangedAndTheReportsOfTheAssetsAndLocationsWorkOrders() throws Exception
	{
		open("101");
		click("gofail");
		// The class and first-level change controls show only once a value is set.
		assertFalse(page().findChild("fcclasschange").isShown()); // no failure class yet
		assertFalse(page().findChild("fc1change").isShown());
		set("FAILURECODE", "PUMPS");
		set("FAILURECODE1", "LEAK");
		assertTrue(page().findChild("fcclasschange").isShown());
		// Level 1 can still be changed while a lower level is empty.
		assertTrue(page().findChild("fc1change").isShown()); // the last level still open
		click("fc1change");
		InvAppTest.clickRow((TableControl) page().findChild("failurecodes"), "FAILURECODE", "SEAL");
		assertEquals("wofailure", page().getId());
		assertEquals("SEAL", page().getDataBean().getValue("FAILURECODE1"));
		set("FAILURECODE3", "REPLACE");
		// Filling the last level hides the level-1 change control.
		assertFalse(page().findChild("fc1change").isShown());
		click("fcok");
		click("gohist");
		// Each row gives the history table, its failure report button and the prefix of the report
		// page's OK button.
		String[][] reports = {{"assetwos", "assetwofail", "awf"}, {"locwos", "locwofail", "lwf"}};
		for (int i = 0; i < reports.length; i++)
		{
			InvAppTest.clickRow((TableControl) page().findChild(reports[i][0]), "WONUM", "100");
			click(reports[i][1]);
			MobileMboDataBean report = page().getDataBean();
			// The report of work order 100 has three levels filled and the fourth empty.
			assertEquals("PUMPS LEAK SEAL ", report.getValue("FAILURECODE") + " " + report.getValue("FAILURECODE1") + " "
					+ report.getValue("FAILURECODE2") + " " + report.getValue("FAILURECODE3"));
			click(reports[i][2] + "ok");
			// Removes the current screen to return to the history page.
			app.removeCurrentScreen(true);
		}
	}

	@Test
	public void workListFilteredByAssetLocationWorkTypeFailureClassAndPlannedLabor() throws Exception
	{
		HostFixture.add("WORKORDER", "WONUM", "WC-1", "SITEID", "CENTRAL", "ORGID", "MAIN", "WOCLASS", "WORKORDER", "STATUS", "APPR", "FAILURECODE", "PUMPS");
		app.sync();
		// Each row gives the filter page button, its table, the column, the value to tick, the OK
		// button and the work list expected.
		String[][] picks = {{"fltgoassets", "fltassets", "ASSETNUM", "PUMP100", "assetsok", "[101]"},
				{"fltgolocs", "fltlocs", "LOCATION", "BLDG1", "locsok", "[101, 103]"},
				{"fltgotypes", "fltworktypes", "WORKTYPE", "PM", "worktypesok", "[103]"},
				{"fltgofcs", "fltfcs", "FAILURECODE", "PUMPS", "fcsok", "[WC-1]"},
				{"fltgolabor", "fltlabor", "LABORCODE", "MOBILE", "laborok", "[103]"}};
		for (int i = 0; i < picks.length; i++)
		{
			app.showScreen(app.getStartupScreenId());
			click("gofilter");
			MobileMboDataBean list = page().getDataBean();
			// Resets the query so each filter starts clean.
			list.getQBE().reset();
			click(picks[i][0]);
			InvAppTest.clickRow((TableControl) page().findChild(picks[i][1]), picks[i][2], picks[i][3]);
			click(picks[i][4]);
			click("dofilter");
			// The list bean is compared after dofilter reruns it.
			assertEquals(picks[i][5], values(list, "RECORDID"));
		}
	}

	@Test
	public void newRelationDeletedOnBothSides() throws Exception
	{
		open("101");
		click("gorel");
		click("relwo");
		InvAppTest.clickRow((TableControl) page().findChild("relwopick"), "WONUM", "102");
		click("relwook");
		open("103");
		click("gorel");
		click("relwo");
		MobileMboDataBean pick = page().findChild("relwopick").getDataBean(); // ticked on any page of the list
		for (int i = 0; i < pick.count(); i++)
			pick.getMobileMbo(i).setSelected(pick.getValue(i, "WONUM").equals("102"));
		click("relwook");
		assertTrue(values(page().findChild("relwos").getDataBean(), "RELATEDRECWONUM").indexOf("102") > 0);
		InvAppTest.clickRow((TableControl) page().findChild("relwos"), "RELATEDRECWONUM", "102");
		assertEquals("worelwo", page().getId());
		// 103 was not made from another record, so its relations may be deleted.
		assertTrue(page().findChild("worelwodel").isShown()); // 103 has no original record
		click("worelwodel");
		assertEquals("worelated", page().getId());
		assertEquals(-1, values(page().findChild("relwos").getDataBean(), "RELATEDRECWONUM").indexOf("102"));
		// Deleting removes the reverse row under 102 too.
		assertEquals(0, DeviceFixture.local("WORELWOS", "RELATEDRECWONUM", "103").count()); // the side of 102
		assertEquals(1, DeviceFixture.local("WORELWOS", "RELATEDRECWONUM", "101").count()); // its other relation stays
		select("103");
		click("commit");
		app.sync();
		// The delete reaches the host.
		assertEquals(0, HostFixture.find("RELATEDRECORD", "RECORDKEY", "103").count());
	}

	@Test
	public void locationLookupsSpecificationsScansOnActualsAndTimersOfChildWorkOrders() throws Exception
	{
		open("105");
		// Starts a timer on 101's child work order 105.
		click("timer");
		open("101");
		UIEvent style = new UIEvent(page().findChild("wochildren"), "setassetliststyle", null, null);
		app.getAppEventHandler().performEvent(style);
		// A parent's list is styled when a child's timer runs.
		assertEquals(StyleManager.getStyle("rowtimeron.table", null), style.getValue()); // the child's timer runs
		click("gospecs");
		assertEquals("wospecs", page().getId());
		assertEquals("PUMP100", page().findChild("specrows").getDataBean().getValue("ASSETNUM"));
		assertEquals("FLOW", page().findChild("specs").getDataBean().getValue("ASSETATTRID"));
		click("specsok");
		click("goassets");
		click("multiloclookup");
		// Only operating locations are offered.
		assertEquals("[BLDG1]", values(page().getDataBean(), "LOCATION")); // operating alone
		// Closes the lookup and returns to the assets page.
		app.removeCurrentScreen(true);
		click("multimove");
		click("movetolookup");
		assertEquals("[BLDG1, STORE1]", values(page().getDataBean(), "LOCATION"));
		open("101");
		click("goactuals");
		// The labor table takes barcode scans.
		assertTrue(((TableControl) page().findChild("labor")).isBarcodeEnabled());
	}

	@Test
	public void attachedFileReachesTheHostUnderItsName() throws Exception
	{
		java.io.File file = folder.newFile("notes.txt");
		// Three bytes including a zero and a negative one; the test checks the host stores them
		// unchanged.
		java.nio.file.Files.write(file.toPath(), new byte[] {7, -1, 0});
		open("103");
		click("gosig");
		// Raises attachdoc with the file's path as its value.
		page().findChild("attach").handleEvent("attachdoc", null, file.getPath()); // the file chosen in the dialogue
		set("DESCRIPTION", "W12 attachment");
		click("sigok");
		commitAll("WORKORDER", "Repair air compressor"); // the new attachment makes 103 a changed record
		app.sync();
		java.io.File stored = new java.io.File(HostFixture.find("DOCLINKS", "DESCRIPTION", "W12 attachment").getMbo(0).getString("URLNAME"));
		// The host stores the file as its base name, a number and its extension.
		assertTrue(stored.getName().matches("notes[0-9]+\\.txt"));
		assertArrayEquals(new byte[] {7, -1, 0}, java.nio.file.Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void deleteOnlyForNewRecordsAndTheListFollowsSavesAndDeletes() throws Exception
	{
		select("105");
		page().refresh(null);
		// 105 is on the server, so it cannot be deleted.
		assertFalse(page().findChild("delete").isShown());
		click("newwo");
		String wonum = page().getDataBean().getValue("WONUM");
		set("SITEID", "CENTRAL");
		click("wosave");
		click("woback");
		select(wonum);
		page().refresh(null);
		// The new work order joins the work list when saved.
		assertEquals(wonum, page().getDataBean().getValue("RECORDID")); // in the list before any sync
		assertTrue(page().findChild("delete").isShown());
		click("delete");
		answer("1");
		// The delete removes both the list row and the record.
		assertEquals(0, DeviceFixture.local("WORKLIST", "RECORDID", wonum).count());
		assertEquals(0, DeviceFixture.local("WORKORDER", "WONUM", wonum).count());
	}

	@Test
	public void commitAllAfterCommitsOfSingleRowsTakesTheNewRecords() throws Exception
	{
		app.showScreen(app.getStartupScreenId());
		// Each row gives the new-record button, its save button and its back button.
		String[][] made = {{"newchange", "wosave", "woback"}, {"newsr", "tksave", "tkback"}};
		for (int i = 0; i < made.length; i++)
		{
			click(made[i][0]);
			set("DESCRIPTION", "W2 commit all");
			set("SITEID", "CENTRAL");
			click(made[i][1]);
			click(made[i][2]);
		}
		select("101");
		click("commit");
		select("9001");
		click("commit");
		// Commit all runs after two single-row commits and still takes the two new records.
		click("commitall");
		answer("1");
		for (int i = 0; i < 100 && DeviceFixture.local("TICKET", "DESCRIPTION", "W2 commit all").count() > 0; i++)
			Thread.sleep(50); // the tickets are done last
		assertEquals(0, DeviceFixture.local("TICKET", "DESCRIPTION", "W2 commit all").count()); // done
		assertEquals(0, DeviceFixture.local("WORKORDER", "DESCRIPTION", "W2 commit all").count());
	}

	@Test
	public void assetAndLocationLookupsStartAtTheRecordsAndLeadToTheSitesOrBack() throws Exception
	{
		open("102"); // no asset, no location
		click("woassetlookup");
		// 102 has no asset, so the lookup opens empty.
		assertEquals(0, page().getDataBean().count());
		click("assetsall");
		// assetsall lists every asset.
		assertTrue(values(page().getDataBean(), "ASSETNUM").indexOf("COMP200") > 0);
		InvAppTest.clickRow((TableControl) page().findChild("assets"), "ASSETNUM", "COMP200");
		assertEquals("womain", page().getId());
		assertEquals("COMP200", page().getDataBean().getValue("ASSETNUM"));
		click("woloclookup");
		click("locsall");
		assertTrue(values(page().getDataBean(), "LOCATION").indexOf("BLDG1") > 0);
		click("locsback");
		assertEquals("womain", page().getId());
		// Leaving the lookup without a pick keeps the location empty.
		assertEquals("", page().getDataBean().getValue("LOCATION")); // nothing picked
	}

	/** The rows the table on the current page draws. */
	private int rowsDrawn(String table) throws Exception
	{
		TableControl t = (TableControl) page().findChild(table);
		java.awt.Container grid = (java.awt.Container) ((java.awt.Container) t.getComponents()[0]).getComponent(0);
		// Component count divided by columns gives the grid rows; one is the header. For example,
		// 9 components in 3 columns gives 3 rows, 2 of them data.
		return grid.getComponentCount() / ((java.awt.GridLayout) grid.getLayout()).getColumns() - 1;
	}

	@Test
	public void resultsWithoutRequestsDrawNoTabAndGoBack() throws Exception
	{
		app.showScreen(app.getStartupScreenId());
		click("gomrerrors");
		assertFalse(tabShown("woresultsT6"));
		// The results page does not even place the requests table's body.
		assertFalse(javax.swing.SwingUtilities.isDescendingFrom((java.awt.Component) page().findChild("mrs").getComponents()[0],
				(java.awt.Component) page().getComponents()[0])); // nor its body
		click("resultsback");
		assertEquals("STARTCENTER", page().getId());
	}

	/** Whether the label shows the text (is sized as a label of it). */
	private static boolean shows(Component label, String text)
	{
		// Compares preferred sizes, so two texts that measure the same also pass.
		return label.getPreferredSize().equals(new MLabel(text).getPreferredSize());
	}

	@Test
	public void computedColumnsShowAtOnceAndAClickedRowRefreshesItsPage() throws Exception
	{
		open("101");
		click("goactuals");
		page().sendEventDown(new UIEvent(this, "gototab", null, "plantab"));
		Container grid = (Container) ((Container) page().findChild("planlabor").getComponents()[0]).getComponent(0);
		// The computed PLAN column is drawn at once, in the third cell of the first row.
		assertTrue(shows(grid.getComponent(2), "MECH FIRSTCLASS")); // the first row's PLAN

		app.showScreen(app.getStartupScreenId());
		page().getDataBean().getQBE().setQbeExactMatch(true);
		// With exact match on, the comma-separated value lists the two records.
		page().getDataBean().getQBE().setQBE("RECORDID", "102,105"); // both on the table's first page
		page().getDataBean().reset();
		page().refresh(null);
		InvAppTest.clickRow((TableControl) page().findChild("worklist"), "RECORDID", "105");
		// 105's row hides commit, and clicking 102's row shows it again.
		assertFalse(page().findChild("commit").isShown()); // a child goes with its parent
		InvAppTest.clickRow((TableControl) page().findChild("worklist"), "RECORDID", "102");
		assertTrue(page().findChild("commit").isShown());
	}

	@Test
	public void workListFilteredByWholeStatusesAndPlannedLabor() throws Exception
	{
		MobileMboDataBean row = DeviceFixture.local("WORKLIST", "RECORDID", "103");
		// A dotted attribute takes the labor codes of the planned labor rows as a comma-separated
		// list.
		row.setValue("WOPLANNEDLABOR.LABORCODE", "JOE,MOBILE"); // as listed for two planned labor rows
		row.getDataBeanManager().save();
		// Each row gives the filter button, the table, the column, the value to tick, the OK
		// button, the column read back and the regex expected.
		String[][] picks = {{"gostatuses", "statuses", "VALUE", "APPR", "statusesok", "STATUS", "\\[APPR(, APPR)*\\]"}, // not WAPPR
				{"fltgolabor", "fltlabor", "LABORCODE", "MOBILE", "laborok", "RECORDID", "\\[103\\]"}}; // one of its two
		for (int i = 0; i < picks.length; i++)
		{
			app.showScreen(app.getStartupScreenId());
			click("gofilter");
			page().getDataBean().getQBE().reset();
			click(picks[i][0]);
			InvAppTest.clickRow((TableControl) page().findChild(picks[i][1]), picks[i][2], picks[i][3]);
			click(picks[i][4]);
			click("dofilter");
			// Matches the whole list against the regex.
			assertTrue(values(page().findChild("worklist").getDataBean(), picks[i][5]).matches(picks[i][6]));
		}
	}

	@Test
	public void workOrderTreeShowsEachRecordUnderItsParentAndKeepsTheWorkOrder() throws Exception
	{
		open("103");
		click("gotree");
		Container rows = (Container) page().findChild("wotreectl").getComponents()[0];
		MobileMboDataBean list = page().getDataBean();
		int row = 0, wo101 = -1;
		for (int i = 0; i < list.count(); i++)
		{
			// A top row is one with no parent, or with a parent not in the local work list.
			if (list.getValue(i, "PARENT").equals("") || DeviceFixture.local("WORKLIST", "RECORDID", list.getValue(i, "PARENT")).count() == 0)
			{
				// The third component of the row holds its texts.
				Container shown = (Container) ((Container) rows.getComponent(row)).getComponent(2);
				assertTrue(shows(shown.getComponent(1), list.getValue(i, "DESCRIPTION"))); // its own
				// Remembers the drawn row of 101, so its expand link can be clicked.
				wo101 = list.getValue(i, "RECORDID").equals("101") ? row : wo101;
				row++;
			}
		}
		assertEquals(row, rows.getComponentCount()); // 105 is not a top row
		((MLinkImage) ((Container) rows.getComponent(wo101)).getComponent(1)).click();
		// Expanding 101 draws its child 105 on the next row.
		Container child = (Container) ((Container) rows.getComponent(wo101 + 1)).getComponent(2);
		assertTrue(shows(child.getComponent(0), "105 " + DeviceFixture.local("WORKORDER", "WONUM", "105").getValue("DESCRIPTION")));
		click("treeok");
		// Closing the tree returns to 103.
		assertEquals("103", page().getDataBean().getValue("WONUM")); // the work order the tree was opened from
	}

	@Test
	public void signatureAndAttachmentEachTakeTheirDescription() throws Exception
	{
		open("102");
		click("gosig");
		Container sign = (Container) page().findChild("sign").getComponents()[0];
		Component pad = sign.getComponent(0);
		pad.dispatchEvent(new MouseEvent(pad, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
		((MLinkImage) ((Container) sign.getComponent(1)).getComponent(0)).click(); // OK
		TextboxControl description = (TextboxControl) page().findChild("sigdesc");
		// The signature's description can be typed in.
		assertTrue(description.getTextField().isEditable());
		AbstractMobileControl attach = page().findChild("attach");
		// Here the event is built by hand, with the file name as its value.
		attach.handleEvent(new UIEvent(attach, "attachdoc", null, "report.txt")); // the file chosen in the dialogue
		description.getTextField().setText("W12 attachment");
		// commit writes the typed text into the bean.
		description.commit();
		MobileMboDataBean docs = page().getDataBean();
		// The signature keeps an empty description and the attachment takes the typed one.
		assertEquals("[, W12 attachment]", values(docs, "DESCRIPTION"));
		assertTrue(docs.getMobileMbo(0).getBooleanValue("ISSIGNATURE"));
	}

	@Test
	public void statusDropdownShowsItsValueAndMessagesKeepApostrophes() throws Exception
	{
		open("102");
		click("gostatus");
		// Making the frame visible lays the components out, so widths are set.
		app.getFrame().setVisible(true); // laid out
		click("csnew");
		answer("1"); // the second status
		MLinkImage choice = ControlsTest.link((Container) page().findChild("csnew").getComponents()[0], "csnew");
		// The dropdown link is as wide as its preferred width.
		assertEquals(choice.getPreferredSize().width, choice.getWidth());
		// The message text is read with its apostrophe kept.
		assertTrue(MobileMessageGenerator.generate("mrcantbesent", new Object[0]).startsWith("The work order's status"));
	}

	@Test
	public void meterReadingOfALocationSharedByWorkOrdersStaysUnderItsOwn() throws Exception
	{
		open("103");
		click("gohist");
		click("golocmeters");
		set("NEWREADING", "70");
		click("lmok");
		open("101");
		click("gohist");
		click("golocmeters");
		assertEquals("[ELECTRIC]", values(page().getDataBean(), "METERNAME"));
		// 101 shares the location but has its own meter row, with no reading.
		assertEquals("", page().getDataBean().getValue("NEWREADING"));
	}
}
