/*
 * Runs an InvApp device against a live HTTP listener over host data. Each test gets a fresh
 * temporary folder, starts the listener, boots the app through DeviceFixture, and logs in either
 * through the login page's controls or by calling login directly. Records are added with
 * HostFixture.add before login or sync, so the download carries them. The tests then check three
 * things: the screen and user the app reports, the local tables that DeviceFixture.local queries,
 * and the host records after work has been committed and synced.
 */
package com.branovia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileScreenRegistry;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.persist.RDO;
import com.branovia.mobile.persist.db2e.DBRDOManager;
import com.branovia.mobile.service.HostFixture;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.MobileUIControlData;
import com.branovia.mobile.ui.res.ControlData;
import com.branovia.mobile.ui.res.pp.controls.ButtonControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;
import com.sun.net.httpserver.HttpServer;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zaval.lw.LwToolkit;
import org.zaval.lw.LwWinLayer;

import psdi.mbo.MboSetRemote;

/** D1, D2: InvApp against the host stand-in's listener. */
public class LoginSyncTest
{
	/**
	 * JUnit deletes this folder after each test, so no listener files on disk outlive the test
	 * that made them.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Replaced in every setup. The session test reassigns it to a restarted listener, so teardown
	 * closes that one and not the stopped one.
	 */
	private HttpServer http;
	private InvApp app;

	@Before
	public void bootAgainstTheServer() throws Exception
	{
		// The listener must exist before the app, because boot is handed it and connects the app
		// to it.
		http = DeviceFixture.listen(folder.getRoot());
		app = new InvApp();
		DeviceFixture.boot(app, http);
	}

	@After
	public void close() throws Exception
	{
		// Runs after every test, including failed ones, so the next test can start its own
		// listener and app.
		DeviceFixture.close(app, http);
	}

	/**
	 * Needs the login page to be the current screen; any other screen fails the casts. The
	 * button's actionPerformed is called with null arguments, just as a click would end up calling
	 * it, so no visible frame is needed.
	 */
	private void loginOnThePage(String user, String password) throws Exception
	{
		PageControl login = (PageControl) app.getCurrentScreen();
		((TextboxControl) login.findChild("username")).getTextField().setText(user);
		((TextboxControl) login.findChild("password")).getTextField().setText(password);
		((ButtonControl) login.findChild("loginbutton")).actionPerformed(null, null);
	}

	@Test
	public void loginDownloadsMetadataAndRecordsThenOpensTheStartCenter() throws Exception
	{
		// A bare STARTCENTER page with no children gives a successful login a registered screen to
		// open.
		Hashtable v = new Hashtable();
		v.put("id", "STARTCENTER");
		MobileScreenRegistry.getInstance().registerScreen("STARTCENTER", new MobileUIControlData("page", v, new ControlData[0], null));
		// The item is rotating and the reservation points at it through ITEMNUM and ITEMSETID, so
		// the download nests the item under the reservation (checked below).
		HostFixture.add("ITEM", "ITEMNUM", "D1-1", "ITEMSETID", "SET1", "ROTATING", "1");
		HostFixture.add("INVRESERVE", "ITEMNUM", "D1-1", "ITEMSETID", "SET1", "LOCATION", "CENTRAL", "RESERVEDQTY", "2");
		// start shows the login page, which loginOnThePage needs.
		app.start();
		loginOnThePage("mobile", "wrong");
		// Message boxes are drawn on the window layer of the frame's desktop, so counting that
		// layer's children counts the messages shown.
		LwWinLayer popups = (LwWinLayer) LwToolkit.getDesktop(app.getFrame().getRoot()).getLayer(LwWinLayer.ID);
		assertEquals(1, popups.count()); // the refusal is told
		assertEquals("login", app.getCurrentScreen().getId());
		assertNull(app.getCurrentUser());
		// Closes the refusal so that the next login starts from the bare login page.
		popups.remove(0);

		loginOnThePage("mobile", "secret");
		assertEquals("STARTCENTER", app.getCurrentScreen().getId());
		// The name was typed as "mobile" but is kept as "MOBILE".
		assertEquals("MOBILE", app.getCurrentUser());
		assertTrue(app.isAllDataRefreshedOnce());
		// controls naming an application option compose only for its holders
		assertTrue(app.isAppOptionAuthorized("SAVE"));
		// The user holds the SAVE option but not DELETE, so controls tied to DELETE are not
		// composed.
		assertFalse(app.isAppOptionAuthorized("DELETE"));
		// every data group is a local table, dependents under their parent's record
		assertNotNull(DBRDOManager.getInstance().getInfoManager().getInfo("RESERVED_ITEM").getAttributeInfo("_PARENTID"));
		// DeviceFixture.local finds local rows by one attribute value; here it reads the
		// downloaded CENTRAL site row.
		assertEquals("MAIN", DeviceFixture.local("SITE", "SITEID", "CENTRAL").getValue("ORGID"));
		// The comma-separated value matches two rows, one for ITEM and one for TOOL.
		assertEquals(2, DeviceFixture.local("ITEMTYPE", "VALUE", "ITEM,TOOL").count());
		MobileMboDataBean item = DeviceFixture.local("RESERVATIONS", "ITEMNUM", "D1-1").getDataBean("RESERVED_ITEM");
		assertEquals(1, item.count());
		assertTrue(item.getMobileMbo().getBooleanValue("ROTATING"));
	}

