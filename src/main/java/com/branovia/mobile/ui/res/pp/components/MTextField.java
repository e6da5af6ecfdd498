package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

import java.util.Enumeration;

import org.zaval.lw.LwTextField;

/**
 * A one-line text input.
 */
public class MTextField extends LwTextField implements UIComponent
{
	private AbstractMobileControl controller;
	private String id;

	public AbstractMobileControl getController() { return controller; }

	public void setController(AbstractMobileControl controller) { this.controller = controller; }

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public Enumeration getChildren() { return null; }
}
