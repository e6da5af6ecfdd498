package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;

import java.awt.Component;

import org.zaval.lw.event.LwActionListener;

/**
 * A yes/no input: a click enters "true" or "false", which goes into the bean as "1" or "0".
 */
public class CheckboxControl extends InputControl implements LwActionListener
{
	private MLinkImage box;
	private boolean checked;

	protected Component createInput()
	{
		box = new MLinkImage("[ ]");
		box.setId(getId());
		box.setController(this);
		box.addActionListener(this);
		return box;
	}

	public String getControlValue()
	{
		return box == null ? null : (checked ? "1" : "0");
	}

	protected void showValue(String value)
	{
		checked = "1".equals(value) || "true".equalsIgnoreCase(value);
		box.setText(checked ? "[x]" : "[ ]");
	}

	/**
	 * Clicks ask whether the value may be changed.
	 */
	protected void setEditable(boolean editable)
	{
	}

	/**
	 * A click is taken in at once, so nothing waits to be.
	 */
	public boolean commit()
	{
		return true;
	}

	protected void takeValue(String value) throws MobileApplicationException
	{
		super.takeValue("true".equalsIgnoreCase(value) || "1".equals(value) ? "1" : "0");
	}

	public void actionPerformed(Object source, Object data)
	{
		try
		{
			if (editable)
			{
				enterValue(checked ? "false" : "true");
			}
		}
		catch (MobileApplicationException e)
		{
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
		}
	}

	public void cleanup()
	{
		super.cleanup();
		box = null;
	}
}