	@Test
	public void aServerOutOfReachIsTold() throws Exception
	{
		// Port 0 lets the system choose a free port. Stopping the listener at once leaves a known
		// port with nothing behind it.
		HttpServer closed = psdi.server.MobileListener.start(HostFixture.service(), 0);
		closed.stop(0);
		app.getDefaultMobileWebServiceProxy().getCommunicationChannel().setServerURL("http://localhost:" + closed.getAddress().getPort() + "/");
		try
		{
			app.login("MOBILE", "secret");
			// Reached only if login returns normally, which would mean the unreachable server went
			// unreported.
			fail();
		}
		catch (MobileApplicationException e)
		{
			// The exception carries the message key, not a display text.
			assertEquals("noserver", e.getMessage());
		}
	}

	@Test
	public void committedWorkGoesToTheServerAndItsResultsComeBack() throws Exception
	{
		// One balance row on the host, so login downloads exactly one COUNT_ASSIGNED row for D2-1.
		HostFixture.add("INVBALANCES", "ITEMNUM", "D2-1", "LOCATION", "CENTRAL", "SITEID", "CENTRAL", "CURBAL", "5");
		app.login("MOBILE", "secret");
		MobileMboDataBean counts = DeviceFixture.local("COUNT_ASSIGNED", "ITEMNUM", "D2-1");
		assertEquals(1, counts.count());
		counts.setValue("PHYSCNT", "7");
		// done commits the edit locally. Nothing is sent until sync.
		counts.done();
		counts.insert(); // a count the server refuses: INVBALANCES needs an item
		counts.setValue("LOCATION", "CENTRAL");
		counts.done();
		// Committed records drop out of the plain local query until a sync has processed them.
		assertEquals(0, DeviceFixture.local("COUNT_ASSIGNED", "ITEMNUM", "D2-1").count()); // done: waits for the sync

		app.sync();
		assertEquals(7, HostFixture.find("INVBALANCES", "ITEMNUM", "D2-1").getMbo(0).getInt("PHYSCNT"));
		MobileMbo count = DeviceFixture.local("COUNT_ASSIGNED", "ITEMNUM", "D2-1").getMobileMbo();
		assertFalse(count.isModified());
		// Read back as the server returned it, formatted to two decimals (7 becomes "7.00"), and
		// no longer marked modified.
		assertEquals("7.00", count.getValue("PHYSCNT"));
		MobileMboDataBean errors = DeviceFixture.local("COUNT_ASSIGNED", "LOCATION", "CENTRAL");
		// The error filter selects the records the server refused. Only the inserted count without
		// ITEMNUM qualifies, and it stays new because no host record was made.
		errors.setErrorFilter();
		errors.reset();
		assertEquals(1, errors.count());
		assertTrue(errors.getValue("_ERRMSG"), errors.getValue("_ERRMSG").indexOf("ITEMNUM") >= 0);
		assertTrue(errors.getMobileMbo().isNew());

		MboSetRemote changed = HostFixture.find("INVBALANCES", "ITEMNUM", "D2-1");
		changed.getMbo(0).setValue("BINNUM", "B-9");
		changed.save();
		app.sync();
		// A change saved on the host arrives at the next sync. The count of 1 shows the row was
		// updated in place, not added a second time.
		assertEquals("B-9", DeviceFixture.local("COUNT_ASSIGNED", "ITEMNUM", "D2-1").getValue("BINNUM"));
		assertEquals(1, DeviceFixture.local("COUNT_ASSIGNED", "ITEMNUM", "D2-1").count());
		MboSetRemote results = HostFixture.server().getMboSet("MOBILEDATATXNQ", null);
		results.setQbe("APP", "MOBILEINV");
		DBRDOManager store = DBRDOManager.getInstance();
		// The device's own id is read from the first record of the local DEVICEINFO table, so the
		// result queue can be filtered to this device.
		RDO device = (RDO) store.query(store.getInfoManager().getInfo(InvApp.DEVICEINFO), "", new Vector()).elementAt(0);
		results.setQbe("MOBILEDEVICEID", (String) device.getValue("MOBILEID"));
		assertTrue(results.isEmpty()); // the device acknowledged the results
	}

