// Stand-in for the host server's asset (ASSET): its up and down times are recorded in ASSETSTATUS.
package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class Asset extends Mbo implements AssetRemote
{
	public Asset(MboSet ms)
	{
		super(ms);
	}

	/** A down time of the asset from start to end, reported on the record (a work order). */
	public void reportDowntime(MboRemote owner, Date start, Date end, double downtime, String code, boolean operational) throws MXException, RemoteException
	{
		MboRemote status = status(owner, end, code, operational);
		status.setValue("STARTDATE", start, MboConstants.NOACCESSCHECK);
		status.setValue("DOWNTIME", downtime, MboConstants.NOACCESSCHECK);
	}

	/** The asset goes up (operational) or down at the date; ISRUNNING follows. */
	public void recordAssetStatusChange(MboRemote owner, Date changeDate, String code, boolean operational) throws MXException, RemoteException
	{
		status(owner, changeDate, code, operational);
		setValue("ISRUNNING", operational, MboConstants.NOACCESSCHECK);
	}

	private MboRemote status(MboRemote owner, Date date, String code, boolean operational) throws MXException, RemoteException
	{
		MboSetRemote statuses = getMboSet("ASSETSTATUS");
		MboRemote status = statuses.add();
		status.setValue("CHANGEDATE", date, MboConstants.NOACCESSCHECK);
		status.setValue("CODE", code, MboConstants.NOACCESSCHECK);
		status.setValue("ISRUNNING", operational, MboConstants.NOACCESSCHECK);
		status.setValue("WONUM", owner == null ? null : owner.getString("WONUM"), MboConstants.NOACCESSCHECK);
		return status;
	}
}
