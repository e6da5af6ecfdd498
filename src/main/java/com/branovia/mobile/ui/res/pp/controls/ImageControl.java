package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.ui.res.pp.components.MImage;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

/**
 * An image read from the resource that "image" names.
 */
public class ImageControl extends AbstractMobileControl
{
	public UIComponent[] composeComponents()
	{
		return new UIComponent[] {new MImage(getValue("image"))};
	}
}
