// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): the views a container
// draws itself with; here only the background.
package org.zaval.lw;

import java.awt.Component;
import java.awt.Graphics;

public class LwViewMan
{
	private LwImgRender bg;

	public void setBg(LwImgRender bg)
	{
		this.bg = bg;
	}

	void paintBg(Graphics g, Component c)
	{
		if (bg != null)
		{
			bg.paint(g, 0, 0, c.getWidth(), c.getHeight(), c);
		}
	}
}
