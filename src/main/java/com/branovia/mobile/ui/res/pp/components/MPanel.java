/*
 * A container that keeps its control and id. Its list of children holds only UIComponent ones, so
 * walks over the component tree skip any other components.
 */
package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

import java.util.Enumeration;
import java.util.Vector;

import org.zaval.lw.LwContainer;

/**
 * A panel holding other components.
 */
public class MPanel extends LwContainer implements UIComponent
{
	private AbstractMobileControl controller;
	private String id;

	public AbstractMobileControl getController() { return controller; }

	public void setController(AbstractMobileControl controller) { this.controller = controller; }

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	/**
	 * The children that are UI components.
	 */
	public Enumeration getChildren()
	{
		// Builds a new list on each call, so later changes to the panel do not affect an
		// enumeration already returned. An empty panel gives an empty enumeration, not null.
		Vector v = new Vector();
		for (int i = 0; i < getComponentCount(); i++)
		{
			if (getComponent(i) instanceof UIComponent)
			{
				v.addElement(getComponent(i));
			}
		}
		return v.elements();
	}
}
