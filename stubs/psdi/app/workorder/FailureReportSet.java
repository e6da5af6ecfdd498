// Stand-in for the host server's failure report of a work order (FAILUREREPORT): its failure
// codes in levels, each row an entry of the failure list (LINENUM = FAILURELIST) under the entry
// of the row above, the first under the work order's failure class.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.util.MXException;

public class FailureReportSet extends MboSet
{
	public FailureReportSet(String name, UserInfo userInfo, Mbo owner, String relationshipWhere) throws MXException
	{
		super(name, userInfo, owner, relationshipWhere);
	}

	/** The row at the index goes below the row before it. */
	public void register(int index) throws MXException, RemoteException
	{
		MboRemote row = getMbo(index);
		MboRemote above = getMbo(index - 1);
		if (row != null && above != null)
			row.setValue("PARENT", above.getString("LINENUM"), MboConstants.NOACCESSCHECK);
	}

	/** Each row takes the failure list entry of its code under its parent: LINENUM and TYPE. */
	public void refreshFRCodes() throws MXException, RemoteException
	{
		String parent = entry(getOwner().getString("FAILURECODE"), null, null);
		MboRemote row;
		for (int i = 0; (row = getMbo(i)) != null; i++)
		{
			if (row.toBeDeleted())
				continue;
			String id = entry(row.getString("FAILURECODE"), parent, row);
			if (id == null)
				return;
			row.setValue("LINENUM", id, MboConstants.NOACCESSCHECK);
			row.setValue("PARENT", parent, MboConstants.NOACCESSCHECK);
			parent = id;
		}
	}

	/** The FAILURELIST id of the code under the parent entry (none for a class); sets the row's TYPE. */
	private String entry(String code, String parent, MboRemote row) throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat(getUserInfo(), parent == null ? "failurecode = :1 and parent is null" : "failurecode = :1 and parent = :2");
		sqf.setObject(1, "FAILURELIST", "FAILURECODE", code);
		sqf.setObject(2, "FAILURELIST", "PARENT", parent);
		MboRemote list = getOwner().getMboSet("$FAILURELIST" + code + "_" + parent, "FAILURELIST", sqf.format()).getMbo(0);
		if (list == null)
			return null;
		if (row != null)
			row.setValue("TYPE", list.getString("TYPE"), MboConstants.NOACCESSCHECK);
		return list.getString("FAILURELIST");
	}
}
