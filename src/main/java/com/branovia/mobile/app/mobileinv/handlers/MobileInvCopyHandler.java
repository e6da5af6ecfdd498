package com.branovia.mobile.app.mobileinv.handlers;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.mbo.MobileMbo;
import com.branovia.mobile.mbo.MobileMboCopyHandler;

/**
 * Copies a receipt so that the inspected part becomes its own transaction: the copy gets every
 * value of the receipt but the framework's own (named _...), and none of its assets.
 */
public class MobileInvCopyHandler implements MobileMboCopyHandler
{
	public void copy(MobileMbo source, MobileMbo target) throws MobileApplicationException
	{
		String[] names = source.getRDO().getInfo().getAttributeNames();
		for (int i = 0; i < names.length; i++)
		{
			// Attributes named with a leading "_" belong to the framework and are not copied, so
			// the target keeps its own values for them.
			if (!names[i].startsWith("_"))
			{
				source.copyAttributeValue(target, names[i]);
			}
		}
	}
}
