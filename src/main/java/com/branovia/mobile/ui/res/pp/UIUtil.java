package com.branovia.mobile.ui.res.pp;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.app.MobileDeviceAppSession;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.pp.components.DefaultProgressObserver;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.PopUpWindow;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.MenuBarControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TabGroupControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;

import java.awt.Component;
import java.awt.EventQueue;

/**
 * Shortcuts of the screens to the running application: navigation, message boxes, events.
 */
public class UIUtil
{
	/** Button flags of showMessageBox: Yes and No (with Cancel). */
	public static final int YES = 4, NO = 8;
	/** The e-signature asked for: the event waiting on it, its earlier answer, its dialog, the bean to save. */
	private static UIEvent esigEvent;
	/**
	 * Only one e-signature request is held at a time; asking again before the answer comes
	 * replaces the earlier one.
	 */
	private static String esigResponse;
	private static PageControl esigDialog;
	private static MobileMboDataBean esigBean;

	/**
	 * The running application (the session's "APPLICATION"), or null before boot.
	 */
	public static CDCMobileDeviceUIApplication getApplication()
	{
		return (CDCMobileDeviceUIApplication) MobileDeviceAppSession.getSession().getAttribute("APPLICATION");
	}

	public static AbstractMobileControl getCurrentScreen()
	{
		// This assumes the application is running; before boot getApplication is null and this
		// call fails.
		return getApplication().getCurrentScreen();
	}

	public static UIEventHandler getAppEventHandler()
	{
		return getApplication().getAppEventHandler();
	}

	public static void refreshCurrentScreen() throws MobileApplicationException
	{
		getCurrentScreen().refresh(null);
	}

	/** Opens the page in place of the current one, after the current page's save. */
	public static void showPage(String id) throws MobileApplicationException
	{
		getApplication().showScreen(id);
	}

	/**
	 * Same as showPage, but without the current page's save.
	 */
	public static void showPageNoSave(String id, AbstractMobileControl launching) throws MobileApplicationException
	{
		getApplication().showScreen(id, launching, false, false);
	}

	/** Opens the page over the current one, after the current page's save. */
	public static void gotoPage(String id, AbstractMobileControl launching) throws MobileApplicationException
	{
		getApplication().showScreen(id, launching, true);
	}

	/**
	 * Same as gotoPage, but without the current page's save.
	 */
	public static void gotoPageNoSave(String id, AbstractMobileControl launching) throws MobileApplicationException
	{
		getApplication().showScreen(id, launching, true, false);
	}

	/** Leaves the current page after its save. */
	public static void closePage() throws MobileApplicationException
	{
		getApplication().removeCurrentScreen(true);
	}

	/** Leaves the current page without saving. */
	public static void cancelPage() throws MobileApplicationException
	{
		getApplication().removeCurrentScreen(false);
	}

	/**
	 * The tab group on the control's page, or null.
	 */
	public static TabGroupControl getTabGroup(AbstractMobileControl control)
	{
		PageControl page = control.getPage();
		return page == null ? null : (TabGroupControl) page.findChild(TabGroupControl.class);
	}

	/**
	 * Enables or disables the menu bar of the current page.
	 */
	public static void enableMenu(boolean enable)
	{
		CDCMobileDeviceUIApplication app = getApplication();
		AbstractMobileControl screen = app == null ? null : app.getCurrentScreen();
		// With no application, or a current screen that is not a page, the menu is left as it is.
		if (!(screen instanceof PageControl))
		{
			return;
		}
		AbstractMobileControl menu = ((PageControl) screen).findChild(MenuBarControl.class);
		// A page without a menu bar, or a bar with no components, is skipped.
		for (int i = 0; menu != null && menu.getComponents() != null && i < menu.getComponents().length; i++)
		{
			((Component) menu.getComponents()[i]).setEnabled(enable);
		}
	}

	public static void setPageFocus()
	{
		AbstractMobileControl screen = getCurrentScreen();
		if (screen instanceof PageControl)
		{
			((PageControl) screen).setPageFocus();
		}
	}

