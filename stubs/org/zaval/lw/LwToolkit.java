// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): finds the desktop of a
// component and the focus manager.
package org.zaval.lw;

import java.awt.Component;

public class LwToolkit
{
	private static LwFocusManager focusManager = new LwFocusManager();

	public static LwFocusManager getFocusManager()
	{
		return focusManager;
	}

	/**
	 * The desktop the component is drawn on, or null when it is on none.
	 */
	public static LwDesktop getDesktop(LwComponent c)
	{
		Component p = c;
		while (p != null && !(p instanceof LwDesktop))
		{
			p = p.getParent();
		}
		return (LwDesktop) p;
	}
}
