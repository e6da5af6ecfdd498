/*
 * Stand-in for the host upgrade tool's database helper: which database it is (dbIn) and the
 * native catalog look-ups, over JDBC. The members that work from the host's own metadata tables
 * (attributes, indexes, text search) are the host's work and are not rebuilt: they throw.
 */
package psdi.configure;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util
{
	public static final int DB_ORACLE = 1;
	public static final int DB_SQLSVR = 2;
	public static final int DB_DB2 = 3;

	private static final String HOST_ONLY = "not in the upgrade tool stand-in: needs the host's metadata";

	public int dbIn;

	private Connection con;

	/**
	 * dbIn follows the database: its product name, or for H2 its compatibility mode.
	 */
	public Util(Connection con) throws SQLException
	{
		this.con = con;
		String db = con.getMetaData().getDatabaseProductName();
		if (db.equals("H2"))
		{
			Statement stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("select setting_value from information_schema.settings where setting_name = 'MODE'");
			if (rs.next())
				db = rs.getString(1);
			stmt.close();
		}
		db = db.toUpperCase();
		if (db.startsWith("ORACLE"))
			dbIn = DB_ORACLE;
		else if (db.indexOf("SQL SERVER") >= 0 || db.equals("MSSQLSERVER"))
			dbIn = DB_SQLSVR;
		else if (db.startsWith("DB2"))
			dbIn = DB_DB2;
	}

	public boolean nativeTableExists(String table) throws SQLException
	{
		ResultSet rs = con.getMetaData().getTables(null, null, table.toUpperCase(), null);
		try {
			return rs.next();
		} finally {
			rs.close();
		}
	}

	public boolean nativeColumnExists(String table, String column) throws SQLException
	{
		ResultSet rs = con.getMetaData().getColumns(null, null, table.toUpperCase(), column.toUpperCase());
		try {
			return rs.next();
		} finally {
			rs.close();
		}
	}

	public int getMaxColno(String table, boolean b, String where)
	{
		throw new UnsupportedOperationException(HOST_ONLY);
	}

	public Map getAttributeMeta(String table, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, String column)
	{
		throw new UnsupportedOperationException(HOST_ONLY);
	}

	public String buildColumnLine(HashMap colinfo, boolean b1, boolean db2, boolean b3)
	{
		throw new UnsupportedOperationException(HOST_ONLY);
	}

	public boolean isRichTextSupported(String table, String column)
	{
		throw new UnsupportedOperationException(HOST_ONLY);
	}

	public String enableRichTextSearch(String table, String column, String second, HashMap info, boolean activate, int level, boolean updateMaxindex)
	{
		throw new UnsupportedOperationException(HOST_ONLY);
	}

	public String activateRichTextSearch(ArrayList indexes, String table, boolean b)
	{
		throw new UnsupportedOperationException(HOST_ONLY);
	}

	public String nativeIndexExistsForColumns(String table, String[] columns)
	{
		throw new UnsupportedOperationException(HOST_ONLY);
	}

	public List addIndex(String table, String[] columns, String name, boolean b, String s)
	{
		throw new UnsupportedOperationException(HOST_ONLY);
	}

	public Map getIndexMeta(String table, boolean b)
	{
		throw new UnsupportedOperationException(HOST_ONLY);
	}

	public String buildIndexStatement(HashMap indexinfo, boolean b1, boolean b2)
	{
		throw new UnsupportedOperationException(HOST_ONLY);
	}
}
