/*
 * Stand-in for the host upgrade tool's script template and its runner. A script is built on a
 * JDBC connection and run step by step; executeSql runs its SQL, "commit" (and SQL Server's
 * "commit transaction") commits. The steps that apply the script's declared tables, columns and
 * indexes from the host's metadata are the host's work and are empty here.
 *
 * main runs the named script classes, in order, on the database at the JDBC URL in the system
 * property upgrade.url: java -Dupgrade.url=URL psdi.script.AutoUpgradeTemplate CLASS...
 * A class may also be a V600 step (psdi.configure.UpgTemplate), which is built on a CommonShell.
 */
package psdi.script;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.Iterator;

import psdi.configure.CommonShell;
import psdi.configure.UpgTemplate;
import psdi.configure.Util;

public abstract class AutoUpgradeTemplate
{
	protected Connection con;
	protected int dbIn;
	protected Util util;
	protected PrintStream out;
	protected String scriptFileName;
	protected String[][] newPColumns;
	protected String[][][] newIndexArray;
	protected String[] newPTables;
	protected String[][] colsNewPTables;

	public AutoUpgradeTemplate(Connection con, HashMap params, PrintStream out) throws Exception
	{
		this.con = con;
		this.out = out;
		util = new Util(con);
		dbIn = util.dbIn;
	}

	protected void init() throws Exception
	{
	}

	protected void validationChecks() throws Exception
	{
	}

	protected void fixAttributeno() throws Exception
	{
	}

	protected void fixSameAs() throws Exception
	{
	}

	protected void nativeAddSameasColumns() throws Exception
	{
	}

	protected void newIndexes() throws Exception
	{
	}

	protected void process() throws Exception
	{
	}

	protected void colnoUpdateSub(String table, String column, int colno) throws Exception
	{
		throw new UnsupportedOperationException("not in the upgrade tool stand-in: needs the host's metadata");
	}

	protected void sameasUpdateSub(String table, String column, String sameasObject, String sameasAttribute) throws Exception
	{
		throw new UnsupportedOperationException("not in the upgrade tool stand-in: needs the host's metadata");
	}

	protected void nativeAddNullableColumnSub(String table, String column) throws Exception
	{
		throw new UnsupportedOperationException("not in the upgrade tool stand-in: needs the host's metadata");
	}

	protected void executeSql(String sql) throws Exception
	{
		if (out != null)
			out.println(sql);
		if (sql.equalsIgnoreCase("commit") || sql.equalsIgnoreCase("commit transaction"))
		{
			con.commit();
			return;
		}
		Statement stmt = con.createStatement();
		try {
			stmt.execute(sql);
		} finally {
			stmt.close();
		}
	}

	protected void executeSql(AbstractList list) throws Exception
	{
		for (Iterator it = list.iterator(); it.hasNext();)
			executeSql((String) it.next());
	}

	/**
	 * Runs one script class on the connection and commits; on an error rolls back and rethrows.
	 */
	public static void run(Connection con, String className, PrintStream out) throws Exception
	{
		con.setAutoCommit(false);
		try {
			Class c = Class.forName(className);
			if (UpgTemplate.class.isAssignableFrom(c))
			{
				((UpgTemplate) c.getConstructor(CommonShell.class).newInstance(new CommonShell(con))).process();
			}
			else
			{
				AutoUpgradeTemplate script = (AutoUpgradeTemplate) c.getConstructor(Connection.class, HashMap.class, PrintStream.class).newInstance(con, null, out);
				script.init();
				script.validationChecks();
				script.fixAttributeno();
				script.fixSameAs();
				script.nativeAddSameasColumns();
				script.newIndexes();
				script.process();
			}
			con.commit();
		} catch (Exception e) {
			con.rollback();
			throw e;
		}
	}

	public static void main(String[] args) throws Exception
	{
		Connection con = DriverManager.getConnection(System.getProperty("upgrade.url"));
		try {
			for (int i = 0; i < args.length; i++)
			{
				run(con, args[i], System.out);
				System.out.println(args[i] + " done");
			}
		} finally {
			con.close();
		}
	}
}
