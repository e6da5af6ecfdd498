package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import org.zaval.lw.event.LwActionListener;

/**
 * Opens a lookup of values for an input: placed inside the input, it shows its label or "..."; clicking it
 * opens the page "lookup" names, launched by this control. Clicking a row of a table there that
 * raises no event of its own closes the page and enters the row's "lookupattribute" in the input;
 * the row's "returnattributes" (a comma list) then go to the input's record as "returnto" names them.
 * The input is the nearest one the lookup is inside.
 */
public class LookupControl extends AbstractMobileControl implements LwActionListener
{
	public UIComponent[] composeComponents()
	{
		return new UIComponent[] {composeLink(getTitle(), this)};
	}

	public void actionPerformed(Object source, Object data)
	{
		try
		{
			UIUtil.gotoPageNoSave(getValue("lookup"), this);
		}
		catch (MobileApplicationException e)
		{
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
		}
	}

	/**
	 * Closes the lookup page and enters the value of the current record of bean.
	 */
	public void returnValue(MobileMboDataBean bean) throws MobileApplicationException
	{
		String value = bean.getValue(getValue("lookupattribute"));
		String[] more = getValue("returnattributes") == null ? new String[0] : getValue("returnattributes").split(",");
		for (int i = 0; i < more.length; i++)
		{
			more[i] = bean.getValue(more[i].trim());
		}
		UIUtil.cancelPage();
		AbstractMobileControl parent = getParentControl();
		while (parent != null && !(parent instanceof InputControl))
		{
			parent = parent.getParentControl();
		}
		if (parent != null)
		{
			InputControl input = (InputControl) parent;
			String[] to = more.length == 0 ? more : getValue("returnto").split(",");
			if (input.enterValue(value))
			{
				for (int i = 0; i < to.length; i++)
				{
					input.getDataBean().setValue(to[i].trim(), more[i]);
				}
			}
		}
	}
}
