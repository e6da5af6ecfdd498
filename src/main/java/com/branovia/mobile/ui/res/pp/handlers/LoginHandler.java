package com.branovia.mobile.ui.res.pp.handlers;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.event.UIEventHandler;

/**
 * Handles the login screen: signs the user in with the server.
 */
public class LoginHandler implements UIEventHandler
{
	public boolean performEvent(UIEvent event) throws MobileApplicationException
	{
		if (event != null && "login".equals(event.getEventName()))
		{
			throw new UnsupportedOperationException("issue 5: login");
		}
		return false;
	}
}
