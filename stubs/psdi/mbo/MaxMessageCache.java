// Stand-in for the host server's message cache: rows of MAXMESSAGES by group and key.
package psdi.mbo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import psdi.security.UserInfo;
import psdi.server.MXServer;

public class MaxMessageCache
{
	private final MXServer server;

	public MaxMessageCache(MXServer server)
	{
		this.server = server;
	}

	/** The message, or null when there is none (or the database cannot be read). */
	public MaxMessage getMaxMessage(String group, String key, UserInfo userInfo)
	{
		try
		{
			Connection c = server.getDBManager().getConnection(MXServer.SYSTEM);
			try (PreparedStatement ps = c.prepareStatement("select value from maxmessages where msggroup = ? and msgkey = ?"))
			{
				ps.setString(1, group);
				ps.setString(2, key);
				ResultSet rs = ps.executeQuery();
				return rs.next() ? new MaxMessage(rs.getString(1)) : null;
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
