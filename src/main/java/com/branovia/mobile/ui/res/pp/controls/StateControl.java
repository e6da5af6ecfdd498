package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.ControlData;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import org.zaval.lw.event.LwActionListener;

/**
 * A control shown in one of its named states: its "state" elements, each with an "id", a "label"
 * and the "event" and "value" a click raises in that state. It starts in the state its "state"
 * attribute names, else in the first.
 */
public class StateControl extends AbstractMobileControl implements LwActionListener
{
	private ControlData state;

	public UIComponent[] composeComponents()
	{
		// The state is looked up only once, so a state set before a later compose is kept.
		if (state == null)
		{
			state = findState(getValue("state"));
		}
		MLinkImage link = new MLinkImage(state == null ? "" : state.getValue("label"));
		link.setId(getId());
		link.addActionListener(this);
		return new UIComponent[] {link};
	}

	private ControlData findState(String id)
	{
		ControlData[] states = controlData.getChildren();
		for (int i = 0; states != null && i < states.length; i++)
		{
			// A null id matches the first "state" element.
			if ("state".equals(states[i].getName()) && (id == null || id.equals(states[i].getValue("id"))))
			{
				return states[i];
			}
		}
		return null;
	}

	/**
	 * Shows the state with this id; a state the control does not have is ignored.
	 */
	public void setNewState(String stateId) throws MobileApplicationException
	{
		ControlData found = findState(stateId);
		// The null check matters: findState(null) would return the first state.
		if (stateId != null && found != null)
		{
			state = found;
			// Before composition only the state is recorded; the label shows it when composed.
			if (components != null)
			{
				((MLinkImage) components[0]).setText(state.getValue("label"));
			}
		}
	}

	public void actionPerformed(Object source, Object data)
	{
		// A state without "event" makes a click do nothing.
		if (state != null && state.getValue("event") != null)
		{
			handleUserEvent(new UIEvent(this, state.getValue("event"), null, state.getValue("value")));
		}
	}
}
