// Stand-in for the host server's interface of an asset.
package psdi.app.asset;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface AssetRemote extends MboRemote
{
	void reportDowntime(MboRemote owner, Date start, Date end, double downtime, String code, boolean operational) throws MXException, RemoteException;

	void recordAssetStatusChange(MboRemote owner, Date changeDate, String code, boolean operational) throws MXException, RemoteException;
}
