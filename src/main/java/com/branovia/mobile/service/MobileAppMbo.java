package com.branovia.mobile.service;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One record of a data group as it travels between the server and the device: values by
 * attribute name, and dependent records by data group name. An attribute that was never set, or
 * was set to null, is null. _ID is the record id (the server unique id), and _CHANGETYPE tells
 * how the record changed: INSERT (new), UPDATE or DELETE.
 */
public class MobileAppMbo implements Serializable {

	private String appName;
	private String name;
	private MobileAppMbo owner;
	private Hashtable values = new Hashtable();
	/**
	 * Records every attribute the sender set, null included; values drops null entries, so only
	 * this set tells "set to null" from "never set".
	 */
	private HashSet setNames = new HashSet();
	private Hashtable dependents = new Hashtable();

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(MobileAppMbo owner) {
		this.owner = owner;
	}

	/**
	 * A missing or blank _ID reads as 0.
	 */
	public long getId() {
		return getLongValue("_ID");
	}

	public boolean isNew() {
		return "INSERT".equals(getStringValue("_CHANGETYPE"));
	}

	public boolean isDeleted() {
		return "DELETE".equals(getStringValue("_CHANGETYPE"));
	}

	/**
	 * Any change type counts, so new and deleted records are modified too.
	 */
	public boolean isModified() {
		return getStringValue("_CHANGETYPE") != null;
	}

	/**
	 * An attribute counts as modified when the sender set it. The index is the attribute's
	 * position in the data group, as the server's definitions hold it.
	 */
	public boolean isModified(int attrIndex) {
		// False when the app or its data group has no definition.
		MobileAppInfo appInfo = MobileDD.getMobileDD().getMobileAppInfo(appName);
		MobileAppMasterMboInfo info = appInfo == null ? null : appInfo.getMobileAppMasterMboInfo(name);
		return info != null && setNames.contains(info.getAttributeInfo(attrIndex).getName());
	}

	public boolean isNull(String attr) {
		return values.get(attr) == null;
	}

	public void setNullValue(String attr) {
		values.remove(attr);
		setNames.add(attr);
	}

	/**
	 * Hashtable takes no null values, so null is stored as absence, but the attribute is still
	 * marked as set.
	 */
	private void setValue(String attr, Object value) {
		if (value == null) {
			values.remove(attr);
		} else {
			values.put(attr, value);
		}
		setNames.add(attr);
	}

	public String getStringValue(String attr) {
		Object value = values.get(attr);
		return value == null ? null : value.toString();
	}

	public void setStringValue(String attr, String value) {
		setValue(attr, value);
	}

	/**
	 * Null or blank gives 0, Boolean 1 or 0, Date its epoch milliseconds, other text is parsed as
	 * a double (" 12.5 " gives 12.5). Text that does not parse throws NumberFormatException.
	 */
	private Number getNumber(String attr) {
		Object value = values.get(attr);
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
		}
		if (value instanceof Date) {
			return new Long(((Date) value).getTime());
		}
		if (value == null || value.toString().trim().length() == 0) {
			return new Integer(0);
		}
		return Double.valueOf(value.toString().trim());
	}

	public int getIntValue(String attr) {
		return getNumber(attr).intValue();
	}

	public void setIntValue(String attr, int value) {
		setValue(attr, new Integer(value));
	}

	public long getLongValue(String attr) {
		Object value = values.get(attr);
		// Whole-number text is parsed straight to long so large ids keep every digit; through a
		// double, 9007199254740993 would come back as 9007199254740992.
		if (value instanceof String && ((String) value).trim().matches("-?[0-9]+")) {
			return Long.parseLong(((String) value).trim());
		}
		return getNumber(attr).longValue();
	}

	public void setLongValue(String attr, long value) {
		setValue(attr, new Long(value));
	}

	public float getFloatValue(String attr) {
		return getNumber(attr).floatValue();
	}

	public void setFloatValue(String attr, float value) {
		setValue(attr, new Float(value));
	}

	public double getDoubleValue(String attr) {
		return getNumber(attr).doubleValue();
	}

	public void setDoubleValue(String attr, double value) {
		setValue(attr, new Double(value));
	}

	public boolean getBooleanValue(String attr) {
		Object value = values.get(attr);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof String) {
			// Text is true only for "1", "true" or "Y" in any case, so "yes" and "2" are false.
			// Numbers are true when their int value is non-zero.
			return value.equals("1") || ((String) value).equalsIgnoreCase("true") || ((String) value).equalsIgnoreCase("Y");
		}
		return value != null && getNumber(attr).intValue() != 0;
	}

	public void setBooleanValue(String attr, boolean value) {
		setValue(attr, Boolean.valueOf(value));
	}

	/**
	 * Dates travel as epoch milliseconds; a Date value is taken as it is.
	 */
	public Date getDateValue(String attr) {
		Object value = values.get(attr);
		if (value == null || value instanceof Date) {
			return (Date) value;
		}
		return new Date(getLongValue(attr));
	}

	public byte[] getBinaryValue(String attr) {
		// Throws ClassCastException when the stored value is not a byte array.
		return (byte[]) values.get(attr);
	}

	public void setBinaryValue(String attr, byte[] value) {
		setValue(attr, value);
	}

	public void addDependent(String dependentName, MobileAppMbo dependent) {
		Vector list = (Vector) dependents.get(dependentName);
		// Lists are created on first add and keep insertion order.
		if (list == null) {
			list = new Vector();
			dependents.put(dependentName, list);
		}
		list.add(dependent);
	}

	public Enumeration getDependents(String dependentName) {
		Vector list = (Vector) dependents.get(dependentName);
		// An unknown name gives an empty enumeration, never null.
		return list == null ? new Vector().elements() : list.elements();
	}
}
