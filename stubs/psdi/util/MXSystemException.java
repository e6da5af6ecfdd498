// Stand-in for the host server's system error (the server could not do what was asked).
package psdi.util;

public class MXSystemException extends MXException
{
	public MXSystemException(String group, String key)
	{
		super(group, key, null, null);
	}

	public MXSystemException(String group, String key, Object[] params)
	{
		super(group, key, params, null);
	}

	public MXSystemException(String group, String key, Throwable cause)
	{
		super(group, key, null, cause);
	}

	public MXSystemException(String group, String key, Object[] params, Throwable cause)
	{
		super(group, key, params, cause);
	}
}
