package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import org.zaval.lw.LwFlowLayout;

/**
 * A part of a page: its controls in a column under its own label, if it has one.
 */
public class SectionControl extends AbstractMobileControl
{
	public UIComponent[] composeComponents() throws MobileApplicationException
	{
		MPanel panel = new MPanel();
		// A column with a gap of 3; the label comes first, and only when there is a title.
		panel.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.TOP, LwFlowLayout.VERTICAL, 3));
		if (getTitle() != null)
		{
			panel.add(new MLabel(getTitle()));
		}
		composeChildren(panel);
		return new UIComponent[] {panel};
	}
}
