// Stand-in for the host server's base of its services.
package psdi.server;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class AppService
{
	private final MXServer server;
	private MXLogger logger;

	public AppService(MXServer server) throws RemoteException
	{
		this.server = server;
	}

	public void init()
	{
		logger = MXLoggerFactory.getLogger("service." + getClass().getSimpleName());
	}

	public MXLogger getServiceLogger()
	{
		return logger;
	}

	public MboSetRemote getMboSet(String name, UserInfo userInfo) throws MXException, RemoteException
	{
		return server.getMboSet(name, userInfo);
	}
}
