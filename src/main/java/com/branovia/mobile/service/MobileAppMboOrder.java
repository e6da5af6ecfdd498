/*
 * Holds sort attributes in the order they were first set, each with its direction, which the
 * comparator walks until one attribute differs.
 */
package com.branovia.mobile.service;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Sort order: attributes in order, each ascending or descending.
 */
public class MobileAppMboOrder implements Serializable {

	private LinkedHashMap order = new LinkedHashMap();

	public Enumeration getOrderedAttributes() {
		return new Vector(order.keySet()).elements();
	}

	/**
	 * True for ascending.
	 */
	public boolean getOrder(String attr) {
		// The attribute must have been set, or the lookup yields null and unboxing it throws
		// NullPointerException.
		return ((Boolean) order.get(attr)).booleanValue();
	}

	public void setOrder(String attr, boolean ascending) {
		order.put(attr, Boolean.valueOf(ascending));
	}
}
