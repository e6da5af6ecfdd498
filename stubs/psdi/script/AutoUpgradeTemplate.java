/*
 * Stand-in for the host upgrade tool's script template and its runner. A script is built on a
 * JDBC connection and run step by step; executeSql runs its SQL, "commit" (and SQL Server's
 * "commit transaction") commits. The script's declared new tables (newPTables, with their columns
 * in colsNewPTables; an existing table gets the columns it lacks) and indexes (newIndexArray: table,
 * number, columns) are made from the host's metadata through Util; the sub-steps keep MAXATTRIBUTE's
 * attributeno and same-as and add a column as its MAXATTRIBUTE row says.
 *
 * main runs the named script classes, in order, on the database at the JDBC URL in the system
 * property upgrade.url: java -Dupgrade.url=URL psdi.script.AutoUpgradeTemplate CLASS...
 * A class may also be a V600 step (psdi.configure.UpgTemplate), which is built on a CommonShell.
 */
package psdi.script;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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
		for (int i = 0; newPTables != null && i < newPTables.length; i++)
		{
			String table = newPTables[i];
			boolean exists = util.nativeTableExists(table);
			String lines = "";
			for (int j = 0; colsNewPTables != null && j < colsNewPTables.length; j++)
			{
				String column = colsNewPTables[j][1];
				if (colsNewPTables[j][0].equalsIgnoreCase(table) && !util.nativeColumnExists(table, column))
					lines += (lines.length() > 0 ? ", " : "") + columnLine(table, column, !exists);
			}
			if (lines.length() > 0)
				executeSql((exists ? "alter table " + table.toLowerCase() + " add (" : "create table " + table.toLowerCase() + " (") + lines + ")");
		}
	}

	protected void newIndexes() throws Exception
	{
		for (int i = 0; newIndexArray != null && i < newIndexArray.length; i++)
		{
			String table = newIndexArray[i][0][0];
			String[] columns = newIndexArray[i][2];
			if (util.nativeIndexExistsForColumns(table, columns) == null)
				executeSql((AbstractList) util.addIndex(table, columns, table + "_ndx" + newIndexArray[i][1][0], false, null));
		}
	}

	protected void process() throws Exception
	{
	}

	protected void colnoUpdateSub(String table, String column, int colno) throws Exception
	{
		updateAttribute("update maxattribute set attributeno = ? where objectname = ? and attributename = ?", new Object[] { Integer.valueOf(colno), table, column });
	}

	/**
	 * The attribute becomes the same as the other, and takes its type, length and scale.
	 */
	protected void sameasUpdateSub(String table, String column, String sameasObject, String sameasAttribute) throws Exception
	{
		updateAttribute("update maxattribute set sameasobject = ?, sameasattribute = ?, (maxtype, length, scale) = (select maxtype, length, scale from maxattribute where objectname = ? and attributename = ?) where objectname = ? and attributename = ?",
				new Object[] { sameasObject, sameasAttribute, sameasObject, sameasAttribute, table, column });
	}

	protected void nativeAddNullableColumnSub(String table, String column) throws Exception
	{
		executeSql("alter table " + table.toLowerCase() + " add " + columnLine(table, column, false));
	}

	private void updateAttribute(String sql, Object[] values) throws Exception
	{
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i] instanceof String ? ((String) values[i]).toUpperCase() : values[i]);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * The column's line from its MAXATTRIBUTE row; a required one is not null if asked.
	 */
	private String columnLine(String table, String column, boolean notNull) throws Exception
	{
		HashMap colinfo = (HashMap) ((Map) util.getAttributeMeta(table, false, true, false, false, false, null).get("$MAXATTRIBUTES")).get(column.toUpperCase());
		if (colinfo == null)
			throw new Exception("No MAXATTRIBUTE row for " + table + "." + column + ".");
		return util.buildColumnLine(colinfo, false, dbIn == Util.DB_DB2, false) + (notNull && Integer.valueOf(1).equals(colinfo.get("REQUIRED")) ? " not null" : "");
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
