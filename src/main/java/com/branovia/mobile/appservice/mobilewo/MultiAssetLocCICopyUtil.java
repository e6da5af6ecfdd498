package com.branovia.mobile.appservice.mobilewo;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Keeps the multi asset, location and CI rows of a record complete.
 */
public class MultiAssetLocCICopyUtil
{
	/**
	 * A record with an asset, location or CI but no primary multi row gets one (its RECORDKEY and
	 * RECORDCLASS, the keys of the set, from keyAttr and classAttr), saved at once.
	 */
	public static void processMissingMultiEntriesCopy(MboRemote record, String keyAttr, String classAttr) throws MXException, RemoteException
	{
		// A record with none of asset, location or CI needs no row.
		if (record.isNull("ASSETNUM") && record.isNull("LOCATION") && record.isNull("CINUM"))
		{
			return;
		}
		MboSetRemote primary = record.getMboSet("$PRIMARYMULTI", "MULTIASSETLOCCI", "recordkey = :" + keyAttr + " and recordclass = :" + classAttr + " and siteid = :siteid and isprimary = 1");
		// Only an existing primary row for the same key, class and site stops the add; non-primary
		// rows do not count.
		if (primary.getMbo(0) != null)
		{
			return;
		}
		MboRemote multi = primary.add();
		multi.setValue("WORKSITEID", record.getString("SITEID"), MboConstants.NOACCESSCHECK);
		multi.setValue("ASSETNUM", record.getString("ASSETNUM"), MboConstants.NOACCESSCHECK);
		multi.setValue("LOCATION", record.getString("LOCATION"), MboConstants.NOACCESSCHECK);
		multi.setValue("CINUM", record.getString("CINUM"), MboConstants.NOACCESSCHECK);
		multi.setValue("ISPRIMARY", true, MboConstants.NOACCESSCHECK);
		// Saved here at once, apart from the record's own save.
		primary.save();
	}
}
