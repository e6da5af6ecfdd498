// Stand-in for the host server's configuration facts.
package psdi.server;

public class MXServerInfo
{
	/** The stand-in signs users in itself (SecurityService), never through an application server. */
	public boolean useAppServerSecurity()
	{
		return false;
	}
}
