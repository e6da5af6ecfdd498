// Stand-in for the host server's security service: signs a user in against a MAXUSER row
// (password kept as a salted SHA-256 digest) and builds the user's profile from the group tables.
package psdi.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class SecurityService
{
	private final MXServer server;

	public SecurityService(MXServer server)
	{
		this.server = server;
	}

	public UserInfo authenticateUser(String user, String password) throws MXException
	{
		String[] row = findUser(user);
		if (row == null || !row[3].equals(digest(row[1], password)))
			throw new MXApplicationException("access", "invaliduser");
		return new UserInfo(row[0], row[1], row[2]);
	}

	public UserInfo authenticateUser(String user, boolean trusted) throws MXException
	{
		return getUserInfo(user);
	}

	public UserInfo getUserInfo(String user) throws MXException
	{
		String[] row = findUser(user);
		if (row == null)
			throw new MXApplicationException("access", "invaliduser");
		return new UserInfo(row[0], row[1], row[2]);
	}

	public ProfileRemote getProfile(UserInfo userInfo) throws MXException
	{
		return new ProfileRemote(server, userInfo.getUserName());
	}

	public ProfileRemote getProfile(String userName) throws MXException
	{
		return new ProfileRemote(server, userName);
	}

	public static String digest(String loginId, String password)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] d = md.digest((loginId.toUpperCase() + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < d.length; i++)
				hex.append(String.format("%02x", d[i]));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** USERID, LOGINID, PERSONID, PASSWORD of the active user whose login id or user id is given. */
	private String[] findUser(String user) throws MXException
	{
		Connection c = server.getDBManager().getConnection(MXServer.SYSTEM);
		try (PreparedStatement ps = c.prepareStatement("select userid, loginid, personid, password from maxuser"
				+ " where (upper(loginid) = upper(?) or upper(userid) = upper(?)) and status = 'ACTIVE'"))
		{
			ps.setString(1, user);
			ps.setString(2, user);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			return new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) };
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}
}
