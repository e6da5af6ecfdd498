/*
 * Passes progress messages from running work into a popup window. setWorkProgressMessage finds the
 * progress control on the page behind the popup's child panel, sets the text, and resizes the
 * popup to fit. UIUtil.startWorkerThread uses getWindow to reach the same popup and close it.
 */
package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ProgressObserver;
import com.branovia.mobile.ui.res.pp.controls.PageControl;
import com.branovia.mobile.ui.res.pp.controls.ProgressControl;

import java.awt.Dimension;

/**
 * Shows the progress of work in the progress popup: each message in the popup page's progress
 * control.
 */
public class DefaultProgressObserver implements ProgressObserver
{
	private PopUpWindow window;

	public DefaultProgressObserver(PopUpWindow window)
	{
		this.window = window;
	}

	public PopUpWindow getWindow()
	{
		return window;
	}

	public void setWorkProgressMessage(String message)
	{
		MPanel panel = window.getChildPanel();
		// The child panel's controller must be a PageControl or this cast fails. If the page has
		// no progress control, the message is dropped and the window is left as it is.
		ProgressControl progress = (ProgressControl) ((PageControl) panel.getController()).findChild(ProgressControl.class);
		if (progress != null)
		{
			progress.setMessage(message);
			Dimension d = panel.getPreferredSize();
			// Adds 10 by 5 pixels of margin, so a 200x60 panel gives a 210x65 popup.
			window.setSize(d.width + 10, d.height + 5);
			window.validate();
		}
	}
}
