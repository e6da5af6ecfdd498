package com.branovia.mobile.app;

import java.util.Hashtable;

/**
 * The device's session: values shared by the whole running app, by name (e.g. "APPLICATION").
 */
public class MobileDeviceAppSession
{
	/**
	 * There is one session for the running app, and getSession always returns it.
	 */
	private static MobileDeviceAppSession session = new MobileDeviceAppSession();
	private Hashtable attributes = new Hashtable();

	public static MobileDeviceAppSession getSession()
	{
		return session;
	}

	/**
	 * The value, or null when none is set.
	 */
	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		// Hashtable refuses null, so a null name or value throws NullPointerException.
		attributes.put(name, value);
	}
}
