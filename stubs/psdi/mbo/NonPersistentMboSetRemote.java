// Stand-in for the host server's interface of a set of unsaved records that runs an action.
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface NonPersistentMboSetRemote extends MboSetRemote
{
	void execute() throws MXException, RemoteException;
}
