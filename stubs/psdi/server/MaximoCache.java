// Stand-in for the host server's named caches that can be reloaded by key.
package psdi.server;

public interface MaximoCache
{
	String getName();

	void reload(String key);
}
