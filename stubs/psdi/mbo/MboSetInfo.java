// Stand-in for the host server's object definition, read from the JDBC metadata of the table
// named after the object (or the table MAXOBJECT names for it). The unique id column is <OBJECT>UID when the table has one, else
// <OBJECT>ID.
package psdi.mbo;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class MboSetInfo
{
	private final String name;
	private final String entityName;
	private final String description;
	private final LinkedHashMap columns;
	private final String uniqueIdName;
	private String className;
	private String setClassName;

	MboSetInfo(String name, String entityName, String description, LinkedHashMap columns)
	{
		this.name = name;
		this.entityName = entityName;
		this.description = description;
		this.columns = columns;
		uniqueIdName = columns.containsKey(entityName + "UID") ? entityName + "UID" : entityName + "ID";
	}

	public String getName()
	{
		return name;
	}

	/** The table of the object: its own, or the one MAXOBJECT.ENTITYNAME names (e.g. WOCHANGE on
	 * WORKORDER). */
	public String getEntityName()
	{
		return entityName;
	}

	public String getDescription()
	{
		return description;
	}

	/** The application class of the object's records (MAXOBJECT.CLASSNAME), null for a plain record. */
	String getClassName()
	{
		return className;
	}

	/** The application class of the object's sets (MAXOBJECT.SETCLASSNAME), null for a plain set. */
	String getSetClassName()
	{
		return setClassName;
	}

	void setClassNames(String className, String setClassName)
	{
		this.className = className;
		this.setClassName = setClassName;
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
