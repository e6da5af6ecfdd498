package com.branovia.mobile.ui.res.pp.controls;

/**
 * The rows of a data bean in columns.
 */
public class TableControl extends AbstractMobileControl
{
	public void setBarcodeEnabled(boolean enabled)
	{
		throw new UnsupportedOperationException("issue 6: tables");
	}
}
