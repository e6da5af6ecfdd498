// Stand-in for the host server's multi asset, location and CI row (MULTIASSETLOCCI): it applies
// the attribute updates recorded for its asset or location (AUTOATTRUPDATE).
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class MultiAssetLocCI extends Mbo implements MultiAssetLocCIRemote
{
	public MultiAssetLocCI(MboSet ms)
	{
		super(ms);
	}

	/** A new row is numbered by its unique id (MULTIID). */
	public void add() throws MXException, RemoteException
	{
		setValue("MULTIID", getUniqueIDValue(), MboConstants.NOACCESSCHECK);
	}

	/**
	 * The set's relation name says what is updated: ALLASSET the asset, ALLLOCATION the location
	 * (ALLCI a CI, which the stand-in does not hold). Each recorded update sets its ATTRIBUTE to its
	 * VALUE on the record.
	 */
	public void modifyAssetLocationAttributes() throws MXException, RemoteException
	{
		String relation = getThisMboSet().getRelationName();
		String object = "ALLASSET".equals(relation) ? "ASSET" : "ALLLOCATION".equals(relation) ? "LOCATIONS" : null;
		if (object == null)
			return;
		String key = object.equals("ASSET") ? "ASSETNUM" : "LOCATION";
		MboSetRemote updates = getMboSet(object.equals("ASSET") ? "ASSETAUTOATTRUPDATE" : "LOCAUTOATTRUPDATE");
		MboRemote update;
		for (int i = 0; (update = updates.getMbo(i)) != null; i++)
		{
			SqlFormat sqf = new SqlFormat(getUserInfo(), key + " = :1 and siteid = :2");
			sqf.setObject(1, object, key, update.getString(object.equals("ASSET") ? "ASSET" : "LOCATION"));
			sqf.setObject(2, object, "SITEID", getString("SITEID"));
			MboRemote target = getMboSet("$AUTOATTR" + object + i, object, sqf.format()).getMbo(0);
			if (target != null)
				target.setValue(update.getString("ATTRIBUTE"), update.getString("VALUE"), MboConstants.NOACCESSCHECK);
		}
	}
}
