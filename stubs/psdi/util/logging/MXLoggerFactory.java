// Stand-in for the host server's logger factory.
package psdi.util.logging;

public class MXLoggerFactory
{
	public static MXLogger getLogger(String name)
	{
		return new MXLogger(name);
	}
}
