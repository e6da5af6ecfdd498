/*
 * Stand-in for the host upgrade tool's shell: it holds the database connection that the V600
 * upgrade steps run on, and rewrites Oracle sequence syntax (SEQ.nextval) for DB2 and SQL Server.
 */
package psdi.configure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonShell
{
	private static final Pattern NEXTVAL = Pattern.compile("(\\w+)\\.nextval\\b", Pattern.CASE_INSENSITIVE);

	Connection con;
	Util util;

	public CommonShell(Connection con) throws SQLException
	{
		this.con = con;
		util = new Util(con);
	}

	public static String reformatForDB2(Connection con, String sql)
	{
		return NEXTVAL.matcher(sql).replaceAll("nextval for $1");
	}

	/**
	 * SQL Server has no sequences here: each SEQ.nextval takes the next id reserved in
	 * MAXSEQUENCE (maxreserved is the next free id) and moves maxreserved on by one.
	 */
	public static String reformatForSqlsvr(Connection con, String sql) throws SQLException
	{
		Matcher m = NEXTVAL.matcher(sql);
		StringBuffer buf = new StringBuffer();
		PreparedStatement select = con.prepareStatement("select maxreserved from maxsequence where sequencename = ?");
		PreparedStatement update = con.prepareStatement("update maxsequence set maxreserved = ? where sequencename = ?");
		try {
			while (m.find())
			{
				String seq = m.group(1).toUpperCase();
				select.setString(1, seq);
				ResultSet rs = select.executeQuery();
				if (!rs.next())
					throw new SQLException("No MAXSEQUENCE row for " + seq);
				long id = rs.getLong(1);
				rs.close();
				update.setLong(1, id + 1);
				update.setString(2, seq);
				update.executeUpdate();
				m.appendReplacement(buf, String.valueOf(id));
			}
		} finally {
			select.close();
			update.close();
		}
		m.appendTail(buf);
		return buf.toString();
	}
}
