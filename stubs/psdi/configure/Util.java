/*
 * Stand-in for the host upgrade tool's database helper: which database it is (dbIn), the native
 * catalog look-ups over JDBC, and the host's metadata rows it works from: MAXATTRIBUTE (an
 * object's attributes, read under its table's name), MAXSYSINDEXES and MAXSYSKEYS (the indexes
 * it makes). Text search is H2's own full-text search (FT_* functions).
 */
package psdi.configure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Util
{
	public static final int DB_ORACLE = 1;
	public static final int DB_SQLSVR = 2;
	public static final int DB_DB2 = 3;

	private static final String FT_INIT = "create alias if not exists FT_INIT for \"org.h2.fulltext.FullText.init\"; call FT_INIT()";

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

	public int getMaxColno(String table, boolean b, String where) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement("select max(attributeno) from maxattribute where objectname = ? and " + where);
		try {
			ps.setString(1, table.toUpperCase());
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			ps.close();
		}
	}

	/**
	 * "$MAXATTRIBUTES": the table's MAXATTRIBUTE rows by attribute name, each row by its column names.
	 */
	public Map getAttributeMeta(String table, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, String column) throws SQLException
	{
		TreeMap attrs = new TreeMap();
		PreparedStatement ps = con.prepareStatement("select * from maxattribute where objectname = ?");
		try {
			ps.setString(1, table.toUpperCase());
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				HashMap row = new HashMap();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.put(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getObject(i));
				attrs.put(rs.getString("ATTRIBUTENAME"), row);
			}
		} finally {
			ps.close();
		}
		HashMap meta = new HashMap();
		meta.put("$MAXATTRIBUTES", attrs);
		return meta;
	}

	/**
	 * The column's name and SQL type from its MAXATTRIBUTE row.
	 */
	public String buildColumnLine(HashMap colinfo, boolean b1, boolean db2, boolean b3)
	{
		String type = (String) colinfo.get("MAXTYPE");
		if (type.equals("ALN") || type.equals("UPPER") || type.equals("LOWER"))
			type = "varchar(" + colinfo.get("LENGTH") + ")";
		else if (type.equals("DECIMAL"))
			type = "decimal(" + colinfo.get("LENGTH") + "," + colinfo.get("SCALE") + ")";
		else if (type.equals("YORN"))
			type = "integer";
		else if (type.equals("DATETIME"))
			type = "timestamp";
		return ((String) colinfo.get("ATTRIBUTENAME")).toLowerCase() + " " + type.toLowerCase();
	}

	/**
	 * True when the table has a full-text index (on the column, if one is given).
	 */
	public boolean isRichTextSupported(String table, String column) throws SQLException
	{
		String columns = textIndexColumns(table);
		return columns != null && (column == null || ("," + columns + ",").indexOf("," + column.toUpperCase() + ",") >= 0);
	}

	/**
	 * Without a column, the statement that starts full-text search; with one, the statement that
	 * makes the table's full-text index again with the column added.
	 */
	public String enableRichTextSearch(String table, String column, String second, HashMap info, boolean activate, int level, boolean updateMaxindex) throws SQLException
	{
		if (column == null)
			return FT_INIT;
		String columns = textIndexColumns(table);
		table = table.toUpperCase();
		return FT_INIT + (columns == null ? "" : "; call FT_DROP_INDEX('PUBLIC', '" + table + "')")
				+ "; call FT_CREATE_INDEX('PUBLIC', '" + table + "', '" + (columns == null ? "" : columns + ",") + column.toUpperCase() + "')";
	}

	public String activateRichTextSearch(ArrayList indexes, String table, boolean b)
	{
		return "call FT_REINDEX()";
	}

	private String textIndexColumns(String table) throws SQLException
	{
		ResultSet rs = con.getMetaData().getTables(null, "FT", "INDEXES", null);
		boolean started = rs.next();
		rs.close();
		if (!started)
			return null;
		PreparedStatement ps = con.prepareStatement("select columns from ft.indexes where schema = 'PUBLIC' and \"TABLE\" = ?");
		try {
			ps.setString(1, table.toUpperCase());
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	/**
	 * The name of the table's index on exactly these columns, in this order, or null.
	 */
	public String nativeIndexExistsForColumns(String table, String[] columns) throws SQLException
	{
		String wanted = String.join(",", columns).toUpperCase();
		TreeMap indexes = new TreeMap();
		ResultSet rs = con.getMetaData().getIndexInfo(null, null, table.toUpperCase(), false, false);
		while (rs.next())
		{
			String name = rs.getString("INDEX_NAME");
			indexes.put(name, (indexes.containsKey(name) ? indexes.get(name) + "," : "") + rs.getString("COLUMN_NAME"));
		}
		rs.close();
		for (Iterator it = indexes.keySet().iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			if (indexes.get(name).equals(wanted))
				return name;
		}
		return null;
	}

	/**
	 * Records the index in MAXSYSINDEXES and MAXSYSKEYS (ascending) and returns its create statement.
	 */
	public List addIndex(String table, String[] columns, String name, boolean b, String s) throws SQLException
	{
		HashMap indexinfo = new HashMap();
		indexinfo.put("NAME", name.toUpperCase());
		indexinfo.put("TBNAME", table.toUpperCase());
		indexinfo.put("COLUMNS", String.join(", ", columns).toUpperCase());
		PreparedStatement ps = con.prepareStatement("insert into maxsysindexes (name, tbname) values (?, ?)");
		PreparedStatement keys = con.prepareStatement("insert into maxsyskeys (ixname, colname, colseq, ordering) values (?, ?, ?, 'A')");
		try {
			ps.setString(1, name.toUpperCase());
			ps.setString(2, table.toUpperCase());
			ps.executeUpdate();
			for (int i = 0; i < columns.length; i++)
			{
				keys.setString(1, name.toUpperCase());
				keys.setString(2, columns[i].toUpperCase());
				keys.setInt(3, i + 1);
				keys.executeUpdate();
			}
		} finally {
			ps.close();
			keys.close();
		}
		ArrayList sql = new ArrayList();
		sql.add(buildIndexStatement(indexinfo, false, false));
		return sql;
	}

	/**
	 * The table's indexes in MAXSYSINDEXES by name: NAME, TBNAME and COLUMNS ("A desc, B").
	 */
	public Map getIndexMeta(String table, boolean b) throws SQLException
	{
		HashMap indexes = new HashMap();
		PreparedStatement ps = con.prepareStatement("select i.name, k.colname, k.ordering from maxsysindexes i join maxsyskeys k on k.ixname = i.name where i.tbname = ? order by i.name, k.colseq");
		try {
			ps.setString(1, table.toUpperCase());
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				HashMap indexinfo = (HashMap) indexes.get(rs.getString(1));
				String key = rs.getString(2) + ("D".equals(rs.getString(3)) ? " desc" : "");
				if (indexinfo == null)
				{
					indexinfo = new HashMap();
					indexinfo.put("NAME", rs.getString(1));
					indexinfo.put("TBNAME", table.toUpperCase());
					indexes.put(rs.getString(1), indexinfo);
				}
				else
					key = indexinfo.get("COLUMNS") + ", " + key;
				indexinfo.put("COLUMNS", key);
			}
		} finally {
			ps.close();
		}
		return indexes;
	}

	public String buildIndexStatement(HashMap indexinfo, boolean b1, boolean b2)
	{
		return "create index " + indexinfo.get("NAME") + " on " + indexinfo.get("TBNAME") + " (" + indexinfo.get("COLUMNS") + ")";
	}
}
