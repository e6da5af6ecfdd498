package com.branovia.mobile;

import com.branovia.mobile.ui.MobileUIControlData;

import java.util.Hashtable;

/**
 * Screen data by screen id: the system app's screens (login, progress, message and e-signature
 * dialogs) are registered before login, the app's screens once its metadata is read.
 */
public class MobileScreenRegistry
{
	/**
	 * One registry for the whole run, made when the class loads.
	 */
	private static MobileScreenRegistry instance = new MobileScreenRegistry();
	private Hashtable screens = new Hashtable();

	public static MobileScreenRegistry getInstance()
	{
		return instance;
	}

	public void registerScreen(String id, MobileUIControlData data)
	{
		// An id registered again keeps only its newest data, so an app screen with a system
		// screen's id replaces that screen.
		screens.put(id, data);
	}

	/**
	 * The data of the screen with this id, or null when none is registered.
	 */
	public MobileUIControlData getScreenData(String id)
	{
		return (MobileUIControlData) screens.get(id);
	}
}
