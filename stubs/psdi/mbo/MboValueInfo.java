// Stand-in for the host server's attribute definition: a column of the object's table, with the
// default value and autokey name it may be given.
package psdi.mbo;

public class MboValueInfo
{
	private final int sqlType;
	private final boolean required;
	private String defaultValue;
	private String autoKeyName;

	/**
	 * The name is dropped here; the host's definition keeps it.
	 */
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

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getAutoKeyName()
	{
		return autoKeyName;
	}

	public void setAutoKeyName(String autoKeyName)
	{
		this.autoKeyName = autoKeyName;
	}
}
