// Stand-in for the host server's view of one attribute of a record.
package psdi.mbo;

public class MboValueData
{
	private final boolean readOnly;

	MboValueData(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}
}
