package com.branovia.mobile.ui.res.pp.controls.utils;

import com.branovia.mobile.ui.res.pp.MobileUIProperties;

import java.awt.Color;

/**
 * The styles (colours, fonts) that controls are drawn with, by name: the setting "style.<name>"
 * gives a colour as "red,green,blue".
 */
public class StyleManager
{
	/**
	 * The style's colour, or null when the style is not set.
	 */
	public static Object getStyle(String name, Object control)
	{
		// The control argument is not read.
		String rgb = MobileUIProperties.getStringValue("style." + name);
		if (rgb == null)
		{
			return null;
		}
		String[] c = rgb.split(",");
		// Spaces around each part are trimmed. For example, "0, 64,128" gives Color(0, 64, 128).
		return new Color(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()));
	}
}
