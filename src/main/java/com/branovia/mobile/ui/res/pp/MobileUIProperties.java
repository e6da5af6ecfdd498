package com.branovia.mobile.ui.res.pp;

import com.branovia.mobile.app.CDCMobileDeviceUIApplication;

import java.util.Hashtable;

/**
 * The UI settings of the running application: "/properties/ui.properties" overlaid with
 * "/properties/<app>.properties", read once per application.
 */
public class MobileUIProperties
{
	private static CDCMobileDeviceUIApplication owner;
	private static Hashtable settings = new Hashtable();

	/**
	 * Synchronized so that owner and settings change together for concurrent callers.
	 */
	private static synchronized Hashtable getSettings()
	{
		CDCMobileDeviceUIApplication app = UIUtil.getApplication();
		// Reloaded whenever the running application changes, so each application's files are read
		// once while it runs.
		if (app != owner)
		{
			owner = app;
			Hashtable loaded = app == null ? null : app.loadUISettings("properties");
			// With no application or no settings, an empty table makes every lookup give null.
			settings = loaded == null ? new Hashtable() : loaded;
		}
		return settings;
	}

	/**
	 * The setting, or null when it is not set.
	 */
	public static String getStringValue(String key)
	{
		return (String) getSettings().get(key);
	}

	/**
	 * The setting as a number; def when it is not set or not a number.
	 */
	public static int getIntValue(String key, int def)
	{
		try
		{
			// A missing key throws NullPointerException and a bad number throws
			// NumberFormatException; both are RuntimeExceptions, so def is returned.
			return Integer.parseInt(getStringValue(key).trim());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	public static boolean getBooleanValue(String key)
	{
		// Case is ignored, and anything but true, including a missing key, gives false.
		return "true".equalsIgnoreCase(getStringValue(key));
	}
}
