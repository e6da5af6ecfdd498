package com.branovia.mobile.app.mobileinv.handlers;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.mbo.MobileMboCopyHandler;

/**
 * Copies a receipt so that the inspected part becomes its own transaction.
 */
public class MobileInvCopyHandler implements MobileMboCopyHandler
{
	public void copy(MobileMbo source, MobileMbo target) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 7: copying a receipt");
	}
}
