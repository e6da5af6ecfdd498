package com.branovia.mobile.ui;

import com.branovia.mobile.ui.event.UIEventHandler;

import java.util.Hashtable;

/**
 * The event handlers by the names that screens refer to in their "handler" attribute.
 */
public class UIHandlerManager
{
	private static UIHandlerManager instance = new UIHandlerManager();
	private Hashtable handlers = new Hashtable();

	public static UIHandlerManager getInstance()
	{
		return instance;
	}

	public void registerHandler(String name, UIEventHandler handler)
	{
		// A later registration under the same name replaces the earlier handler, and Hashtable
		// refuses a null name or handler.
		handlers.put(name, handler);
	}

	/**
	 * The handler registered under name, or null.
	 */
	public UIEventHandler getHandler(String name)
	{
		return (UIEventHandler) handlers.get(name);
	}
}
