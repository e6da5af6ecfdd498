// Stand-in for the org.zaval.lw GUI toolkit (not served by any registry): the keyboard focus,
// over AWT's focus manager.
package org.zaval.lw;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

public class LwFocusManager
{
	public LwComponent getFocusOwner()
	{
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return c instanceof LwComponent ? (LwComponent) c : null;
	}

	/**
	 * Gives the focus to c; null takes it from every component.
	 */
	public void requestFocus(LwComponent c)
	{
		if (c == null)
		{
			KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
		}
		else
		{
			c.requestFocus();
		}
	}
}
