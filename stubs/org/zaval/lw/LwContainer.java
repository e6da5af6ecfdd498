// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): a lightweight container
// with a layout, insets and a background view, on plain AWT.
package org.zaval.lw;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

public class LwContainer extends LwComponent
{
	private Insets insets = new Insets(0, 0, 0, 0);
	private LwViewMan viewMan;

	public void setLwLayout(LayoutManager l)
	{
		setLayout(l);
	}

	public void add(Object constraints, LwComponent c)
	{
		add(c, constraints);
	}

	public void setInsets(int top, int left, int bottom, int right)
	{
		insets = new Insets(top, left, bottom, right);
	}

	public Insets getInsets()
	{
		return insets;
	}

	public LwViewMan getViewMan(boolean create)
	{
		if (viewMan == null && create)
		{
			viewMan = new LwViewMan();
		}
		return viewMan;
	}

	public int indexOf(LwComponent c)
	{
		for (int i = 0; i < getComponentCount(); i++)
		{
			if (getComponent(i) == c)
			{
				return i;
			}
		}
		return -1;
	}

	public int count()
	{
		return getComponentCount();
	}

	public void remove(int i)
	{
		super.remove(i);
		repaint();
	}

	public void paint(Graphics g)
	{
		if (viewMan != null)
		{
			viewMan.paintBg(g, this);
		}
		super.paint(g);
	}
}
