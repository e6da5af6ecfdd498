/*
 * Draws a gray horizontal line through a small fixed-size panel, used to separate sections.
 */
package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A line between sections.
 */
public class SectionSeparatorControl extends AbstractMobileControl
{
	public UIComponent[] composeComponents()
	{
		MPanel line = new MPanel() {
			public void paint(Graphics g)
			{
				g.setColor(Color.gray);
				// The line runs at half the panel's height; with a height of 5 it sits at y = 2.
				g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
			}
		};
		line.setPSSize(220, 5);
		return new UIComponent[] {line};
	}
}
