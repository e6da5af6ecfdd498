// Stand-in for the host server's object definition, read from the JDBC metadata of the table
// named after the object. The unique id column is <OBJECT>UID when the table has one, else
// <OBJECT>ID.
package psdi.mbo;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class MboSetInfo
{
	private final String name;
	private final String description;
	private final LinkedHashMap columns;
	private final String uniqueIdName;

	MboSetInfo(String name, String description, LinkedHashMap columns)
	{
		this.name = name;
		this.description = description;
		this.columns = columns;
		uniqueIdName = columns.containsKey(name + "UID") ? name + "UID" : name + "ID";
	}

	public String getName()
	{
		return name;
	}

	public String getEntityName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getUniqueIDName()
	{
		return uniqueIdName;
	}

	public Set getAllUniqueColumns()
	{
		HashSet s = new HashSet();
		s.add(uniqueIdName);
		return s;
	}

	public MboValueInfo getMboValueInfo(String attr)
	{
		return attr == null ? null : (MboValueInfo) columns.get(attr.toUpperCase());
	}

	Set getAttributeNames()
	{
		return columns.keySet();
	}
}
