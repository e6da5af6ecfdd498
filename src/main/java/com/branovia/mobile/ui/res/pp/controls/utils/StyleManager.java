package com.branovia.mobile.ui.res.pp.controls.utils;

/**
 * The styles (colours, fonts) that controls are drawn with, by name.
 */
public class StyleManager
{
	public static Object getStyle(String name, Object control)
	{
		throw new UnsupportedOperationException("issue 6: styles");
	}
}
