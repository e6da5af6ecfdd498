// Stand-in for the host server's data dictionary: object definitions read from the tables of
// the host database (with the application classes of MAXOBJECT and the defaults of MAXATTRIBUTE),
// and the domain translator.
package psdi.mbo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import psdi.server.MXServer;

/**
 * Builds each object's definition from the JDBC catalog of the PUBLIC schema, taking the table and
 * classes from MAXOBJECT and defaults and autokeys from MAXATTRIBUTE when those tables exist. Each
 * definition is cached under the upper-case object name. A lookup that fails or finds no table
 * returns null and is not cached.
 */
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
			String entity = name;
			String[] classes = new String[2];
			if (md.getTables(null, "PUBLIC", "MAXOBJECT", null).next())
			{
				PreparedStatement ps = c.prepareStatement("select entityname, classname, setclassname from maxobject where objectname = ?");
				ps.setString(1, name);
				ResultSet obj = ps.executeQuery();
				if (obj.next())
				{
					entity = obj.getString(1) == null ? name : obj.getString(1).toUpperCase();
					classes = new String[] {obj.getString(2), obj.getString(3)};
				}
				ps.close();
			}
			ResultSet t = md.getTables(null, "PUBLIC", entity, null);
			if (!t.next())
				return null;
			String remarks = t.getString("REMARKS");
			LinkedHashMap columns = new LinkedHashMap();
			ResultSet rs = md.getColumns(null, "PUBLIC", entity, null);
			while (rs.next())
			{
				String col = rs.getString("COLUMN_NAME");
				columns.put(col, new MboValueInfo(col, rs.getInt("DATA_TYPE"), rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls));
			}
			if (md.getTables(null, "PUBLIC", "MAXATTRIBUTE", null).next())
			{
				PreparedStatement ps = c.prepareStatement("select attributename, defaultvalue, autokeyname from maxattribute where objectname = ?");
				ps.setString(1, name);
				ResultSet attr = ps.executeQuery();
				while (attr.next())
				{
					MboValueInfo value = (MboValueInfo) columns.get(attr.getString(1).toUpperCase());
					value.setDefaultValue(attr.getString(2));
					value.setAutoKeyName(attr.getString(3));
				}
				ps.close();
			}
			info = new MboSetInfo(name, entity, remarks == null || remarks.length() == 0 ? null : remarks, columns);
			info.setClassNames(classes[0], classes[1]);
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
