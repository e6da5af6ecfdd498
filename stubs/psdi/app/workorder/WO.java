// Stand-in for the host server's work order: a record of WORKORDER whose status changes, which
// opens or closes its actuals to changes and moves the assets of its multi asset rows.
package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WO extends Mbo implements WORemote
{
	public WO(MboSet ms)
	{
		super(ms);
	}

	/** A new work order waits for approval; its class is that of its object (WOCHANGE: CHANGE). */
	public void add() throws MXException, RemoteException
	{
		// Only status, status date and class are set here; the host server's add fills in further
		// fields of a new work order.
		setValue("STATUS", getTranslator().toExternalDefaultValue("WOSTATUS", "WAPPR", this), MboConstants.NOACCESSCHECK);
		setValue("STATUSDATE", MXServer.getMXServer().getDate(), MboConstants.NOACCESSCHECK);
		setValue("WOCLASS", this instanceof WOChange ? "CHANGE" : this instanceof WORelease ? "RELEASE" : "WORKORDER", MboConstants.NOACCESSCHECK);
	}

	/** STATUS becomes the status, STATUSDATE the date (now when none is given). */
	public void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException
	{
		// Unlike the host server, this stub checks no status transition, ignores the memo and
		// writes no status history row.
		setValue("STATUS", status, MboConstants.NOACCESSCHECK);
		setValue("STATUSDATE", asOfDate == null ? MXServer.getMXServer().getDate() : asOfDate, MboConstants.NOACCESSCHECK);
	}

	/** The actuals of the relationship may be changed unless the work order is closed or cancelled. */
	public void setRelatedMboEditibility(String relationship) throws MXException, RemoteException
	{
		String status = getTranslator().toInternalString("WOSTATUS", getString("STATUS"));
		((MboSet) getMboSet(relationship)).setFlag(7L, status.equals("CLOSE") || status.equals("CAN"));
	}

	/**
	 * Each asset of the multi asset rows marked to be moved goes to the row's new location; the set
	 * is told (warning asset/AssetMoveWasSuccess).
	 */
	public void moveAllAssets() throws MXException, RemoteException
	{
		MboSetRemote multi = getMboSet("ALLASSET");
		MboRemote row;
		for (int i = 0; (row = multi.getMbo(i)) != null; i++)
		{
			if (!row.getBoolean("PERFORMMOVETO") || row.isNull("MOVETOLOC") || row.isNull("ASSETNUM"))
				continue;
			SqlFormat sqf = new SqlFormat(getUserInfo(), "assetnum = :1 and siteid = :2");
			sqf.setObject(1, "ASSET", "ASSETNUM", row.getString("ASSETNUM"));
			sqf.setObject(2, "ASSET", "SITEID", row.getString("SITEID"));
			MboSetRemote assets = getMboSet("$MOVEASSET" + i, "ASSET", sqf.format());
			MboRemote asset = assets.getMbo(0);
			if (asset == null)
				continue;
			asset.setValue("LOCATION", row.getString("MOVETOLOC"), MboConstants.NOACCESSCHECK);
			row.setValue("LOCATION", row.getString("MOVETOLOC"), MboConstants.NOACCESSCHECK);
			row.setValue("PERFORMMOVETO", false, MboConstants.NOACCESSCHECK);
			getThisMboSet().addWarning(new MXApplicationException("asset", "AssetMoveWasSuccess", new Object[] { row.getString("ASSETNUM") }));
		}
	}
}
