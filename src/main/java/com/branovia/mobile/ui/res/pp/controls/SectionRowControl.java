package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import org.zaval.lw.LwFlowLayout;

/**
 * A row of a section: its controls side by side.
 */
public class SectionRowControl extends AbstractMobileControl
{
	public UIComponent[] composeComponents() throws MobileApplicationException
	{
		// The children side by side in one panel.
		return new UIComponent[] {composePanel(LwFlowLayout.HORIZONTAL)};
	}
}
