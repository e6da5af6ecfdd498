package com.branovia.mobile.ui.res.pp.controls;

/**
 * A text input of several lines ("rows", 3 by default); what is typed is taken in when the field
 * loses the focus.
 */
public class MultiLineTextboxControl extends TextboxControl
{
	protected int getRows()
	{
		// 3 lines unless "rows" gives a number.
		return getValue("rows") == null ? 3 : Integer.parseInt(getValue("rows"));
	}
}