	/** Raises the named event on the current screen. */
	public static void handleEvent(String eventName)
	{
		getCurrentScreen().handleEvent(eventName, null, null);
	}

	public static void sendEvent(UIEvent event)
	{
		getCurrentScreen().handleEvent(event);
	}

	/**
	 * True for null, empty or all-blank text: "  " counts as null.
	 */
	public static boolean isNull(String value)
	{
		return value == null || value.trim().length() == 0;
	}

	public static void showMessageBox(String message)
	{
		showMessageBox(message, "info", 0, null);
	}

	/**
	 * A box of the type ("info", "question", "failure"; its icon is the setting
	 * messagebox.<type>.icon) with OK, or with Yes, No and Cancel when buttons has YES or NO. The
	 * answer goes back to replyTo.
	 */
	public static void showMessageBox(String message, String type, int buttons, UIEvent replyTo)
	{
		// Either YES or NO gives layout 3 (Yes, No, Cancel); any other flags give layout 0 (OK).
		// Buttons 4 give 3, and buttons 1 give 0.
		int layout = (buttons & (YES | NO)) != 0 ? 3 : 0;
		new PopUpWindow(replyTo, message, layout, MobileUIProperties.getStringValue("messagebox." + type + ".icon")).show();
	}

	public static void showFailureMessageBox(String message)
	{
		showMessageBox(message, "failure", 0, null);
	}

	public static void showInfoMessageBox(String message)
	{
		showMessageBox(message, "info", 0, null);
	}

	/** Asks with OK and Cancel; the event comes back with the answer "1" or "2". */
	public static void showOKCANCELMessageBox(UIEvent event, String message)
	{
		new PopUpWindow(event, message, 2, MobileUIProperties.getStringValue("messagebox.question.icon")).show();
	}

	public static void showYESNOCANCELMessageBox(UIEvent event, String message)
	{
		showMessageBox(message, "question", YES | NO, event);
	}

	public static void showExceptionMessage(Exception e, Object owner, int buttons)
	{
		// This always shows an OK failure box. It uses the complete message of a
		// MobileApplicationException, else the exception's own message.
		showFailureMessageBox(e instanceof MobileApplicationException ? ((MobileApplicationException) e).getCompleteMessage() : e.getMessage());
	}

	/**
	 * checkESignature with the options the current screen names ("esignature").
	 */
	public static boolean checkESignature(UIEvent event, MobileMboDataBean bean) throws MobileApplicationException
	{
		AbstractMobileControl screen = getCurrentScreen();
		// With no screen there are no options, so no signature is asked.
		return askESignature(event, null, screen == null ? null : screen.getStringValue("esignature"));
	}

	/**
	 * True when the event may go on: it has passed the e-signature, or none of the application
	 * options (a comma list) needs one. Otherwise the e-signature dialog is shown and false
	 * returned; the event comes back once the user has answered (see resumeAfterESignature).
	 */
	public static boolean checkESignature(UIEvent event, MobileMboDataBean bean, String option) throws MobileApplicationException
	{
		return askESignature(event, null, option);
	}

	/**
	 * checkESignature that saves the bean once the signature is given.
	 */
	public static boolean checkESignatureWithSave(UIEvent event, MobileMboDataBean bean, String option) throws MobileApplicationException
	{
		return askESignature(event, bean, option);
	}

	private static boolean askESignature(UIEvent event, MobileMboDataBean toSave, String options) throws MobileApplicationException
	{
		// An event that is coming back signed goes on without asking again.
		if (event.hasPassedESig() || !isESignatureRequired(options))
		{
			return true;
		}
		// The dialog is composed again on each ask; resumeAfterESignature reads the user and
		// password from these components.
		esigDialog = (PageControl) getApplication().getScreen("esigDialog");
		esigDialog.setComponents(esigDialog.composeComponents());
		esigEvent = event;
		// The dialog's answer overwrites the event's response, so the earlier one is kept here and
		// put back in resumeAfterESignature.
		esigResponse = event.getMsgResponse();
		esigBean = toSave;
		new PopUpWindow((MPanel) esigDialog.getComponents()[0], event).show();
		return false;
	}

