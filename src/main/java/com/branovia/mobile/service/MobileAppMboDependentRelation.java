package com.branovia.mobile.service;

import java.io.Serializable;
import java.util.Vector;

/**
 * How a dependent that names another data group (mobilemboname) matches its parent: pairs of
 * parent attribute and child attribute.
 */
public class MobileAppMboDependentRelation implements Serializable {

	private Vector conditions = new Vector();

	public void addCondition(String parentAttribute, String childAttribute) {
		// Stored as a two-element array: parent attribute first, then child attribute.
		conditions.add(new String[] { parentAttribute, childAttribute });
	}
}
