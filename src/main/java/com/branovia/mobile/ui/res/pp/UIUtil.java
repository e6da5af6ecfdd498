package com.branovia.mobile.ui.res.pp;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.app.MobileDeviceAppSession;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.pp.components.PopUpWindow;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.MenuBarControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TabGroupControl;

import java.awt.Component;

/**
 * Shortcuts of the screens to the running application: navigation, message boxes, events.
 */
public class UIUtil
{
	/** Button flags of showMessageBox: Yes and No (with Cancel). */
	public static final int YES = 4, NO = 8;

	/**
	 * The running application (the session's "APPLICATION"), or null before boot.
	 */
	public static CDCMobileDeviceUIApplication getApplication()
	{
		return (CDCMobileDeviceUIApplication) MobileDeviceAppSession.getSession().getAttribute("APPLICATION");
	}

	public static AbstractMobileControl getCurrentScreen()
	{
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

	public static void showPageNoSave(String id, AbstractMobileControl launching) throws MobileApplicationException
	{
		getApplication().showScreen(id, launching, false, false);
	}

	/** Opens the page over the current one, after the current page's save. */
	public static void gotoPage(String id, AbstractMobileControl launching) throws MobileApplicationException
	{
		getApplication().showScreen(id, launching, true);
	}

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
		if (!(screen instanceof PageControl))
		{
			return;
		}
		AbstractMobileControl menu = ((PageControl) screen).findChild(MenuBarControl.class);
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
		showFailureMessageBox(e instanceof MobileApplicationException ? ((MobileApplicationException) e).getCompleteMessage() : e.getMessage());
	}

	public static boolean checkESignature(UIEvent event, MobileMboDataBean bean) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: e-signature");
	}

	public static boolean checkESignature(UIEvent event, MobileMboDataBean bean, String option) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: e-signature");
	}

	public static boolean checkESignatureWithSave(UIEvent event, MobileMboDataBean bean, String option) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: e-signature");
	}

	public static void startWorkerThread(UIEventHandler handler, UIEvent event)
	{
		throw new UnsupportedOperationException("issue 6: work in a worker thread");
	}
}
