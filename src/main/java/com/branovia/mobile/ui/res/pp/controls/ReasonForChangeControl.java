package com.branovia.mobile.ui.res.pp.controls;

/**
 * Asks for the reason of a change: a text input that is required unless set otherwise.
 */
public class ReasonForChangeControl extends TextboxControl
{
	public boolean isRequired()
	{
		// An unset "required" counts as true.
		return required == null || required.booleanValue();
	}
}
