package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

/**
 * A text ("label") shown on the screen.
 */
public class LabelControl extends AbstractMobileControl
{
	public UIComponent[] composeComponents()
	{
		return new UIComponent[] {new MLabel(getTitle())};
	}
}
