package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MTextField;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A one-line text input; "inputmode" password hides what is typed. What is typed is taken in when
 * the field loses the focus or Enter is pressed.
 */
public class TextboxControl extends InputControl
{
	private MTextField field;

	protected Component createInput()
	{
		// The field has as many lines as getRows returns.
		field = new MTextField(getRows());
		field.setId(getId());
		field.setController(this);
		if ("password".equalsIgnoreCase(getValue("inputmode")))
		{
			field.setEchoChar('*');
		}
		field.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				commitTyped();
			}
		});
		field.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				// Only a one-line field takes in its text on Enter.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && getRows() == 1)
				{
					commitTyped();
				}
			}
		});
		return field;
	}

	/**
	 * Lines of the field; Enter takes in the text of a one-line field.
	 */
	protected int getRows()
	{
		return 1;
	}

	private void commitTyped()
	{
		try
		{
			// After cleanup field is null, so a late focus loss takes nothing in.
			if (field != null)
			{
				commit();
			}
		}
		catch (MobileApplicationException e)
		{
			// Errors here become a message box.
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
		}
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

	protected void showValue(String value)
	{
		field.setText(value);
	}

	protected void setEditable(boolean editable)
	{
		field.setEditable(editable);
	}

	public void cleanup()
	{
		super.cleanup();
		field = null;
	}
}
