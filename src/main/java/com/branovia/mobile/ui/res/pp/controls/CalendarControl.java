package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.CDCMobileMboDataFormatter;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.awt.GridLayout;
import java.util.Calendar;

import org.zaval.lw.event.LwActionListener;

/**
 * A date input with a calendar: a text that must read as a date, and "..." showing the days of a
 * month to choose from ("<" and ">" for the months before and after).
 */
public class CalendarControl extends TextboxControl implements LwActionListener
{
	private Calendar month;

	public UIComponent[] composeComponents() throws MobileApplicationException
	{
		UIComponent[] components = super.composeComponents();
		MLinkImage open = new MLinkImage("...");
		open.addActionListener(this);
		((MPanel) components[0]).add(open);
		return components;
	}

	/**
	 * A text that is no date is refused with a message.
	 */
	public boolean enterValue(String value) throws MobileApplicationException
	{
		if (!UIUtil.isNull(value))
		{
			try
			{
				CDCMobileMboDataFormatter.stringToDate(value);
			}
			catch (MobileApplicationException e)
			{
				UIUtil.showFailureMessageBox(e.getCompleteMessage());
				return false;
			}
		}
		return super.enterValue(value);
	}

	public void actionPerformed(Object source, Object data)
	{
		if (!getTextField().isEditable())
		{
			return;
		}
		month = Calendar.getInstance();
		try
		{
			if (!UIUtil.isNull(getControlValue()))
			{
				month.setTime(CDCMobileMboDataFormatter.stringToDate(getControlValue()));
			}
		}
		catch (MobileApplicationException e)
		{
			// a text that is no date: the current month
		}
		showMonth();
	}

	private void showMonth()
	{
		MPanel days = new MPanel();
		days.setLwLayout(new GridLayout(0, 7, 1, 1));
		days.add(link("<", "p"));
		days.add(new MLabel(String.valueOf(month.get(Calendar.MONTH) + 1)));
		days.add(new MLabel(String.valueOf(month.get(Calendar.YEAR))));
		for (int i = 0; i < 3; i++)
		{
			days.add(new MLabel(""));
		}
		days.add(link(">", "n"));
		Calendar first = (Calendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = Calendar.SUNDAY; i < first.get(Calendar.DAY_OF_WEEK); i++)
		{
			days.add(new MLabel(""));
		}
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++)
		{
			days.add(link(String.valueOf(d), String.valueOf(d)));
		}
		showChoices(days);
	}

	private static MLinkImage link(String text, String id)
	{
		MLinkImage link = new MLinkImage(text);
		link.setId(id);
		return link;
	}

	/**
	 * A day enters that date at the time of day shown; "p" and "n" show another month.
	 */
	protected void choose(String id) throws MobileApplicationException
	{
		if ("p".equals(id) || "n".equals(id))
		{
			month.add(Calendar.MONTH, "p".equals(id) ? -1 : 1);
			showMonth();
			return;
		}
		month.set(Calendar.DAY_OF_MONTH, Integer.parseInt(id));
		enterValue(CDCMobileMboDataFormatter.dateToString(month.getTime()));
	}
}
