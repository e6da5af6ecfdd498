// Stand-in for the host server's user profile: the user's security groups (GROUPUSER), the
// options they grant per application (APPLICATIONAUTH) and the application's level (MAXAPPS).
package psdi.security;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class ProfileRemote
{
	private final MXServer server;
	private final String userName;

	ProfileRemote(MXServer server, String userName)
	{
		this.server = server;
		this.userName = userName;
	}

	public boolean getAppAuth(String app) throws MXException
	{
		return !getAppOptions(app).isEmpty();
	}

	/** The options the user's groups grant on the application. Sites and organizations are not
	 * told apart by this stand-in, so siteOrOrg does not narrow the answer. */
	public boolean getAppOptionAuth(String app, String option, String siteOrOrg) throws MXException
	{
		return getAppOptions(app).contains(option);
	}

	public HashSet getAppOptions(String app) throws MXException
	{
		return strings("select distinct a.optionname from applicationauth a, groupuser g"
				+ " where a.groupname = g.groupname and g.userid = ? and a.app = ?", userName, app);
	}

	public boolean siteLevelApp(String app) throws MXException
	{
		return "SITE".equals(restrictions(app));
	}

	public boolean orgLevelApp(String app) throws MXException
	{
		return "ORG".equals(restrictions(app));
	}

	public boolean sysLevelApp(String app) throws MXException
	{
		return "SYSTEM".equals(restrictions(app));
	}

	/** The user's groups as a quoted SQL list, e.g. ('MOBILE','EVERYONE'). */
	public String getGroupsString() throws MXException
	{
		StringBuffer s = new StringBuffer("(''");
		for (Iterator i = strings("select groupname from groupuser where userid = ?", userName, null).iterator(); i.hasNext();)
			s.append(",'").append(((String) i.next()).replace("'", "''")).append("'");
		return s.append(")").toString();
	}

	private String restrictions(String app) throws MXException
	{
		Iterator i = strings("select restrictions from maxapps where app = ?", app, null).iterator();
		return i.hasNext() ? (String) i.next() : null;
	}

	private HashSet strings(String sql, String p1, String p2) throws MXException
	{
		Connection c = server.getDBManager().getConnection(MXServer.SYSTEM);
		HashSet result = new HashSet();
		try (PreparedStatement ps = c.prepareStatement(sql))
		{
			ps.setString(1, p1);
			if (p2 != null)
				ps.setString(2, p2);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				if (rs.getString(1) != null)
					result.add(rs.getString(1));
			return result;
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}
}
