package com.branovia.mobile.service;

import java.io.Serializable;
import java.util.Vector;

/**
 * A data group's link to the data group it depends on: matching attribute pairs (own attribute,
 * depended-on attribute) and an optional SQL condition.
 */
public class MobileAppMboDependentFilter implements Serializable {

	private String name;
	private String dependsonMobileMboName;
	private Vector conditions = new Vector();
	private String filterCondition;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDependsonMobileMboName() {
		return dependsonMobileMboName;
	}

	public void setDependsonMobileMboName(String dependsonMobileMboName) {
		this.dependsonMobileMboName = dependsonMobileMboName;
	}

	public void addCondition(String attribute, String dependsonAttribute) {
		// Stored as a two-element array in insertion order: own attribute first, depended-on
		// attribute second.
		conditions.add(new String[] { attribute, dependsonAttribute });
	}

	public void setFilterCondition(String filterCondition) {
		this.filterCondition = filterCondition;
	}

	/**
	 * A link by matching attributes downloads the records that the depended-on records refer to.
	 */
	public boolean isSupportData() {
		// A link with only a filter condition and no attribute pairs does not count as support
		// data.
		return !conditions.isEmpty();
	}
}
