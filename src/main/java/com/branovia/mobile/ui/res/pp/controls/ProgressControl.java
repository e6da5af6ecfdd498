package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

/**
 * The progress shown during long work: the latest progress message, "label" until there is one.
 */
public class ProgressControl extends AbstractMobileControl
{
	public UIComponent[] composeComponents()
	{
		// An empty label until the first message, when there is no "label".
		return new UIComponent[] {new MLabel(getTitle() == null ? "" : getTitle())};
	}

	/**
	 * Only after composeComponents, which makes components[0] this label.
	 */
	public void setMessage(String message)
	{
		((MLabel) components[0]).setText(message);
	}
}