	/**
	 * Whether one of the options is among those the setting "esignature.options" lists.
	 */
	private static boolean isESignatureRequired(String options)
	{
		String enabled = MobileUIProperties.getStringValue("esignature.options");
		// No options asked, or none set, means no signature is needed.
		if (options == null || enabled == null)
		{
			return false;
		}
		// Items are trimmed and matched case-blind: options "Save, close" match the setting
		// "CLOSE".
		String[] asked = options.split(","), listed = enabled.split(",");
		for (int i = 0; i < asked.length; i++)
		{
			for (int j = 0; j < listed.length; j++)
			{
				if (asked[i].trim().equalsIgnoreCase(listed[j].trim()))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Called as an event comes back: for the one the e-signature dialog answers, it gets back
	 * the answer it had before and true when the dialog's user is the signed-in user with the
	 * password of the sign-in (the session's "PASSWORD"). It is then marked as having passed
	 * (and the bean to save is saved); otherwise it is errored, after a message when the
	 * signature is wrong. Any other event: true.
	 */
	public static boolean resumeAfterESignature(UIEvent event) throws MobileApplicationException
	{
		// Only the very event object handed to askESignature is taken here.
		if (event != esigEvent)
		{
			return true;
		}
		// Cleared first, so the event is resumed once only, whether it passes or errors.
		esigEvent = null;
		String answer = event.getMsgResponse();
		// Restored before any return, so the event carries its earlier answer in every outcome.
		event.setMsgResponse(esigResponse);
		if (!"esigok".equals(answer))
		{
			event.setEventErrored();
			return false;
		}
		String user = ((TextboxControl) esigDialog.findChild("esiguser")).getControlValue();
		String password = ((TextboxControl) esigDialog.findChild("esigpassword")).getControlValue();
		// The user name is compared case-blind, and the password exactly.
		if (!user.equalsIgnoreCase(getApplication().getCurrentUser()) || !password.equals(MobileDeviceAppSession.getSession().getAttribute("PASSWORD")))
		{
			event.setEventErrored();
			showFailureMessageBox(MobileMessageGenerator.generate("esiginvalid", null));
			return false;
		}
		// With this mark, askESignature lets the event through when it is checked again.
		event.setPassedESig(true);
		if (esigBean != null)
		{
			esigBean.getDataBeanManager().save();
		}
		return true;
	}

	/**
	 * Runs the handler on the event in a worker thread (thread status 1) under the progress popup,
	 * whose observer the event carries. Then, back on the UI thread, the popup closes and the
	 * handler gets the event with status 2 (finished) or 3 (failed, the exception on the event),
	 * and last with 0 (done).
	 */
	public static void startWorkerThread(final UIEventHandler handler, final UIEvent event)
	{
		final DefaultProgressObserver observer;
		try
		{
			// If the progress popup cannot open, the message is shown and no work starts.
			observer = (DefaultProgressObserver) getApplication().showProgressScreen(getCurrentScreen(), event);
		}
		catch (MobileApplicationException e)
		{
			showFailureMessageBox(e.getCompleteMessage());
			return;
		}
		event.setProgressObserver(observer);
		Thread worker = new Thread() {
			public void run()
			{
				event.setThreadStatus(1);
				try
				{
					handler.performEvent(event);
					event.setThreadStatus(2);
				}
				catch (Exception e)
				{
					event.setException(e);
					event.setThreadStatus(3);
				}
				// The popup and the handler's follow-up calls run on the AWT event thread, where
				// components are touched.
				EventQueue.invokeLater(new Runnable() {
					public void run()
					{
						observer.getWindow().closeWindow();
						try
						{
							// If the status 2 or 3 call throws, the status 0 call is skipped and
							// the failure is shown.
							handler.performEvent(event);
							event.setThreadStatus(0);
							handler.performEvent(event);
						}
						catch (Exception e)
						{
							showExceptionMessage(e, null, 0);
						}
					}
				});
			}
		};
		// The popup is given the thread before the thread starts.
		observer.getWindow().setBackgroundThread(worker);
		worker.start();
	}
}
