/*
 * Draws a label as a filled, framed box with padding around its text, and turns each mouse click
 * into an action sent to its listeners. The name given to setEvent goes out as the action's data,
 * so a listener can tell which event the click raises. Listeners register through the Clicker
 * interface.
 */
package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import org.zaval.lw.LwLabel;
import org.zaval.lw.event.LwActionListener;

/**
 * A framed text the user clicks; each click tells the listeners, with the event name set on it.
 */
public class MLinkImage extends LwLabel implements UIComponent, Clicker
{
	private AbstractMobileControl controller;
	private String id;
	/**
	 * Null until setEvent is called; until then, listeners get null as the data.
	 */
	private String event;
	private Vector listeners = new Vector();

	public MLinkImage(String text)
	{
		super(text);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				click();
			}
		});
	}

	/**
	 * Tells every listener of a click, this link being the source and its event the data.
	 */
	public void click()
	{
		// Loops over a copy of the list, so a listener added during a click does not change this
		// loop; it hears only later clicks.
		Vector l = (Vector) listeners.clone();
		for (int i = 0; i < l.size(); i++)
		{
			((LwActionListener) l.elementAt(i)).actionPerformed(this, event);
		}
	}

	public void setEvent(String event)
	{
		this.event = event;
	}

	public void addActionListener(LwActionListener listener)
	{
		listeners.addElement(listener);
	}

	protected Dimension calcPreferredSize()
	{
		Dimension d = super.calcPreferredSize();
		// The extra 12 and 6 pixels leave room for the text offset of 6 and 3 used in paint; a
		// 50x14 text gives a 62x20 link.
		return new Dimension(d.width + 12, d.height + 6);
	}

	public void paint(Graphics g)
	{
		// Uses the set background, else a light blue-gray fill.
		g.setColor(isBackgroundSet() ? getBackground() : new Color(225, 230, 240));
		g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(Color.darkGray);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		getTextRender().paint(g, 6, 3, Color.black);
	}

	public AbstractMobileControl getController() { return controller; }

	public void setController(AbstractMobileControl controller) { this.controller = controller; }

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public Enumeration getChildren() { return null; }
}
