package com.branovia.mobile.mbo;


/**
 * The definition of one kind of record: its attributes.
 */
public class MobileMboInfo
{
	public MobileMboAttributeInfo getAttributeInfo(String attribute)
	{
		throw new UnsupportedOperationException("issue 5: record definitions of the local store");
	}
}
