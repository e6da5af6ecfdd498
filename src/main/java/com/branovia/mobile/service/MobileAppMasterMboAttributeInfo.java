package com.branovia.mobile.service;

import java.io.Serializable;

/**
 * One attribute of a data group: its name on the device, the server attribute it maps to (none
 * for a local attribute) and its type. Attributes whose name starts with _ are the framework's own
 * (_ID, _OWNERID, _CHANGETYPE, ...).
 */
public class MobileAppMasterMboAttributeInfo implements Serializable {

	private String name;
	/**
	 * The digest of IncrementalUpdateService skips local attributes and those whose server name is
	 * empty.
	 */
	private String mboAttributeName;
	private boolean local;
	private String maxType;
	private int length;
	private int scale;
	private boolean readOnly;
	private boolean required;
	private boolean key;
	private boolean persistent;
	private boolean changeTrackingEnabled;
	private String sameAs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMboAttributeName() {
		return mboAttributeName;
	}

	public void setMboAttributeName(String mboAttributeName) {
		this.mboAttributeName = mboAttributeName;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	/**
	 * A null name is not internal.
	 */
	public boolean isInternal() {
		return name != null && name.startsWith("_");
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public boolean isKey() {
		return key;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	public void setMaxType(String maxType) {
		this.maxType = maxType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setChangeTrackingEnabled(boolean changeTrackingEnabled) {
		this.changeTrackingEnabled = changeTrackingEnabled;
	}

	public void setSameAs(String sameAs) {
		this.sameAs = sameAs;
	}

	/**
	 * The type code of the maxtype: 1 ALN, 2 UPPER, 3 LOWER, 4 INTEGER/SMALLINT, 5 BIGINT, 6 FLOAT,
	 * 7 DECIMAL, 8 YORN, 9 DATE, 10 TIME, 11 DATETIME, 12 BLOB, 13 AMOUNT/DURATION; text otherwise.
	 */
	public int getDataType() {
		String[][] types = { { "ALN", "1" }, { "UPPER", "2" }, { "LOWER", "3" }, { "INTEGER", "4" },
				{ "SMALLINT", "4" }, { "BIGINT", "5" }, { "FLOAT", "6" }, { "DECIMAL", "7" }, { "YORN", "8" },
				{ "DATE", "9" }, { "TIME", "10" }, { "DATETIME", "11" }, { "BLOB", "12" }, { "AMOUNT", "13" },
				{ "DURATION", "13" } };
		// Compared ignoring case. A null or unlisted maxtype falls through to 1.
		for (int i = 0; maxType != null && i < types.length; i++) {
			if (types[i][0].equalsIgnoreCase(maxType)) {
				return Integer.parseInt(types[i][1]);
			}
		}
		return 1;
	}
}
