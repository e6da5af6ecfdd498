// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): an internal window with
// a caption and a root container, shown on the desktop's window layer.
package org.zaval.lw;

import java.awt.Color;
import java.awt.Graphics;

public class LwWindow extends LwContainer
{
	private LwLabel caption = new LwLabel("");
	private LwContainer root = new LwContainer();
	private boolean opaque;

	public LwWindow()
	{
		setLwLayout(new LwBorderLayout(0, 0));
		add(LwBorderLayout.NORTH, caption);
		add(LwBorderLayout.CENTER, root);
	}

	/**
	 * The window makes its own parts (caption, root), so it is its own producer.
	 */
	public LwWindow getWinProducer()
	{
		return this;
	}

	public LwComponent getCaptionComp()
	{
		return caption;
	}

	public LwContainer getRoot()
	{
		return root;
	}

	/**
	 * Windows of this stand-in have no resize handles, so there is nothing to switch.
	 */
	public void setSizeable(boolean b)
	{
	}

	public void setOpaque(boolean b)
	{
		opaque = b;
	}

	public void paint(Graphics g)
	{
		if (opaque)
		{
			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		super.paint(g);
		g.setColor(Color.gray);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
}
