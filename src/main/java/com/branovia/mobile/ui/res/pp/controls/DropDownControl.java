package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.MPanel;

import java.awt.Component;

import org.zaval.lw.LwFlowLayout;
import org.zaval.lw.event.LwActionListener;

/**
 * An input choosing one of a list of values: the "listattribute" (VALUE by default) of the
 * records of the data source "listsrcname". Before the list shows, "listevent" is raised with
 * the list's bean as value, so a handler can drop rows from it.
 */
public class DropDownControl extends InputControl implements LwActionListener
{
	private MLinkImage choice;
	private String value;
	private String[] values;

	protected Component createInput()
	{
		choice = new MLinkImage(" ");
		choice.setId(getId());
		choice.setController(this);
		choice.addActionListener(this);
		return choice;
	}

	public String getControlValue()
	{
		return choice == null ? null : value;
	}

	protected void showValue(String value)
	{
		this.value = value;
		choice.setText(value.length() == 0 ? " " : value + " v");
		// sized again to show the value
		choice.revalidate();
	}

	/**
	 * Clicks ask whether the value may be changed.
	 */
	protected void setEditable(boolean editable)
	{
	}

	public void actionPerformed(Object source, Object data)
	{
		if (!editable)
		{
			return;
		}
		try
		{
			MobileMboDataBean list = new MobileMboDataBeanManager(getValue("listsrcname")).getDataBean();
			list.reset();
			if (getValue("listevent") != null)
			{
				handleEvent(new UIEvent(this, getValue("listevent"), null, list));
			}
			String attribute = getValue("listattribute") == null ? "VALUE" : getValue("listattribute");
			MPanel panel = new MPanel();
			panel.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.TOP, LwFlowLayout.VERTICAL, 2));
			values = new String[list.count()];
			for (int i = 0; i < values.length; i++)
			{
				values[i] = list.getValue(i, attribute);
				MLinkImage item = new MLinkImage(values[i]);
				item.setId(String.valueOf(i));
				panel.add(item);
			}
			MLinkImage cancel = new MLinkImage("Cancel");
			cancel.setId("-1");
			panel.add(cancel);
			showChoices(panel);
		}
		catch (MobileApplicationException e)
		{
			UIUtil.showFailureMessageBox(e.getCompleteMessage());
		}
	}

	protected void choose(String id) throws MobileApplicationException
	{
		if (!"-1".equals(id))
		{
			enterValue(values[Integer.parseInt(id)]);
		}
	}

	public void cleanup()
	{
		super.cleanup();
		choice = null;
	}
}