	@Test
	public void anEndedSessionKeepsTheCommittedWorkUntilTheLoginShownOverThePages() throws Exception
	{
		HostFixture.add("INVBALANCES", "ITEMNUM", "D19-1", "LOCATION", "CENTRAL", "SITEID", "CENTRAL", "CURBAL", "5");
		app.start();
		loginOnThePage("mobile", "secret");
		MobileMboDataBean counts = DeviceFixture.local("COUNT_ASSIGNED", "ITEMNUM", "D19-1");
		counts.setValue("PHYSCNT", "7");
		counts.done();
		// The new listener is a new service instance on a new port, so the app's session id means
		// nothing to it.
		http.stop(0); // the server is started again: it knows no session
		http = psdi.server.MobileListener.start(HostFixture.service(), 0);
		app.getDefaultMobileWebServiceProxy().getCommunicationChannel().setServerURL("http://localhost:" + http.getAddress().getPort() + "/");
		((ButtonControl) ((PageControl) app.getCurrentScreen()).findChild("synchronize")).actionPerformed(null, null);
		LwWinLayer popups = (LwWinLayer) LwToolkit.getDesktop(app.getFrame().getRoot()).getLayer(LwWinLayer.ID);
		assertEquals(1, popups.count()); // the session has ended
		popups.remove(0);
		assertEquals("login", app.getCurrentScreen().getId());
		// Nothing was applied: the session ended before the committed count went up.
		assertTrue(HostFixture.find("INVBALANCES", "ITEMNUM", "D19-1").getMbo(0).isNull("PHYSCNT"));

		loginOnThePage("mobile", "secret");
		assertEquals("STARTCENTER", app.getCurrentScreen().getId());
		assertEquals(7, HostFixture.find("INVBALANCES", "ITEMNUM", "D19-1").getMbo(0).getInt("PHYSCNT")); // still committed, sent now
	}

	@Test
	public void onlineBeansAndGivenUpRecordsGoStraightToTheServer() throws Exception
	{
		// The EAST row exists at login, so it is downloaded. The WEST row is added afterwards, so
		// only an online query can see it.
		HostFixture.add("INVBALANCES", "ITEMNUM", "D2-2", "LOCATION", "EAST", "SITEID", "CENTRAL");
		app.login("MOBILE", "secret");
		HostFixture.add("INVBALANCES", "ITEMNUM", "D2-2", "LOCATION", "WEST", "SITEID", "CENTRAL");
		MobileMboDataBean online = new MobileMboDataBeanManager("COUNT_ASSIGNED").getDataBean();
		online.setOnline(true);
		online.getQBE().setQbeExactMatch(true);
		online.getQBE().setQBE("ITEMNUM", "D2-2");
		online.reset();
		// Online, the query goes to the server and sees both locations; the local table still
		// holds only EAST.
		assertEquals(2, online.count());
		assertEquals(1, DeviceFixture.local("COUNT_ASSIGNED", "ITEMNUM", "D2-2").count());

		MobileMboDataBean counts = DeviceFixture.local("COUNT_ASSIGNED", "ITEMNUM", "D2-2");
		counts.setValue("BINNUM", "B-1");
		// giveup sends the pending change straight to the server and drops the record from the
		// device, which is why both local counts are zero while EAST carries B-1 on the host.
		counts.giveup();
		assertEquals(0, counts.count());
		assertEquals(0, DeviceFixture.local("COUNT_ASSIGNED", "ITEMNUM", "D2-2").count());
		MboSetRemote east = HostFixture.find("INVBALANCES", "ITEMNUM", "D2-2");
		east.setQbe("LOCATION", "EAST");
		assertEquals("B-1", east.getMbo(0).getString("BINNUM"));
	}
}
