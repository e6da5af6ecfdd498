// Stand-in for the host server's domain translator: the value shown to users (VALUE) of a
// domain's internal value (MAXVALUE), from SYNONYMDOMAIN.
package psdi.mbo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class Translate
{
	/** The default external value of an internal value, or null when the domain has none. */
	public String toExternalDefaultValue(String domain, String internal, MboRemote mbo) throws MXException
	{
		return lookup("select value from synonymdomain where domainid = ? and maxvalue = ? order by defaults desc", domain, internal);
	}

	/** The internal value (MAXVALUE) of a value shown to users, or null when the domain has none. */
	public String toInternalString(String domain, String external) throws MXException
	{
		return lookup("select maxvalue from synonymdomain where domainid = ? and value = ?", domain, external);
	}

	private String lookup(String sql, String domain, String value) throws MXException
	{
		Connection c = MXServer.getMXServer().getDBManager().getConnection(MXServer.SYSTEM);
		try (PreparedStatement ps = c.prepareStatement(sql))
		{
			ps.setString(1, domain);
			ps.setString(2, value);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}
}
