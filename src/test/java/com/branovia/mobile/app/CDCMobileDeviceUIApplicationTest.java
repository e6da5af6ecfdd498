/*
 * Boots an inventory app before each test and disposes its frame after, then drives it end to end.
 * The tests check the login start page, the screen stack rules, message box answers, worker
 * threads under a progress popup, how scans are routed, e-signatures, frame size and merged
 * settings files. Pages are registered on the fly, either as bare control data through page or as
 * XML through ControlsTest.register. Their handlers are registered by name in UIHandlerManager.
 * Popups are counted on the window layer of the frame's desktop, and stack prints the open screens
 * with the bottom one first.
 */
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
import com.branovia.mobile.sensor.StandInReader;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.PopUpWindow;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.ButtonControl;
import com.branovia.mobile.ui.res.pp.controls.ControlsTest;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;
import com.branovia.mobileapp.InvApp;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zaval.lw.LwToolkit;
import org.zaval.lw.LwWinLayer;

public class CDCMobileDeviceUIApplicationTest
{
	/**
	 * Some tests replace this app with a subclass, and closeFrame disposes whichever app is
	 * current.
	 */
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
		TextboxControl user = (TextboxControl) ((PageControl) app.getCurrentScreen()).findChild("username");
		assertTrue(user.getTextField().isShowing());
		assertEquals("Branovia Mobile Login", app.getFrame().getTitle());
	}

	/**
	 * Registers a page with only an id; given a handler name, the page also gets the init event
	 * failinit, sent to that handler.
	 */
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

	/**
	 * Open screen ids joined by spaces, bottom first, for example "t_a t_b t_c"; an empty string
	 * when none is open.
	 */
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
		// Showing t_a later clears the whole stack because it is the startup screen.
		app.setStartupScreenId("t_a");
		// A failing init on an empty stack opens nothing.
		assertNull(app.showScreen("t_fail"));
		assertEquals("", stack());

		app.showScreen("t_a");
		// With true as the third argument the page is pushed over the current one instead of
		// replacing the top.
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
		// After the top is removed, the screen below must be back in the frame's root.
		assertTrue(app.getFrame().getRoot().isAncestorOf((java.awt.Component) app.getCurrentScreen().getComponents()[0]));
		app.showScreen("t_b", null, true);
		app.showScreen("t_a"); // the startup screen clears the stack
		assertEquals("t_a", stack());

		// an event sent to a screen: the screen takes the top's place, or goes over it with
		// stackpage, and handles the event; when handling fails the stack is as before
		ControlsTest.register("<page id='t_s' handler='t_failing'/>");
		ControlsTest.register("<page id='t_st' handler='t_failing' stackpage='true'/>");
		app.showScreen("t_b", null, true);
		// The go event is not failinit, so the handler accepts it and t_s takes t_b's place on
		// top.
		assertTrue(app.sendEventToScreen("t_s", new UIEvent(app.getCurrentScreen(), "go", null, null)));
		assertEquals("t_a t_s", stack());
		app.sendEventToScreen("t_st", new UIEvent(app.getCurrentScreen(), "go", null, null));
		assertEquals("t_a t_s t_st", stack());
		// The handler marks failinit as errored, so t_fail is not pushed and the stack stays as it
		// was.
		app.sendEventToScreen("t_fail", new UIEvent(app.getCurrentScreen(), "failinit", null, null));
		assertEquals("t_a t_s t_st", stack());
		app.clearPageStack();
		assertEquals("", stack());
	}

	private LwWinLayer popups()
	{
		return (LwWinLayer) LwToolkit.getDesktop(app.getFrame().getRoot()).getLayer(LwWinLayer.ID);
	}

	@Test
	public void messageBoxAnswersTheAskingEvent() throws Exception
	{
		app.init();
		final ArrayList answers = new ArrayList();
		UIHandlerManager.getInstance().registerHandler("t_ask", new UIEventHandler() {
			public boolean performEvent(UIEvent e)
			{
				// Records every response the handler sees, tagged user when the event is the app's
				// current user event.
				answers.add(e.getMsgResponse() + (app.getUserEvent() == e ? " user" : ""));
				if ("-1".equals(e.getMsgResponse()))
					UIUtil.showOKCANCELMessageBox(e, "Sure?");
				return true;
			}
		});
		ControlsTest.register("<page id='t_box' handler='t_ask'><button id='ask' event='ask'/></page>");
		app.showScreen("t_box");
		((ButtonControl) ((PageControl) app.getCurrentScreen()).findChild("ask")).actionPerformed(null, null);
		assertEquals(1, popups().count());
		ControlsTest.link(popups(), "1").click(); // OK
		assertEquals(0, popups().count());
		// The same event comes back with the box's answer: first -1 (no answer yet, so the box is
		// shown), then 1 for OK, and both times it is the user event.
		assertEquals("[-1 user, 1 user]", answers.toString());
	}

	@Test
	public void workerThreadRunsUnderTheProgressPopup() throws Exception
	{
		app.init();
		page("t_a", null);
		app.showScreen("t_a");
		final Vector steps = new Vector();
		final CountDownLatch popupSeen = new CountDownLatch(1);
		UIEvent work = new UIEvent(app.getCurrentScreen(), "work", null, null);
		UIUtil.startWorkerThread(new UIEventHandler() {
			public boolean performEvent(UIEvent e)
			{
				// Status 1 is the worker pass: it sets a progress message, then waits until the
				// test has counted the popup, so the popup cannot close first.
				if (e.getThreadStatus() == 1)
				{
					e.getProgressObserver().setWorkProgressMessage("Half done");
					try
					{
						popupSeen.await(5, TimeUnit.SECONDS);
					}
					catch (InterruptedException ex)
					{
					}
				}
				steps.add(e.getThreadStatus() + (EventQueue.isDispatchThread() ? " ui" : " worker"));
				return true;
			}
		}, work);
		assertEquals(1, popups().count());
		popupSeen.countDown();
		// Polls up to 100 times at 50 ms each, about five seconds, until all three passes are
		// recorded.
		for (int i = 0; i < 100 && steps.size() < 3; i++)
			Thread.sleep(50);
		// The work runs once on the worker thread, then twice on the UI thread, with statuses 2
		// and 0.
		assertEquals("[1 worker, 2 ui, 0 ui]", steps.toString());
		assertEquals(0, popups().count());
	}

	@Test
	public void scansGoToTheScreenOrTheFocusedInput() throws Exception
	{
		app.init();
		final ArrayList seen = new ArrayList();
		UIHandlerManager.getInstance().registerHandler("t_scan", new UIEventHandler() {
			public boolean performEvent(UIEvent e)
			{
				seen.add(e.getEventName() + "=" + e.getValue());
				// Returning true consumes the read; a value not starting with take is left for the
				// focused input.
				return String.valueOf(e.getValue()).startsWith("take");
			}
		});
		ControlsTest.register("<page id='t_scan' handler='t_scan' rfid='true'><textbox id='in'/></page>");
		app.showScreen("t_scan");
		app.activateBarCodeReader(app);
		app.activateRFIDReader(app);
		StandInReader barcode = (StandInReader) app.getBarcodeReader();
		barcode.read("take1");
		((StandInReader) app.getRFIDReader()).read("tag7");
		// Each read reaches the page handler named barcoderead or rfidread, with the scanned text
		// as the event value.
		assertEquals("[barcoderead=take1, rfidread=tag7]", seen.toString());

		// a scan the handlers leave goes to the input that has the focus
		app.getFrame().setVisible(true);
		TextboxControl in = (TextboxControl) ((PageControl) app.getCurrentScreen()).findChild("in");
		// Waits up to 500 times at 20 ms each, about ten seconds, for the text field to own the
		// focus.
		for (int i = 0; i < 500 && !in.getTextField().isFocusOwner(); i++)
		{
			if (i % 25 == 0) // the window may take a while to get the focus on a busy display
				in.requestFocus();
			Thread.sleep(20);
		}
		assertTrue(in.getTextField().isFocusOwner());
		// The handler sees A-100 but returns false, so the text goes into the focused textbox.
		barcode.read("A-100");
		assertEquals("A-100", in.getControlValue());

		app.setStopEvents(true);
		barcode.read("take2");
		// seen still holds only take1, tag7 and A-100; take2 was dropped while events are stopped.
		assertEquals(3, seen.size());
		barcode.fail(new Exception("jam"));
		app.deactivateBarCodeReader(app);
		// Once the barcode reader is deactivated, a read reaches no handler.
		barcode.read("take3");
		assertEquals(3, seen.size());
		assertEquals(0, popups().count()); // read errors are not shown either while events stop
	}

	/** An app whose user WILSON needs an e-signature for the option T_OPT. */
	static class SigningApp extends InvApp
	{
		/**
		 * Adds T_OPT to the options that need an e-signature.
		 */
		public Hashtable loadUISettings(String f)
		{
			Hashtable settings = super.loadUISettings(f);
			settings.put("esignature.options", "OTHER,T_OPT");
			return settings;
		}

		/**
		 * The dialog is filled with this name in lower case and signing still succeeds, so the
		 * user name is matched ignoring case.
		 */
		public String getCurrentUser()
		{
			return "WILSON";
		}
	}

	@Test
	public void eSignatureLetsTheEventGoOnOnlyWhenGiven() throws Exception
	{
		// The default app's frame is closed before the app is replaced.
		app.getFrame().dispose();
		app = new SigningApp();
		app.boot();
		app.init();
		// Signatures are checked against this session password, so "pw" passes and "wrong" does
		// not.
		MobileDeviceAppSession.getSession().setAttribute("PASSWORD", "pw");
		final ArrayList passes = new ArrayList();
		UIHandlerManager.getInstance().registerHandler("t_sign", new UIEventHandler() {
			public boolean performEvent(UIEvent e) throws com.branovia.mobile.MobileApplicationException
			{
				passes.add(UIUtil.checkESignature(e, null, "T_OPT") ? "signed" : "asked");
				return true;
			}
		});
		ControlsTest.register("<page id='t_sig' handler='t_sign'><button id='do' event='do'/></page>");
		app.showScreen("t_sig");
		ButtonControl button = (ButtonControl) ((PageControl) app.getCurrentScreen()).findChild("do");
		sign(button, "wrong");
		assertEquals(1, popups().count()); // the wrong signature is told
		ControlsTest.link(popups(), "1").click();
		sign(button, "pw");
		assertEquals(0, popups().count());
		// Each button click runs the handler, which asks first; only the right password runs the
		// event again, this time signed, so the wrong password adds no entry.
		assertEquals("[asked, asked, signed]", passes.toString());
	}

	private void sign(ButtonControl button, String password)
	{
		button.actionPerformed(null, null);
		// The signature dialog is the first popup, and its page control holds the user and
		// password textboxes.
		PageControl dialog = (PageControl) ((PopUpWindow) popups().getComponent(0)).getChildPanel().getController();
		((TextboxControl) dialog.findChild("esiguser")).getTextField().setText("wilson");
		((TextboxControl) dialog.findChild("esigpassword")).getTextField().setText(password);
		ControlsTest.link(popups(), "esigok").click();
	}

	/** An app whose settings give no frame height. */
	static class UnsizedApp extends InvApp
	{
		public Hashtable loadUISettings(String f)
		{
			Hashtable settings = super.loadUISettings(f);
			settings.remove("app.height");
			return settings;
		}
	}

	@Test
	public void frameSizeFromTheSettingsElseFixedOnAWideScreen() throws Exception
	{
		app.start();
		assertEquals(new java.awt.Dimension(240, 320), app.getFrame().getSize());
		app.getFrame().dispose();
		app = new UnsizedApp();
		app.boot();
		app.start();
		// With no app.height setting the frame is a fixed 250 by 295 instead of the set size.
		assertEquals(new java.awt.Dimension(250, 295), app.getFrame().getSize());
	}

	@Test
	public void uiSettingsMergeAppOverShared()
	{
		// In t1, a value is the text after the first equals sign with leading spaces kept, keys
		// keep trailing spaces, and the shared file's entries are merged in.
		Hashtable t1 = app.loadUISettings("t1");
		assertEquals("1", t1.get("a"));
		assertEquals("2=3", t1.get("b"));
		assertEquals(" 4", t1.get("c ")); // the last line has no line end
		assertEquals(" y", t1.get("shared "));
		assertEquals("5", t1.get("d"));
		assertEquals(5, t1.size());
		assertEquals("ui", app.loadUISettings("t2").get("only"));
		// A name with no settings file gives null.
		assertNull(app.loadUISettings("none"));
	}
}
