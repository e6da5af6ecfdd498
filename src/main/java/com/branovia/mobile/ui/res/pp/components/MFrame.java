package com.branovia.mobile.ui.res.pp.components;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.zaval.lw.LwComponent;
import org.zaval.lw.LwContainer;
import org.zaval.lw.LwDesktop;

/**
 * The application's window: a desktop whose root layer shows the current page, with popups on
 * the window layer above it. Closing the window ends the application.
 */
public class MFrame extends Frame
{
	private LwDesktop desktop = new LwDesktop();

	public MFrame()
	{
		setLayout(new BorderLayout());
		add(desktop, BorderLayout.CENTER);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});
	}

	public LwComponent getRoot()
	{
		return desktop.getRootLayer();
	}

	/**
	 * Shows the page in place of the one shown before.
	 */
	public void addPage(MPanel page)
	{
		LwContainer root = desktop.getRootLayer();
		// The root shows one page at a time; the previous page is removed, not stacked.
		root.removeAll();
		root.add(page, BorderLayout.CENTER);
		validate();
		repaint();
	}

	public void exit()
	{
		dispose();
		// This ends the process even while other threads still run.
		System.exit(0);
	}
}
