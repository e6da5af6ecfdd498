// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): lays the children out
// one after another in a row or a column, at their preferred sizes, with a gap between them.
package org.zaval.lw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class LwFlowLayout implements LayoutManager
{
	public static final int LEFT = 1, CENTER = 2, RIGHT = 4;
	public static final int TOP = 8, MIDDLE = 16, BOTTOM = 32;
	public static final int HORIZONTAL = 1, VERTICAL = 2;
	private int halign, valign, direction, gap;

	/**
	 * halign: LEFT, CENTER or RIGHT; valign: TOP, MIDDLE or BOTTOM; direction: HORIZONTAL or
	 * VERTICAL.
	 */
	public LwFlowLayout(int halign, int valign, int direction, int gap)
	{
		this.halign = halign;
		this.valign = valign;
		this.direction = direction;
		this.gap = gap;
	}

	public void addLayoutComponent(String name, Component c)
	{
	}

	public void removeLayoutComponent(Component c)
	{
	}

	public Dimension preferredLayoutSize(Container target)
	{
		int w = 0, h = 0, n = 0;
		for (int i = 0; i < target.getComponentCount(); i++)
		{
			Component c = target.getComponent(i);
			if (!c.isVisible())
			{
				continue;
			}
			Dimension d = c.getPreferredSize();
			if (direction == VERTICAL)
			{
				w = Math.max(w, d.width);
				h += d.height;
			}
			else
			{
				w += d.width;
				h = Math.max(h, d.height);
			}
			n++;
		}
		if (n > 1)
		{
			if (direction == VERTICAL)
				h += gap * (n - 1);
			else
				w += gap * (n - 1);
		}
		Insets in = target.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container target)
	{
		return preferredLayoutSize(target);
	}

	public void layoutContainer(Container target)
	{
		Insets in = target.getInsets();
		Dimension ps = preferredLayoutSize(target);
		int aw = target.getWidth() - in.left - in.right, ah = target.getHeight() - in.top - in.bottom;
		int pw = ps.width - in.left - in.right, ph = ps.height - in.top - in.bottom;
		int x = in.left + (direction == VERTICAL ? 0 : offset(halign == CENTER, halign == RIGHT, aw - pw));
		int y = in.top + (direction == VERTICAL ? offset(valign == MIDDLE, valign == BOTTOM, ah - ph) : 0);
		for (int i = 0; i < target.getComponentCount(); i++)
		{
			Component c = target.getComponent(i);
			if (!c.isVisible())
			{
				continue;
			}
			Dimension d = c.getPreferredSize();
			if (direction == VERTICAL)
			{
				int w = Math.min(d.width, aw);
				c.setBounds(in.left + offset(halign == CENTER, halign == RIGHT, aw - w), y, w, d.height);
				y += d.height + gap;
			}
			else
			{
				int h = Math.min(d.height, ah);
				c.setBounds(x, in.top + offset(valign == MIDDLE, valign == BOTTOM, ah - h), d.width, h);
				x += d.width + gap;
			}
		}
	}

	private static int offset(boolean center, boolean end, int free)
	{
		if (free <= 0)
			return 0;
		return center ? free / 2 : (end ? free : 0);
	}
}
