// Stand-in for the host server's status change action of a work order: a set of unsaved records
// reached through the work order's STATUSCHANGE relationship; execute gives the work order the
// STATUS of each record, with the current STATUSDATE, and saves it.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class StatusChangeSet extends NonPersistentMboSet implements NonPersistentMboSetRemote
{
	public StatusChangeSet(UserInfo userInfo, Mbo owner) throws MXException
	{
		super("STATUSCHANGE", userInfo, owner);
	}

	public void execute() throws MXException, RemoteException
	{
		for (int i = 0; getMbo(i) != null; i++)
		{
			MboRemote change = getMbo(i);
			Mbo owner = ((Mbo) change).getOwner();
			owner.setValue("STATUS", change.getString("STATUS"));
			owner.setValue("STATUSDATE", MXServer.getMXServer().getDate());
		}
		save();
	}
}
