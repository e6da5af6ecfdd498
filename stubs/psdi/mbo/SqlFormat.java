// Stand-in for the host server's SQL binder: replaces :1, :2 ... with the values set for them,
// :yes/:no with 1/0, :user and :personid with the user's, :date with the current time, and (when
// made for a record) :ATTR with the record's value, each written as an escaped SQL literal.
// Quoted text is left alone, and so are names it does not know.
package psdi.mbo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;

import psdi.security.UserInfo;
import psdi.server.MXServer;

public class SqlFormat
{
	private final String sql;
	private final UserInfo userInfo;
	private final Mbo mbo;
	private final Hashtable params = new Hashtable();

	public SqlFormat(UserInfo userInfo, String sql)
	{
		this(userInfo, null, sql);
	}

	public SqlFormat(String sql)
	{
		this(null, null, sql);
	}

	public SqlFormat(MboRemote mbo, String sql)
	{
		this(((Mbo) mbo).getUserInfo(), (Mbo) mbo, sql);
	}

	private SqlFormat(UserInfo userInfo, Mbo mbo, String sql)
	{
		this.sql = sql;
		this.userInfo = userInfo;
		this.mbo = mbo;
	}

	public void setObject(int index, String objectName, String attribute, String value)
	{
		params.put(Integer.valueOf(index), new Object[] { objectName, attribute, value });
	}

	public String format()
	{
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < sql.length())
		{
			char c = sql.charAt(i);
			if (c == '\'')
			{
				int end = sql.indexOf('\'', i + 1);
				while (end >= 0 && end + 1 < sql.length() && sql.charAt(end + 1) == '\'')
					end = sql.indexOf('\'', end + 2);
				end = end < 0 ? sql.length() : end + 1;
				out.append(sql, i, end);
				i = end;
				continue;
			}
			int j = i + 1;
			while (c == ':' && j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_'))
				j++;
			if (j == i + 1)
			{
				out.append(c);
				i++;
				continue;
			}
			String name = sql.substring(i + 1, j);
			String literal = bind(name);
			out.append(literal == null ? sql.substring(i, j) : literal);
			i = j;
		}
		return out.toString();
	}

	private String bind(String name)
	{
		if (Character.isDigit(name.charAt(0)))
		{
			Object[] p = (Object[]) params.get(Integer.valueOf(name));
			if (p == null)
				return null;
			MboSetInfo info = MXServer.getMXServer().getMaximoDD().getMboSetInfo((String) p[0]);
			MboValueInfo vi = info == null ? null : info.getMboValueInfo((String) p[1]);
			return literal(p[2], vi == null ? Types.VARCHAR : vi.getSqlType());
		}
		String n = name.toLowerCase();
		if (n.equals("yes"))
			return "1";
		if (n.equals("no"))
			return "0";
		if (n.equals("date"))
			return literal(new Date(), Types.TIMESTAMP);
		if (n.equals("user") && userInfo != null)
			return literal(userInfo.getUserName(), Types.VARCHAR);
		if (n.equals("personid") && userInfo != null)
			return literal(userInfo.getPersonId(), Types.VARCHAR);
		if (mbo != null && mbo.getThisMboSet().getMboSetInfo().getMboValueInfo(name) != null)
			return literal(mbo.getValueObject(name), mbo.getThisMboSet().getMboSetInfo().getMboValueInfo(name).getSqlType());
		return null;
	}

	static String literal(Object value, int sqlType)
	{
		if (value == null || "".equals(value))
			return "null";
		if (value instanceof Date)
			return "TIMESTAMP '" + new Timestamp(((Date) value).getTime()) + "'";
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? "1" : "0";
		if (value instanceof Number || Mbo.isNumeric(sqlType))
		{
			try
			{
				return new BigDecimal(value.toString().trim()).toPlainString();
			}
			catch (NumberFormatException e)
			{
				// not a number: written as text, and the database reports the mismatch
			}
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}
}
