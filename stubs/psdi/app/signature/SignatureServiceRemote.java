// Stand-in for the host server's signature service: a password has expired when the user's
// MAXUSER.PWEXPIRATION is past.
package psdi.app.signature;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class SignatureServiceRemote
{
	public boolean hasPasswordExpired(String loginId, UserInfo userInfo) throws MXException
	{
		try (PreparedStatement ps = MXServer.getMXServer().getDBManager().getConnection(MXServer.SYSTEM)
				.prepareStatement("select count(*) from maxuser where loginid = ? and pwexpiration < current_timestamp"))
		{
			ps.setString(1, loginId);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1) > 0;
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}
}
