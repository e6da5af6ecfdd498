package com.branovia.mobile.ui.res;

import java.util.Hashtable;

/**
 * One element of a screen definition: its tag name, its attribute values and its child elements.
 */
public class ControlData
{
	private String name;
	private Hashtable values;
	private Hashtable loaded;
	private ControlData[] children;

	public ControlData(String name, Hashtable values, ControlData[] children)
	{
		this.name = name;
		this.values = values;
		// This shallow copy, taken at construction, is what resetValue restores, so values must
		// not be null.
		this.loaded = (Hashtable) values.clone();
		this.children = children;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The attribute's value, or null when the element does not have it.
	 */
	public String getValue(String key)
	{
		return (String) values.get(key);
	}

	/**
	 * Puts the attribute back to the value it was loaded with.
	 */
	public void resetValue(String key)
	{
		if (loaded.get(key) == null)
			values.remove(key);
		else
			values.put(key, loaded.get(key));
	}

	public ControlData[] getChildren()
	{
		return children;
	}
}
