package com.branovia.mobile.app;

import com.branovia.mobile.ui.res.pp.MobileUIProperties;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The refresh thread of the device apps: every "autorefresh.minutes" (setting, 15 by default) it
 * synchronises the running app with the server; a failed attempt waits for the next turn.
 */
public class CDCAutoRefreshWorkThread extends AutoRefreshWorkThread
{
	public void run()
	{
		CDCMobileDeviceApplication app = (CDCMobileDeviceApplication) MobileDeviceAppSession.getSession().getAttribute("APPLICATION");
		// Minutes to milliseconds: the default of 15 gives 900000 ms.
		long interval = 60000L * MobileUIProperties.getIntValue("autorefresh.minutes", 15);
		while (true)
		{
			try
			{
				// The thread sleeps first, because login has just synchronised before it starts
				// this thread.
				Thread.sleep(interval);
				app.sync();
			}
			catch (InterruptedException e)
			{
				// An interrupt is the only thing that ends the loop.
				return;
			}
			catch (Exception e)
			{
				// The sync is synchronized, so an automatic turn never overlaps a sync or login
				// that is already running.
				Logger.getLogger(getClass().getName()).log(Level.WARNING, "automatic refresh failed", e);
			}
		}
	}
}
