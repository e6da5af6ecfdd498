/*
 * Builds screens from XML shaped like the app definitions, registers them and shows them in a
 * booted InvApp to check the lightweight controls. It checks that every kind of control builds
 * into the frame, how events travel from a control to the nearest named handler, then outward,
 * then to the app's own handler, and how required, read-only and validated inputs behave. Handlers
 * registered by the test record each event in seen, which assertions compare against exact
 * strings. A new app is booted before each test and its frame disposed after.
 */
package com.branovia.mobile.ui.res.pp.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branovia.mobile.MobileScreenRegistry;
import com.branovia.mobile.ui.MobileUIControlData;
import com.branovia.mobile.ui.UIHandlerManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.ControlData;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobileapp.InvApp;

import java.awt.Component;
import java.awt.Container;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zaval.lw.LwToolkit;
import org.zaval.lw.LwWinLayer;

public class ControlsTest
{
	private InvApp app;
	/** Events the test handlers got: "handler:event=value". */
	private ArrayList seen = new ArrayList();

	@Before
	public void bootApp() throws Exception
	{
		app = new InvApp();
		app.boot();
		// Both boot and init run before any screen is shown.
		app.init();
	}

	@After
	public void closeFrame()
	{
		app.getFrame().dispose();
	}

	/**
	 * Registers the screen written as XML, in the form of the app definitions, and the pages of a
	 * page group.
	 */
	public static void register(String xml) throws Exception
	{
		// The root element becomes the registered screen. The loop checks the root's name on each
		// pass, so only a pagegroup has its pages registered too, each under its own id with the
		// group as parent.
		Element e = new SAXBuilder().build(new StringReader(xml)).getRootElement();
		ControlData group = data(e, null);
		MobileScreenRegistry.getInstance().registerScreen(e.getAttributeValue("id"), (MobileUIControlData) group);
		for (Iterator it = e.getChildren("page").iterator(); it.hasNext() && e.getName().equals("pagegroup");)
		{
			Element page = (Element) it.next();
			MobileScreenRegistry.getInstance().registerScreen(page.getAttributeValue("id"), (MobileUIControlData) data(page, group));
		}
	}

	private static ControlData data(Element e, ControlData parent)
	{
		// Every XML attribute is kept as a string value. Children are built recursively with no
		// parent, so only pages registered under a group get one.
		Hashtable values = new Hashtable();
		for (Iterator it = e.getAttributes().iterator(); it.hasNext();)
		{
			Attribute a = (Attribute) it.next();
			values.put(a.getName(), a.getValue());
		}
		List kids = e.getChildren();
		ControlData[] children = new ControlData[kids.size()];
		for (int i = 0; i < children.length; i++)
			children[i] = data((Element) kids.get(i), null);
		return new MobileUIControlData(e.getName(), values, children, parent);
	}

	/**
	 * A handler that records the events it gets and takes those whose name starts with take.
	 */
	private void handler(final String name, final String take)
	{
		// Records each event as "handler:event=value" and marks t_refuse with the value "bad" as
		// errored. Returning true takes the event, which stops it from going further outward.
		UIHandlerManager.getInstance().registerHandler(name, new UIEventHandler() {
			public boolean performEvent(UIEvent e)
			{
				seen.add(name + ":" + e.getEventName() + "=" + e.getValue());
				if ("t_refuse".equals(e.getEventName()) && "bad".equals(e.getValue()))
					e.setEventErrored();
				return e.getEventName().startsWith(take);
			}
		});
	}

	private PageControl show(String id) throws Exception
	{
		app.showScreen(id, null, true);
		// The current screen is cast to PageControl, so the id must name a page.
		return (PageControl) app.getCurrentScreen();
	}

