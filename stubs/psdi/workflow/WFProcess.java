// Stand-in for the host server's workflow process record (WFPROCESS). Starting a process on a
// record writes a WFINSTANCE row; the workflow engine itself is not part of the stand-in.
package psdi.workflow;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class WFProcess extends Mbo
{
	public WFProcess(MboSet ms)
	{
		super(ms);
	}

	public void initiateWorkflow(MboRemote mbo, String memo) throws MXException, RemoteException
	{
		try (PreparedStatement ps = MXServer.getMXServer().getDBManager().getConnection(getUserInfo().getConnectionKey())
				.prepareStatement("insert into wfinstance (wfinstanceid, processname, ownertable, ownerid, memo, active, starttime)"
						+ " values (wfinstanceseq.nextval, ?, ?, ?, ?, 1, current_timestamp)"))
		{
			ps.setString(1, getString("PROCESSNAME"));
			ps.setString(2, mbo.getName());
			ps.setLong(3, mbo.getUniqueIDValue());
			ps.setString(4, memo);
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}
}
