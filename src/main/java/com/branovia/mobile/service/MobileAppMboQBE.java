package com.branovia.mobile.service;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A query by example from the device: values per attribute, and the lookup parameters that the
 * data group's lookup filter names as :MOBILE_OBJECT.FIELD.
 */
public class MobileAppMboQBE implements Serializable {

	private boolean qbeExactMatch;
	/**
	 * Insertion order is kept, so attributes come back in the order they were set.
	 */
	private LinkedHashMap qbe = new LinkedHashMap();
	private Vector lookupParameters = new Vector();
	private Hashtable lookupValues = new Hashtable();

	public boolean isQbeExactMatch() {
		return qbeExactMatch;
	}

	public void setQbeExactMatch(boolean qbeExactMatch) {
		this.qbeExactMatch = qbeExactMatch;
	}

	public Enumeration getQBEAttributes() {
		return new Vector(qbe.keySet()).elements();
	}

	public String getQBE(String attr) {
		return (String) qbe.get(attr);
	}

	public void setQBE(String attr, String value) {
		qbe.put(attr, value);
	}

	/**
	 * Each parameter is a Map with the keys OBJECT and FIELD.
	 */
	public Enumeration getLookupParameters() {
		return lookupParameters.elements();
	}

	public String getLookupParameter(String object, String field) {
		return (String) lookupValues.get(getRawLookupParameterKey(object, field));
	}

	public void setLookupParameter(String object, String field, String value) {
		String key = getRawLookupParameterKey(object, field);
		// Only the first value for an object and field adds a parameter entry; setting it again
		// replaces the value without a duplicate parameter.
		if (!lookupValues.containsKey(key)) {
			Map parameter = new Hashtable();
			parameter.put("OBJECT", object);
			parameter.put("FIELD", field);
			lookupParameters.add(parameter);
		}
		lookupValues.put(key, value);
	}

	/**
	 * The token that stands for the parameter in a lookup filter.
	 */
	public String getRawLookupParameterKey(String object, String field) {
		// For example, object ASSET and field SITEID give :MOBILE_ASSET.SITEID.
		return ":MOBILE_" + object + "." + field;
	}
}
