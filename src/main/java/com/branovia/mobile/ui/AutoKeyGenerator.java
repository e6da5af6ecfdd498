package com.branovia.mobile.ui;

import com.branovia.mobile.MobileApplicationException;

/**
 * New keys for records made on the device (e.g. WONUM of a new work order).
 */
public class AutoKeyGenerator
{
	public static String generateKey(String mboName) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: keys of new records");
	}
}
