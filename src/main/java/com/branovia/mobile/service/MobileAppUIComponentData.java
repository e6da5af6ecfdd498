/*
 * Forms the element tree of a screen: each node holds string attributes by key and its children,
 * starting with none.
 */
package com.branovia.mobile.service;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * One element of a screen definition: its tag name, its attributes and its child elements.
 */
public class MobileAppUIComponentData implements Serializable {

	private String name;
	private Hashtable values = new Hashtable();
	private MobileAppUIComponentData[] childComponentData = new MobileAppUIComponentData[0];

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue(String key) {
		return (String) values.get(key);
	}

	/**
	 * Hashtable rejects null, so a null key or value throws NullPointerException.
	 */
	public void setValue(String key, String value) {
		values.put(key, value);
	}

	/**
	 * Returns the live table, so changes through it show up in getValue; a table with non-String
	 * values makes getValue throw ClassCastException.
	 */
	public Hashtable getValues() {
		return values;
	}

	public void setValues(Hashtable values) {
		this.values = values;
	}

	public MobileAppUIComponentData[] getChildComponentData() {
		return childComponentData;
	}

	public void setChildComponentData(MobileAppUIComponentData[] childComponentData) {
		this.childComponentData = childComponentData;
	}
}