	/**
	 * The link with this id inside c.
	 */
	public static MLinkImage link(Container c, String id)
	{
		// Searches depth first through nested containers and returns the first MLinkImage with
		// this id, or null when there is none.
		for (int i = 0; i < c.getComponentCount(); i++)
		{
			Component k = c.getComponent(i);
			if (k instanceof MLinkImage && id.equals(((MLinkImage) k).getId()))
				return (MLinkImage) k;
			MLinkImage found = k instanceof Container ? link((Container) k, id) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private LwWinLayer popups()
	{
		// The desktop's window layer, where popups open; its count is the number of popups open.
		return (LwWinLayer) LwToolkit.getDesktop(app.getFrame().getRoot()).getLayer(LwWinLayer.ID);
	}

	@Test
	public void everyControlComposesFromScreenData() throws Exception
	{
		handler("t_all", "t_");
		register("<page id='t_all' label='All' handler='t_all'>"
			+ "<menubar><menu id='m' label='M'><menuitem label='Item' event='t_item'/></menu></menubar>"
			+ "<toolbar><left><button id='b' label='B' event='t_click'/></left><right><link label='L' event='t_link'/></right></toolbar>"
			+ "<section label='S'><sectionrow><sectioncol><textbox id='tb' label='T'><lookup lookup='x'/></textbox></sectioncol></sectionrow></section>"
			+ "<sectionseparator/><label label='x'/><image image='none.png'/>"
			+ "<statebutton id='sb'><state id='a' label='A'/><state id='b' label='Bee' event='t_stateb' value='B'/></statebutton><stateful/>"
			+ "<tabgroup id='tg'><tab id='t1' label='One'><checkbox id='cb' label='C'/></tab><tab id='t2' label='Two'><dropdown id='dd' label='D'/></tab></tabgroup>"
			+ "<table id='tbl'><tablecolumn label='c1' dataattribute='A'/></table>"
			+ "<calendar label='Cal'/><spin id='sp' label='Sp'/><multilinetextbox label='ML'/><longdescription label='LD'/><reasonchange label='R'/>"
			+ "<signature/><filedialogue label='F'/><tree/><popupmenu/><menuview><menuitem label='V'/></menuview><progress/></page>");
		PageControl page = show("t_all");
		Container panel = (Container) page.getComponents()[0];
		assertTrue(app.getFrame().getRoot().isAncestorOf(panel));
		assertEquals(22, panel.getComponentCount()); // the page's title and its 21 controls

		StateControl state = (StateControl) page.findChild("sb");
		// Unknown state ids are ignored, so state b stays chosen, and the action raises b's event
		// with its value B.
		state.setNewState("b");
		state.setNewState("none"); // a state it does not have is ignored
		state.actionPerformed(null, null);
		assertTrue(seen.contains("t_all:t_stateb=B"));

		TabGroupControl tabs = (TabGroupControl) page.findChild("tg");
		assertEquals("t1", tabs.getCurrentTab().getId());
		// gototab sent down the page switches to t2, after which the dropdown on t2 is part of the
		// frame.
		page.sendEventDown(new UIEvent(this, "gototab", null, "t2"));
		assertEquals("t2", tabs.getCurrentTab().getId());
		assertTrue(app.getFrame().getRoot().isAncestorOf((Component) page.findChild("dd").getComponents()[0]));

		SpinControl spin = (SpinControl) page.findChild("sp");
		// One action leaves the spin's value at 1.
		spin.actionPerformed(null, null);
		assertEquals("1", spin.getControlValue());

		// a menu lists its items in a popup; the item chosen raises its event
		((MenuControl) page.findChild("m")).actionPerformed(null, null);
		// Link "0" is the first menu item; choosing it closes the popup.
		link((Container) popups().getComponent(0), "0").click();
		assertEquals(0, popups().count());
		assertTrue(seen.contains("t_all:t_item=null"));

		register("<pagegroup id='t_grp'><page id='t_gp1'/><page id='t_gp2'/></pagegroup>");
		show("t_gp2");
		// A page of a group is shown with the group control as its parent.
		assertTrue(app.getCurrentScreen().getParentControl() instanceof PageGroupControl);
		app.removeCurrentScreen(); // closed through its group
		assertEquals("t_all", app.getCurrentScreen().getId());
	}

	@Test
	public void eventsGoToTheNearestNamedHandlerThenTheAppsHandler() throws Exception
	{
		handler("t_pageh", "t_p");
		handler("t_secth", "t_s");
		register("<page id='t_ev' handler='t_pageh'><section handler='t_secth'>"
			+ "<button id='s' event='t_s1' value='v'/><button id='p' event='t_p1'/><button id='c' event='closepage'/></section></page>");
		// t_base is shown first so that closing t_ev has a screen to go back to.
		register("<page id='t_base'/>");
		show("t_base");
		PageControl page = show("t_ev");
		((ButtonControl) page.findChild("s")).actionPerformed(null, null);
		// The section's handler takes t_s1, so the page's handler never sees it.
		assertEquals("[t_secth:t_s1=v]", seen.toString());
		seen.clear();
		((ButtonControl) page.findChild("p")).actionPerformed(null, null);
		// The section passes t_p1 on, and the page's handler takes it.
		assertEquals("[t_secth:t_p1=null, t_pageh:t_p1=null]", seen.toString());
		// taken by neither: the app's handler closes the page
		((ButtonControl) page.findChild("c")).actionPerformed(null, null);
		assertEquals("t_base", app.getCurrentScreen().getId());
	}

	@Test
	public void requiredAndReadOnlyInputs() throws Exception
	{
		handler("t_v", "t_");
		register("<page id='t_req' handler='t_v'><textbox id='req' label='Qty' required='true'/>"
			+ "<textbox id='ro' inputmode='readonly'/><textbox id='val' validateevent='t_refuse'/></page>");
		PageControl page = show("t_req");
		TextboxControl req = (TextboxControl) page.findChild("req");
		assertTrue(((TextboxControl) page.findChild("ro")).getTextField().isEditable() == false);
		assertTrue(req.getTextField().isEditable());

		// The empty required input fails the check and opens one message popup.
		assertFalse(page.checkRequiredFields());
		assertEquals(1, popups().count()); // "Qty is required."
		// Answers the popup through its link with id 1 before the next check.
		link((Container) popups().getComponent(0), "1").click();
		req.setVisibility(false); // a hidden input is not asked for
		assertTrue(page.checkRequiredFields());
		req.setVisibility(true);
		req.setRequired(false);
		assertTrue(page.checkRequiredFields());

		// what is typed goes through the validate event; a refused value fails the page
		TextboxControl val = (TextboxControl) page.findChild("val");
		val.getTextField().setText("bad");
		UIEvent save = new UIEvent(page, "save", null, null);
		// The handler marks "bad" as errored through the validate event, so the save fails and the
		// event carries the error.
		assertFalse(page.savePage(save));
		assertTrue(save.errorOccured());
		val.getTextField().setText("good");
		assertTrue(page.validateControl());
		assertEquals("[t_v:t_refuse=bad, t_v:t_refuse=good]", seen.toString());
		assertTrue(page.validateControl()); // taken in once
		// With the text unchanged since the last check, the second validation raises no event, so
		// seen still holds two entries.
		assertEquals(2, seen.size());
	}
}
