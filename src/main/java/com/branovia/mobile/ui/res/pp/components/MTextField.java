/*
 * A text input that keeps its control and id, so code holding the focused component can find its
 * control, as commitFocusedInput does.
 */
package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

import java.util.Enumeration;

import org.zaval.lw.LwTextField;

/**
 * A text input of one line, or of several.
 */
public class MTextField extends LwTextField implements UIComponent
{
	private AbstractMobileControl controller;
	private String id;

	public MTextField()
	{
	}

	/**
	 * Passes the row count on to LwTextField, for an input of several lines.
	 */
	public MTextField(int rows)
	{
		super(rows);
	}

	public AbstractMobileControl getController() { return controller; }

	public void setController(AbstractMobileControl controller) { this.controller = controller; }

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	/**
	 * A text field holds no child components.
	 */
	public Enumeration getChildren() { return null; }
}
