package com.branovia.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branovia.mobile.persist.db2e.DBRDOManager;
import com.branovia.mobile.service.HostFixture;
import com.branovia.mobile.ui.DataBeanCache;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.ButtonControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TableControl;
import com.sun.net.httpserver.HttpServer;

import java.util.logging.Level;
import java.util.logging.Logger;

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
	private static final Logger STORELOG = Logger.getLogger("maximo.mobile.persistence");

	static
	{
		STORELOG.setLevel(Level.WARNING);
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer http;
	private WOApp app;

	@Before
	public void logIn() throws Exception
	{
		http = psdi.server.MobileListener.start(HostFixture.service(), 0);
		System.setProperty("mobile.db.dir", folder.getRoot().getPath());
		app = new WOApp();
		app.boot();
		app.getDefaultMobileWebServiceProxy().getCommunicationChannel().setServerURL("http://localhost:" + http.getAddress().getPort() + "/");
		app.init();
		app.login("MOBILE", "secret");
	}

	@After
	public void close() throws Exception
	{
		app.getFrame().dispose();
		DBRDOManager.getInstance().getInfoManager().release();
		System.clearProperty("mobile.db.dir");
		http.stop(0);
	}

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
		return app.getAppEventHandler().performEvent(new UIEvent(page().findChild(id), event, null, value));
	}

	private static MobileMboDataBean bean(String name, String attribute, String value) throws Exception
	{
		MobileMboDataBean bean = new MobileMboDataBeanManager(name).getDataBean();
		bean.getQBE().setQbeExactMatch(true);
		bean.getQBE().setQBE(attribute, value);
		bean.reset();
		return bean;
	}

	private LwWinLayer popups()
	{
		return (LwWinLayer) LwToolkit.getDesktop(app.getFrame().getRoot()).getLayer(LwWinLayer.ID);
	}

	/** Enters the value in the current record of the page, as its inputs show it. */
	private void set(String attribute, String value) throws Exception
	{
		page().getDataBean().setValue(attribute, value);
		page().refresh(null);
	}

	private static String values(MobileMboDataBean bean, String attribute) throws Exception
	{
		String[] values = new String[bean.count()];
		for (int i = 0; i < values.length; i++)
			values[i] = bean.getValue(i, attribute);
		return java.util.Arrays.toString(values);
	}

	/** Answers the message box shown (its buttons: "1" OK or yes, "0" no, "2" cancel). */
	private void answer(String button) throws Exception
	{
		com.branovia.mobile.ui.res.pp.controls.ControlsTest.link(popups(), button).click();
	}

	/** Opens the work list row of the record. */
	private void open(String recordId) throws Exception
	{
		select(recordId);
		click("open");
	}

	/** Makes the work list row of the record current. */
	private void select(String recordId) throws Exception
	{
		app.showScreen(app.getStartupScreenId());
		MobileMboDataBean list = page().getDataBean();
		for (int i = 0; i < list.count(); i++)
		{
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
		assertTrue(page().getDataBean().count() >= 4);
		click("newwo");
		assertEquals("womain", page().getId());
		MobileMboDataBean wo = page().getDataBean();
		assertEquals("WAPPR", wo.getValue("STATUS"));
		assertEquals("MOBILE", wo.getValue("REPORTEDBY"));
		set("DESCRIPTION", "From the W2 test");
		set("SITEID", "CENTRAL");
		click("wosave");
		click("woback");
		app.showScreen(app.getStartupScreenId());
		assertEquals("STARTCENTER", page().getId());
		click("commitall");
		answer("1");
		for (int i = 0; i < 100 && bean("WORKORDER", "DESCRIPTION", "From the W2 test").count() > 0; i++)
			Thread.sleep(50);
		app.sync();
		MboRemote made = HostFixture.find("WORKORDER", "DESCRIPTION", "From the W2 test").getMbo(0);
		assertEquals("WAPPR", made.getString("STATUS"));
		assertTrue(Integer.parseInt(made.getString("WONUM")) > 1000);
		click("refresh");
		MobileMboDataBean list = bean("WORKLIST", "RECORDID", made.getString("WONUM"));
		assertEquals(1, list.count());
	}

	@Test
	public void statusChangeAllowedOnlyToLaterStatusesCommittedFromTheWorkList() throws Exception
	{
		HostFixture.add("WORKORDER", "WONUM", "W7-1", "SITEID", "CENTRAL", "ORGID", "MAIN", "WOCLASS", "WORKORDER", "STATUS", "COMP");
		app.sync();
		open("102");
		assertEquals("WAPPR", page().getDataBean().getValue("STATUS"));
		click("gostatus");
		MobileMboDataBean statuses = new MobileMboDataBeanManager("WOSTATUS").getDataBean();
		raise("csnew", "filterstatusvalues", statuses);
		assertEquals("[APPR, INPRG, COMP, CLOSE, CAN, WMATL]", values(statuses, "VALUE"));
		set("NEWSTATUS", "APPR");
		click("csok");
		assertEquals("womain", page().getId());
		select("102");
		click("commit");
		app.sync();
		assertEquals("APPR", HostFixture.find("WORKORDER", "WONUM", "102").getMbo(0).getString("STATUS"));
		assertEquals("APPR", bean("WORKORDER", "WONUM", "102").getValue("NEWSTATUS"));
	}
}
