package com.branovia.mobile.ui.res.pp.handlers;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.CDCMobileDeviceUIApplication;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.TextboxControl;

/**
 * Handles the login screen: signs the user in with the server (the user and password fields of
 * the page) and opens the start center, or goes back to the pages the login was shown over; a
 * refusal is shown and the login page stays.
 */
public class LoginHandler implements UIEventHandler
{
	/**
	 * Only "login" is handled. Any other event, or null, returns false and is left to other
	 * handlers.
	 */
	public boolean performEvent(UIEvent event) throws MobileApplicationException
	{
		if (event != null && "login".equals(event.getEventName()))
		{
			PageControl page = ((AbstractMobileControl) event.getCreatingObject()).getPage();
			CDCMobileDeviceUIApplication app = UIUtil.getApplication();
			// If login throws, no screen is changed and the login page stays.
			app.login(((TextboxControl) page.findChild("username")).getControlValue(), ((TextboxControl) page.findChild("password")).getControlValue());
			// a login over the open pages (the session had ended) goes back to them
			if (app.getActiveScreens().nextElement() != page)
				app.removeLoginScreen();
			else
				app.showScreen(app.getStartupScreenId());
			// true marks the event as handled.
			return true;
		}
		return false;
	}
}
