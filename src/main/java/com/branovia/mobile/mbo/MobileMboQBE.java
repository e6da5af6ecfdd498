package com.branovia.mobile.mbo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Query by example: a value per attribute that the records must match. "~NULL~" matches an empty
 * value, "!=~NULL~" a non-empty one, "a,b" either value; without exact match a value matches the
 * values that contain it.
 */
public class MobileMboQBE
{
	private Hashtable qbe = new Hashtable();
	private boolean exactMatch;

	/**
	 * The value set for the attribute, or null.
	 */
	public String getQBE(String attribute)
	{
		return (String) qbe.get(attribute);
	}

	/**
	 * Sets the attribute's value; null clears it.
	 */
	public void setQBE(String attribute, String value)
	{
		if (value == null)
			qbe.remove(attribute);
		else
			qbe.put(attribute, value);
	}

	public Enumeration getQBEAttributes()
	{
		return qbe.keys();
	}

	/**
	 * Clears every value; exact match stays as set.
	 */
	public void reset()
	{
		qbe.clear();
	}

	public void setQbeExactMatch(boolean exactMatch)
	{
		this.exactMatch = exactMatch;
	}

	public boolean isQbeExactMatch()
	{
		return exactMatch;
	}

	public void setLookupParameter(String mboName, String attribute, String value)
	{
		throw new UnsupportedOperationException("issue 5: lookups over the local store");
	}
}
