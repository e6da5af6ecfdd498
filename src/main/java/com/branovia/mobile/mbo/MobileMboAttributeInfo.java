package com.branovia.mobile.mbo;

/**
 * The definition of one attribute of a kind of record.
 */
public class MobileMboAttributeInfo
{
	private boolean readOnly;

	/**
	 * Holds for every record of the kind, unlike MobileMbo.setReadOnly, which is per record.
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}
}
