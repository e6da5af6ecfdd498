// Stand-in for the host server's attribute definition: a column of the object's table.
package psdi.mbo;

public class MboValueInfo
{
	private final int sqlType;
	private final boolean required;

	MboValueInfo(String name, int sqlType, boolean required)
	{
		this.sqlType = sqlType;
		this.required = required;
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
