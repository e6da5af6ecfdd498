package com.branovia.mobile.ui;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.persist.db2e.DBRDOManager;

/**
 * New keys for records made on the device (e.g. WONUM of a new work order): the device's next
 * number ("-1", "-2", ...), one counter for every kind, so that no two records share one and no key
 * of the server's takes it. The server gives the record its own key when it gets it.
 */
public class AutoKeyGenerator
{
	public static String generateKey(String mboName) throws MobileApplicationException
	{
		// Every kind of record draws from the one DEVICE/AUTOKEY counter, and the number is
		// returned as its decimal string.
		return String.valueOf(DBRDOManager.getInstance().getUniqueNumber("DEVICE", "AUTOKEY"));
	}
}
