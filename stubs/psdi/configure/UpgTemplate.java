/*
 * Stand-in for the host upgrade tool's base of V600 upgrade steps: a step is built on the shell,
 * runs its SQL over the shell's connection and commits after each doSql.
 */
package psdi.configure;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class UpgTemplate
{
	private CommonShell shell;

	public UpgTemplate(CommonShell shell) throws Exception
	{
		this.shell = shell;
	}

	public Util getUtil()
	{
		return shell.util;
	}

	public int getDbIn()
	{
		return shell.util.dbIn;
	}

	public Connection getDbConnection()
	{
		return shell.con;
	}

	public void doSql(String sql) throws SQLException
	{
		ArrayList list = new ArrayList();
		list.add(sql);
		doSql(list);
	}

	public void doSql(AbstractList list) throws SQLException
	{
		Statement stmt = shell.con.createStatement();
		try {
			for (Iterator it = list.iterator(); it.hasNext();)
				stmt.executeUpdate((String) it.next());
		} finally {
			stmt.close();
		}
		shell.con.commit();
	}

	public abstract boolean process() throws Exception;
}
