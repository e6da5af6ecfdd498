package com.branovia.mobile.ui;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.persist.db2e.DBRDOManager;

/**
 * New keys for records made on the device (e.g. WONUM of a new work order): the device's next
 * number for the kind ("-1", "-2", ...), which no key of the server's takes. The server gives the
 * record its own key when it gets it.
 */
public class AutoKeyGenerator
{
	public static String generateKey(String mboName) throws MobileApplicationException
	{
		return String.valueOf(DBRDOManager.getInstance().getUniqueNumber(mboName, "AUTOKEY"));
	}
}
