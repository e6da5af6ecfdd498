package com.branovia.mobile.appservice.mobilewo;

import com.branovia.mobile.service.MobileAppMasterMboAttributeInfo;
import com.branovia.mobile.service.MobileAppMasterMboInfo;
import com.branovia.mobile.service.MobileAppMbo;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Copies what the device changed on a multi asset, location and CI row onto the server's row.
 */
public class MultiAssetLocCIHandler
{
	/**
	 * Each mapped attribute the device changed is set on the server row; a row the server does not
	 * hold (null) is left to the record's own save.
	 */
	public void copyAttributes(MobileAppMbo multi, MobileAppMasterMboInfo info, MboRemote multiRemote) throws MXException, RemoteException
	{
		// No server row: nothing to copy.
		if (multiRemote == null)
		{
			return;
		}
		for (int i = 0; i < info.getAttributeCount(); i++)
		{
			MobileAppMasterMboAttributeInfo attr = info.getAttributeInfo(i);
			String mboAttr = attr.getMboAttributeName();
			// Skips internal attributes, those with no server attribute, and those the device did
			// not change.
			if (attr.isInternal() || mboAttr == null || mboAttr.equals("") || !multi.isModified(i))
			{
				continue;
			}
			if (multi.isNull(attr.getName()))
			{
				// An empty value on the device clears the server's value.
				multiRemote.setValueNull(mboAttr);
			}
			else if (attr.getDataType() >= 9 && attr.getDataType() <= 11)
			{
				multiRemote.setValue(mboAttr, multi.getDateValue(attr.getName()), MboConstants.NOACCESSCHECK);
			}
			else
			{
				multiRemote.setValue(mboAttr, multi.getStringValue(attr.getName()), MboConstants.NOACCESSCHECK);
			}
		}
	}
}
