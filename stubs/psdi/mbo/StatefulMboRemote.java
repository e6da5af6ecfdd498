// Stand-in for the host server's interface of a record with a status.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

public interface StatefulMboRemote extends MboRemote
{
	void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException;
}
