/*
 * Adds minus and plus links to the text input's panel. A click reads the field as a number, steps
 * it by the increment, and passes the result to enterValue. A bad number or a refused entry shows
 * a failure message box instead.
 */
package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.MobileMessageGenerator;
import com.branovia.mobile.app.CDCMobileMboDataFormatter;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.util.Locale;

import org.zaval.lw.event.LwActionListener;

/**
 * A number input with down and up buttons that enter the number less or more "increment" (1 by
 * default); an empty input counts as 0.
 */
public class SpinControl extends TextboxControl implements LwActionListener
{
	private MLinkImage down;

	public UIComponent[] composeComponents() throws MobileApplicationException
	{
		// The parent's first component is cast to MPanel, so it must be a panel for the links to
		// be added.
		UIComponent[] components = super.composeComponents();
		down = new MLinkImage("-");
		MLinkImage up = new MLinkImage("+");
		down.addActionListener(this);
		up.addActionListener(this);
		((MPanel) components[0]).add(down);
		((MPanel) components[0]).add(up);
		return components;
	}

	public void actionPerformed(Object source, Object data)
	{
		// A read-only field ignores both buttons.
		if (!getTextField().isEditable())
		{
			return;
		}
		try
		{
			double step = getValue("increment") == null ? 1 : CDCMobileMboDataFormatter.stringToDouble(getValue("increment"));
			double value = UIUtil.isNull(getControlValue()) ? 0 : CDCMobileMboDataFormatter.stringToDouble(getControlValue());
			// Only the down link subtracts; any other source adds the step.
			value += source == down ? -step : step;
			// A whole result is entered without a decimal part, e.g. 2 plus a step of 1 gives 3.0,
			// entered as "3"; a fractional one goes through doubleToString with 2 and the default
			// locale.
			enterValue(value == Math.rint(value) ? String.valueOf((long) value) : CDCMobileMboDataFormatter.doubleToString(value, 2, Locale.getDefault()));
		}
		catch (NumberFormatException e)
		{
			UIUtil.showFailureMessageBox(MobileMessageGenerator.generate("invalidnumber", new Object[] {getControlValue()}));
		}
		catch (MobileApplicationException e)
		{
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
		}
	}
}
