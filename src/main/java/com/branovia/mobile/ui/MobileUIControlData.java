package com.branovia.mobile.ui;

import com.branovia.mobile.ui.res.ControlData;

import java.util.Hashtable;

/**
 * Screen data as registered: a page inside a page group knows the group's data.
 */
public class MobileUIControlData extends ControlData
{
	private ControlData parent;

	public MobileUIControlData(String name, Hashtable values, ControlData[] children, ControlData parent)
	{
		super(name, values, children);
		// parent is null for a page outside any page group, and getParentComponentData returns
		// that null.
		this.parent = parent;
	}

	/**
	 * The data of the page group this page belongs to, or null.
	 */
	public ControlData getParentComponentData()
	{
		return parent;
	}
}
