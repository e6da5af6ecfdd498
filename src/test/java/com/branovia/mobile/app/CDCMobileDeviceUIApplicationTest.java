package com.branovia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branovia.mobile.MobileScreenRegistry;
import com.branovia.mobile.ui.MobileUIControlData;
import com.branovia.mobile.ui.UIHandlerManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.ControlData;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;
import com.branovia.mobileapp.InvApp;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CDCMobileDeviceUIApplicationTest
{
	private InvApp app;

	@Before
	public void bootApp() throws Exception
	{
		app = new InvApp();
		app.boot();
	}

	@After
	public void closeFrame()
	{
		app.getFrame().dispose();
	}

	@Test
	public void startsToTheLoginPage() throws Exception
	{
		app.start();
		assertEquals("login", app.getCurrentScreen().getId());
		assertTrue(app.getFrame().isVisible());
		assertEquals(240, app.getFrame().getWidth());
		TextboxControl user = (TextboxControl) ((PageControl) app.getCurrentScreen()).findChild("username");
		assertTrue(user.getTextField().isShowing());
		assertEquals("Branovia Mobile Login", app.getFrame().getTitle());
	}

	private static void page(String id, String handler)
	{
		Hashtable v = new Hashtable();
		v.put("id", id);
		if (handler != null)
		{
			v.put("initevent", "failinit");
			v.put("handler", handler);
		}
		MobileScreenRegistry.getInstance().registerScreen(id, new MobileUIControlData("page", v, new ControlData[0], null));
	}

	private String stack()
	{
		StringBuffer s = new StringBuffer();
		for (java.util.Enumeration e = app.getActiveScreens(); e.hasMoreElements();)
			s.append(((AbstractMobileControl) e.nextElement()).getId()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void screenStackRules() throws Exception
	{
		app.init();
		page("t_a", null);
		page("t_b", null);
		page("t_c", null);
		page("t_fail", "t_failing");
		UIHandlerManager.getInstance().registerHandler("t_failing", new UIEventHandler() {
			public boolean performEvent(UIEvent e)
			{
				if ("failinit".equals(e.getEventName()))
					e.setEventErrored();
				return true;
			}
		});
		app.setStartupScreenId("t_a");
		// A failing init on an empty stack opens nothing.
		assertNull(app.showScreen("t_fail"));
		assertEquals("", stack());

		app.showScreen("t_a");
		app.showScreen("t_b", null, true);
		app.showScreen("t_c", null, true);
		assertEquals("t_a t_b t_c", stack());
		assertNull(app.showScreen("t_c", null, true)); // same as the top: no change
		assertNull(app.showScreen("t_fail", null, true)); // init fails: the top stays
		assertEquals("t_a t_b t_c", stack());
		app.showScreen("t_b"); // not new and on the stack: the pages above it go
		assertEquals("t_a t_b", stack());
		app.showScreen("t_c"); // not new: replaces the top
		assertEquals("t_a t_c", stack());
		app.removeCurrentScreen();
		assertEquals("t_a", stack());
		assertTrue(app.getFrame().getRoot().isAncestorOf((java.awt.Component) app.getCurrentScreen().getComponents()[0]));
		app.showScreen("t_b", null, true);
		app.showScreen("t_a"); // the startup screen clears the stack
		assertEquals("t_a", stack());
	}

	@Test
	public void uiSettingsMergeAppOverShared()
	{
		Hashtable t1 = app.loadUISettings("t1");
		assertEquals("1", t1.get("a"));
		assertEquals("2=3", t1.get("b"));
		assertEquals(" 4", t1.get("c ")); // the last line has no line end
		assertEquals(" y", t1.get("shared "));
		assertEquals("5", t1.get("d"));
		assertEquals(5, t1.size());
		assertEquals("ui", app.loadUISettings("t2").get("only"));
		assertNull(app.loadUISettings("none"));
	}
}
