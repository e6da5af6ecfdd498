// Stand-in for one of the host server's messages.
package psdi.mbo;

public class MaxMessage
{
	private final String value;

	MaxMessage(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
