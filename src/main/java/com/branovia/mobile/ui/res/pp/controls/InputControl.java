package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.mbo.MobileMboAttributeInfo;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.awt.Component;

import org.zaval.lw.LwFlowLayout;

/**
 * A control the user enters a value in: its label ("label") beside its input component, then the
 * components of its children (a lookup, say). It shows the value of its bean's "dataattribute".
 * An entered value is raised as "validateevent" (the value being the event's value) and goes into
 * the bean unless the event is errored. "required" true (or the record) asks for a value;
 * "inputmode" readonly, a read-only record or a read-only attribute keep it from being changed.
 */
public abstract class InputControl extends AbstractMobileControl
{
	protected MLabel label;
	protected Component input;
	/** Whether the value may be changed, as last refreshed. */
	protected boolean editable = true;
	/** The value last shown or taken in; an entry differing from it is new. */
	private String shown;

	protected abstract Component createInput() throws MobileApplicationException;

	/**
	 * The value in the input component, or null before the control is composed.
	 */
	public abstract String getControlValue();

	protected abstract void showValue(String value);

	protected abstract void setEditable(boolean editable);

	public UIComponent[] composeComponents() throws MobileApplicationException
	{
		MPanel row = new MPanel();
		row.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.MIDDLE, LwFlowLayout.HORIZONTAL, 4));
		if (getTitle() != null)
		{
			label = new MLabel(getTitle());
			row.add(label);
		}
		input = createInput();
		row.add(input);
		composeChildren(row);
		return new UIComponent[] {row};
	}

	public void refresh(UIEvent event) throws MobileApplicationException
	{
		String value = getBeanValue();
		if (value != null)
		{
			shown = value;
			showValue(value);
		}
		editable = !isReadOnly();
		setEditable(editable);
		showLabel();
		super.refresh(event);
	}

	/**
	 * The value of the bean's attribute: "" without a current record, null without a bean.
	 */
	protected String getBeanValue() throws MobileApplicationException
	{
		MobileMboDataBean bean = getDataBean();
		String attribute = getValue("dataattribute");
		if (bean == null || attribute == null)
		{
			return null;
		}
		if (bean.getMobileMbo() == null)
		{
			return "";
		}
		String value = bean.getValue(attribute);
		return value == null ? "" : value;
	}

	public boolean isReadOnly() throws MobileApplicationException
	{
		if ("readonly".equalsIgnoreCase(getValue("inputmode")))
		{
			return true;
		}
		MobileMboDataBean bean = getDataBean();
		String attribute = getValue("dataattribute");
		if (bean == null || attribute == null)
		{
			return false;
		}
		if (bean.getMobileMbo() == null || bean.getMobileMbo().isReadOnly())
		{
			return true;
		}
		MobileMboAttributeInfo info = bean.getMobileMboInfo().getAttributeInfo(attribute);
		return info != null && info.isReadOnly();
	}

	/**
	 * Set by setRequired, else asked by "required" or by the current record for the attribute.
	 */
	public boolean isRequired()
	{
		return required != null ? required.booleanValue() : "true".equalsIgnoreCase(getValue("required")) || isAskedByRecord();
	}

	private boolean isAskedByRecord()
	{
		try
		{
			MobileMboDataBean bean = getDataBean();
			return bean != null && bean.getMobileMbo() != null && getValue("dataattribute") != null && bean.getMobileMbo().isRequired(getValue("dataattribute"));
		}
		catch (MobileApplicationException e)
		{
			return false;
		}
	}

	public void setRequired(boolean required)
	{
		super.setRequired(required);
		showLabel();
	}

	/**
	 * The label, marked when a value is required, at least 70 wide so that inputs line up.
	 */
	private void showLabel()
	{
		if (label != null)
		{
			label.setText(getTitle() + (isRequired() ? " *" : ""));
			label.setPSSize(-1, -1);
			label.setPSSize(Math.max(70, label.getPreferredSize().width), -1);
		}
	}

	/**
	 * Takes in the value in the input when it differs from the one shown; false when refused.
	 */
	public boolean commit() throws MobileApplicationException
	{
		String value = getControlValue();
		if (value == null || value.equals(shown))
		{
			return true;
		}
		return enterValue(value);
	}

	/**
	 * The value as the user entered it: raised as the validate event, then taken into the bean
	 * unless refused; false when refused.
	 */
	public boolean enterValue(String value) throws MobileApplicationException
	{
		if (!commitFocusedInput())
		{
			return false;
		}
		String validate = getValue("validateevent");
		if (validate == null)
		{
			takeValue(value);
			return true;
		}
		UIEvent event = new UIEvent(this, validate, null, value);
		handleUserEvent(event);
		return !event.errorOccured();
	}

	/**
	 * After the validate event (or its answered pass) the value goes in unless refused. A scan
	 * the handlers leave is entered as typed.
	 */
	protected void eventHandled(UIEvent event, boolean handled) throws MobileApplicationException
	{
		if (event.getCreatingObject() != this)
		{
			return;
		}
		String name = event.getEventName();
		if (name.equals(getValue("validateevent")) && !event.errorOccured())
		{
			takeValue((String) event.getValue());
		}
		else if (!handled && ("barcoderead".equals(name) || "rfidread".equals(name)) && !isReadOnly())
		{
			enterValue(String.valueOf(event.getValue()));
		}
	}

	/**
	 * Shows the value and sets it in the bean's current record, then refreshes the page.
	 */
	protected void takeValue(String value) throws MobileApplicationException
	{
		shown = value;
		showValue(value);
		setBeanValue(value);
	}

	public void requestFocus()
	{
		input.requestFocus();
	}

	public void cleanup()
	{
		super.cleanup();
		label = null;
		input = null;
		shown = null;
		editable = true;
	}
}
