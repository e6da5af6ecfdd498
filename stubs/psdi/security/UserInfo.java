// Stand-in for the host server's signed-in user: names, person, locale and the key of the
// user's database connection.
package psdi.security;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class UserInfo implements Serializable
{
	private final String userName;
	private final String loginID;
	private final String personId;

	public UserInfo(String userName, String loginID, String personId)
	{
		this.userName = userName;
		this.loginID = loginID;
		this.personId = personId;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getLoginID()
	{
		return loginID;
	}

	public String getLoginUserName()
	{
		return loginID;
	}

	public String getPersonId()
	{
		return personId;
	}

	public Object getConnectionKey()
	{
		return userName;
	}

	public Locale getLocale()
	{
		// Always the JVM default, not the user's own locale as the host gives.
		return Locale.getDefault();
	}

	public TimeZone getTimeZone()
	{
		return TimeZone.getDefault();
	}
}
