// Stand-in for the host server's cache of workflow processes that start by themselves when a
// record of their object is created (WFPROCESS rows with AUTOINIT and ACTIVE set).
package psdi.workflow;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.mbo.MboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class AutoInitCache
{
	public String getProcess(MboRemote mbo) throws MXException, RemoteException
	{
		try (PreparedStatement ps = MXServer.getMXServer().getDBManager().getConnection(MXServer.SYSTEM)
				.prepareStatement("select processname from wfprocess where objectname = ? and autoinit = 1 and active = 1"))
		{
			ps.setString(1, mbo.getName());
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}
}
