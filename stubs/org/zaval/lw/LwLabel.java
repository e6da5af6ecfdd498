// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): a component showing a
// text render.
package org.zaval.lw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class LwLabel extends LwComponent
{
	private LwTextRender render;

	public LwLabel(String text)
	{
		this(new LwTextRender(text));
	}

	public LwLabel(LwTextRender render)
	{
		this.render = render;
	}

	public LwTextRender getTextRender()
	{
		return render;
	}

	public void setText(String text)
	{
		render.setText(text);
		invalidate();
		repaint();
	}

	protected Dimension calcPreferredSize()
	{
		return render.getPreferredSize();
	}

	public void paint(Graphics g)
	{
		if (isBackgroundSet())
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		render.paint(g, 0, 0, Color.black);
	}
}
