// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): its base lightweight
// component, here a plain AWT lightweight container.
package org.zaval.lw;

import java.awt.Container;
import java.awt.Dimension;

public class LwComponent extends Container
{
	private int psWidth = -1, psHeight = -1;

	/**
	 * Fixes the preferred width and height; -1 keeps the computed one.
	 */
	public void setPSSize(int w, int h)
	{
		psWidth = w;
		psHeight = h;
	}

	public Dimension getPreferredSize()
	{
		Dimension d = calcPreferredSize();
		return new Dimension(psWidth >= 0 ? psWidth : d.width, psHeight >= 0 ? psHeight : d.height);
	}

	protected Dimension calcPreferredSize()
	{
		return super.getPreferredSize();
	}

	public LwComponent getLwParent()
	{
		return getParent() instanceof LwComponent ? (LwComponent) getParent() : null;
	}
}
