/*
 * A label that keeps its control and id, so screen code can map it back to its control. The second
 * constructor takes a WrapLwTextRender, for text that WrapLwTextRender.wrapText has already broken
 * into lines.
 */
package com.branovia.mobile.ui.res.pp.components;

import com.branovia.mobile.ui.res.pp.controls.AbstractMobileControl;

import java.util.Enumeration;

import org.zaval.lw.LwLabel;

/**
 * A text shown on a screen.
 */
public class MLabel extends LwLabel implements UIComponent
{
	private AbstractMobileControl controller;
	private String id;

	public MLabel(String text)
	{
		super(text);
	}

	public MLabel(WrapLwTextRender render)
	{
		super(render);
	}

	public AbstractMobileControl getController() { return controller; }

	public void setController(AbstractMobileControl controller) { this.controller = controller; }

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	/**
	 * A label holds no child components.
	 */
	public Enumeration getChildren() { return null; }
}
