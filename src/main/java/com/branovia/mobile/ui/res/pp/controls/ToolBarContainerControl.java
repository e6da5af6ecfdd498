/*
 * Builds the tool bar as one panel in a border layout with a horizontal gap of 4, adding each
 * child that is authorized to compose. Right parts go to the east edge, left parts to the west,
 * and any other child to the center.
 */
package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.util.Iterator;

import org.zaval.lw.LwBorderLayout;
import org.zaval.lw.LwComponent;

/**
 * A tool bar: its left part at the left end, its right part at the right end.
 */
public class ToolBarContainerControl extends AbstractMobileControl
{
	public UIComponent[] composeComponents() throws MobileApplicationException
	{
		MPanel bar = new MPanel();
		bar.setLwLayout(new LwBorderLayout(4, 0));
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			AbstractMobileControl child = (AbstractMobileControl) it.next();
			if (child.isAuthorizedToCompose())
			{
				// A child's components are composed and stored on it first, because only its first
				// component is placed in the bar.
				child.setComponents(child.composeComponents());
				bar.add(child instanceof ToolBarRightControl ? LwBorderLayout.EAST : (child instanceof ToolBarLeftControl ? LwBorderLayout.WEST : LwBorderLayout.CENTER), (LwComponent) child.getComponents()[0]);
			}
		}
		return new UIComponent[] {bar};
	}
}
