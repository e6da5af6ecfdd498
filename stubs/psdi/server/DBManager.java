// Stand-in for the host server's database manager: one JDBC connection (auto-commit off) per
// connection key, opened on the host's H2 database.
package psdi.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import psdi.util.MXException;
import psdi.util.MXSystemException;

public class DBManager
{
	private final String url;
	private final Hashtable connections = new Hashtable();

	DBManager(String url)
	{
		this.url = url;
	}

	public synchronized Connection getConnection(Object key) throws MXException
	{
		Connection c = (Connection) connections.get(key);
		try
		{
			if (c == null || c.isClosed())
			{
				c = DriverManager.getConnection(url);
				c.setAutoCommit(false);
				connections.put(key, c);
			}
			return c;
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "dbconnect", e);
		}
	}

	/** Connections stay open for their key until the server stops, so there is nothing to hand back. */
	public void freeConnection(Object key)
	{
	}
}
