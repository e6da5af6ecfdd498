// Stand-in for the host server's data dictionary: object definitions read from the tables of
// the host database, and the domain translator.
package psdi.mbo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import psdi.server.MXServer;

public class MaximoDD
{
	private final MXServer server;
	private final Hashtable infos = new Hashtable();
	private final Translate translator;

	public MaximoDD(MXServer server)
	{
		this.server = server;
		translator = new Translate();
	}

	public synchronized MboSetInfo getMboSetInfo(String name)
	{
		if (name == null)
			return null;
		name = name.toUpperCase();
		MboSetInfo info = (MboSetInfo) infos.get(name);
		if (info != null)
			return info;
		try
		{
			Connection c = server.getDBManager().getConnection(MXServer.SYSTEM);
			DatabaseMetaData md = c.getMetaData();
			ResultSet t = md.getTables(null, "PUBLIC", name, null);
			if (!t.next())
				return null;
			String remarks = t.getString("REMARKS");
			LinkedHashMap columns = new LinkedHashMap();
			ResultSet rs = md.getColumns(null, "PUBLIC", name, null);
			while (rs.next())
			{
				String col = rs.getString("COLUMN_NAME");
				columns.put(col, new MboValueInfo(col, rs.getInt("DATA_TYPE"), rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls));
			}
			info = new MboSetInfo(name, remarks == null || remarks.length() == 0 ? null : remarks, columns);
			infos.put(name, info);
			return info;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Translate getTranslator()
	{
		return translator;
	}
}
