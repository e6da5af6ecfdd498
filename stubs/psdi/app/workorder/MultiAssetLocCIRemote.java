// Stand-in for the host server's interface of a multi asset, location and CI row of a record.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface MultiAssetLocCIRemote extends MboRemote
{
	void modifyAssetLocationAttributes() throws MXException, RemoteException;
}
