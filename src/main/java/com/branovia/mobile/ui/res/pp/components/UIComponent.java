package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

import java.util.Enumeration;

/**
 * A component drawn for a control: it knows its control (the controller) and its id.
 */
public interface UIComponent
{
	AbstractMobileControl getController();

	/**
	 * AbstractMobileControl.setComponents sets this to the control that composed the component.
	 */
	void setController(AbstractMobileControl controller);

	String getId();

	void setId(String id);

	/**
	 * The child components, or null for a component that holds none.
	 */
	Enumeration getChildren();
}
