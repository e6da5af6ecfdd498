// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): the desktop of a frame,
// a stack of full-size layers (the root layer under the window layer).
package org.zaval.lw;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.LayoutManager;
import java.awt.Container;
import java.awt.Component;
import java.awt.Dimension;

public class LwDesktop extends LwContainer
{
	public static final int CURSOR = 1;
	private LwContainer rootLayer = new LwContainer();
	private LwWinLayer winLayer = new LwWinLayer();

	public LwDesktop()
	{
		rootLayer.setLwLayout(new BorderLayout());
		setLwLayout(new LayoutManager() {
			public void addLayoutComponent(String n, Component c) {}
			public void removeLayoutComponent(Component c) {}
			public Dimension preferredLayoutSize(Container t) { return rootLayer.getPreferredSize(); }
			public Dimension minimumLayoutSize(Container t) { return rootLayer.getMinimumSize(); }
			public void layoutContainer(Container t)
			{
				for (int i = 0; i < t.getComponentCount(); i++)
					t.getComponent(i).setBounds(0, 0, t.getWidth(), t.getHeight());
			}
		});
		// AWT draws the first child on top.
		add(winLayer);
		add(rootLayer);
	}

	/**
	 * The layer registered under id: LwWinLayer.ID, or null.
	 */
	public LwComponent getLayer(Object id)
	{
		return LwWinLayer.ID.equals(id) ? winLayer : null;
	}

	public LwContainer getRootLayer()
	{
		return rootLayer;
	}

	/**
	 * CURSOR sets the mouse cursor shown over the whole desktop.
	 */
	public void setProperty(int property, Object value)
	{
		if (property == CURSOR)
		{
			setCursor((Cursor) value);
			winLayer.setCursor((Cursor) value);
			rootLayer.setCursor((Cursor) value);
		}
	}
}
