package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ProgressObserver;

/**
 * Shows the progress of work in the progress popup.
 */
public class DefaultProgressObserver implements ProgressObserver
{
	private PopUpWindow window;

	public DefaultProgressObserver(PopUpWindow window)
	{
		this.window = window;
	}

	public void setWorkProgressMessage(String message)
	{
		throw new UnsupportedOperationException("issue 6: progress messages in the progress popup");
	}
}
