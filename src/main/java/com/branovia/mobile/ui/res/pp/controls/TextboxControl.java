package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.ui.res.pp.components.MTextField;

import java.awt.Component;

/**
 * A one-line text input; "inputmode" password hides what is typed.
 */
public class TextboxControl extends InputControl
{
	private MTextField field;

	protected Component createInput()
	{
		field = new MTextField();
		field.setId(getId());
		field.setController(this);
		if ("password".equalsIgnoreCase(getValue("inputmode")))
		{
			field.setEchoChar('*');
		}
		return field;
	}

	public MTextField getTextField()
	{
		return field;
	}

	/**
	 * The text entered, or null before the control is composed.
	 */
	public String getControlValue()
	{
		return field == null ? null : field.getText();
	}

	public void requestFocus()
	{
		field.requestFocus();
	}

	public void cleanup()
	{
		super.cleanup();
		field = null;
	}
}
