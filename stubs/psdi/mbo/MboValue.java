// Stand-in for the host server's value of one attribute of a record, with its definition.
package psdi.mbo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MboValue
{
	private final Mbo mbo;
	private final String name;
	private final MboValueInfo info;

	MboValue(Mbo mbo, String name, MboValueInfo info)
	{
		this.mbo = mbo;
		this.name = name;
		this.info = info;
	}

	public boolean isNull()
	{
		return mbo.isNull(name);
	}

	public boolean isReadOnly()
	{
		return mbo.getMboValueData(name).isReadOnly();
	}

	public MboValueInfo getMboValueInfo()
	{
		return info;
	}

	/**
	 * When the default is &AUTOKEY&, the value becomes the next number of the autokey named by the
	 * definition (AUTOKEY: AUTOKEYNAME, SEED, PREFIX).
	 */
	public void autoKey() throws MXException
	{
		if (!"&AUTOKEY&".equals(info.getDefaultValue()) || info.getAutoKeyName() == null)
			return;
		try
		{
			java.sql.Connection c = MXServer.getMXServer().getDBManager().getConnection(MXServer.SYSTEM);
			PreparedStatement ps = c.prepareStatement("select seed, prefix from autokey where autokeyname = ? for update");
			ps.setString(1, info.getAutoKeyName());
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				throw new MXSystemException("system", "noautokey", new Object[] { info.getAutoKeyName() });
			long seed = rs.getLong(1);
			String prefix = rs.getString(2);
			ps.close();
			ps = c.prepareStatement("update autokey set seed = ? where autokeyname = ?");
			ps.setLong(1, seed + 1);
			ps.setString(2, info.getAutoKeyName());
			ps.executeUpdate();
			ps.close();
			c.commit();
			mbo.setValue(name, (prefix == null ? "" : prefix) + seed, MboConstants.NOACCESSCHECK);
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}
}
