// Stand-in for the host server's bulletin board: notes that a user's work posts while it runs
// (e.g. a receipt being validated in part), for the host's business objects to see.
package psdi.server;

import java.util.HashSet;

import psdi.security.UserInfo;

public class BulletinBoard
{
	private final HashSet posted = new HashSet();

	public synchronized void post(String message, UserInfo userInfo)
	{
		posted.add(message + "/" + userInfo.getUserName());
	}

	public synchronized void remove(String message, UserInfo userInfo)
	{
		posted.remove(message + "/" + userInfo.getUserName());
	}
}
