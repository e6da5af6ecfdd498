package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import org.zaval.lw.event.LwActionListener;

/**
 * A button ("label") that raises the event named by "event", with "value" as its value, when
 * clicked; the event is the user event while it is handled.
 */
public class ButtonControl extends AbstractMobileControl implements LwActionListener
{
	public UIComponent[] composeComponents()
	{
		MLinkImage button = new MLinkImage(getTitle());
		button.setId(getId());
		button.setEvent(getValue("event"));
		button.addActionListener(this);
		return new UIComponent[] {button};
	}

	public void actionPerformed(Object source, Object data)
	{
		if (getValue("event") != null)
		{
			handleUserEvent(new UIEvent(this, getValue("event"), null, getValue("value")));
		}
	}
}
