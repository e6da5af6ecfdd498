// Stand-in for the host server's set of users (MAXUSER): a password change asked of its records
// is checked and made when the set is saved.
package psdi.app.signature;

import java.sql.Connection;
import java.sql.SQLException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.security.UserInfo;
import psdi.util.MXException;

public class MaxUserSet extends MboSet implements MaxUserSetRemote
{
	public MaxUserSet(UserInfo userInfo) throws MXException
	{
		super("MAXUSER", userInfo, null, null);
	}

	protected Mbo newMbo()
	{
		return new MaxUser(this);
	}

	public Connection saveChanges() throws SQLException, MXException
	{
		for (int i = 0; getMbo(i) != null; i++)
			((MaxUser) getMbo(i)).changePassword();
		return super.saveChanges();
	}
}
