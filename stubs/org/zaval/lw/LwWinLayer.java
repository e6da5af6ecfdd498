// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): the desktop layer that
// holds internal windows at the place and size each window sets; while a modal window is on it,
// clicks outside the windows do not reach the layers below.
package org.zaval.lw;

import java.awt.event.MouseAdapter;

public class LwWinLayer extends LwContainer
{
	public static final String ID = "win";
	public static final int MODAL_WIN = 1;
	private MouseAdapter blocker = new MouseAdapter() {};

	public LwWinLayer()
	{
		setLwLayout(null);
	}

	public void add(LwComponent win, Object constraints, int type)
	{
		add(win);
		if (type == MODAL_WIN)
		{
			addMouseListener(blocker);
		}
		win.setVisible(true);
		validate();
		repaint();
	}

	public void remove(int i)
	{
		super.remove(i);
		if (count() == 0)
		{
			removeMouseListener(blocker);
		}
	}
}
