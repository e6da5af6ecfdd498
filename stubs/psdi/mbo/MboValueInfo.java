// Stand-in for the host server's attribute definition: a column of the object's table.
package psdi.mbo;

public class MboValueInfo
{
	private final String name;
	private final int sqlType;
	private final boolean required;

	MboValueInfo(String name, int sqlType, boolean required)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.required = required;
	}

	public String getName()
	{
		return name;
	}

	int getSqlType()
	{
		return sqlType;
	}

	boolean isRequired()
	{
		return required;
	}
}
