package com.branovia.mobile.persist;

import com.branovia.mobile.MobileApplicationException;

/**
 * The stored form of a record in the local store.
 */
public class RDO
{
	public boolean isNull(String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public boolean getBooleanValue(String attribute) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}

	public void setBooleanValue(String attribute, boolean value) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: records of the local store");
	}
}
