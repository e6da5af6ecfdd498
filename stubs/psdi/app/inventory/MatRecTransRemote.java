// Stand-in for the host server's interface of a receipt record (the members the project calls).
package psdi.app.inventory;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

public interface MatRecTransRemote extends MboRemote
{
	void approve(Date date) throws MXException, RemoteException;

	void approve(MboSetRemote assetInputs) throws MXException, RemoteException;

	UserInfo getUserInfo() throws RemoteException;
}
