package com.branovia.mobile.ui.event;

import com.branovia.mobile.MobileApplicationException;

/**
 * Handles the events of the screens that name it; true when it handled the event, false lets
 * the event go on to the next handler.
 */
public interface UIEventHandler
{
	/**
	 * A false return does not mark the event errored; setEventErrored does that.
	 */
	boolean performEvent(UIEvent event) throws MobileApplicationException;
}
