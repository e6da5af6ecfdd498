// Stand-in for the host server's interface of an item record (the members the project calls).
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface ItemRemote extends MboRemote
{
	boolean isConditionEnabled() throws MXException, RemoteException;
}
