// Stand-in for the host server's transaction: the sets saved together and committed at once.
package psdi.txn;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MXTransaction
{
	private final ArrayList sets = new ArrayList();
	private final LinkedHashSet connections = new LinkedHashSet();

	public void add(MboSetRemote set)
	{
		if (!sets.contains(set))
			sets.add(set);
	}

	public void remove(MboSetRemote set)
	{
		sets.remove(set);
	}

	/** Writes the changes of every set, in the order they joined, then commits. */
	public void save() throws MXException, RemoteException
	{
		Connection c = null;
		try
		{
			for (int i = 0; i < sets.size(); i++)
			{
				MboSet set = (MboSet) sets.get(i);
				c = set.saveChanges();
				connections.add(c);
			}
			commit();
		}
		catch (SQLException e)
		{
			try
			{
				if (c != null)
					c.rollback();
			}
			catch (SQLException e2)
			{
				e.addSuppressed(e2);
			}
			throw new MXSystemException("system", "sql", e);
		}
	}

	public void commit() throws MXException
	{
		try
		{
			for (java.util.Iterator i = connections.iterator(); i.hasNext();)
				((Connection) i.next()).commit();
		}
		catch (SQLException e)
		{
			throw new MXSystemException("system", "sql", e);
		}
	}
}
