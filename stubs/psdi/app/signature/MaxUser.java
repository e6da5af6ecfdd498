// Stand-in for the host server's user record (MAXUSER). A password change is asked by setting
// PASSWORDOLD, PASSWORDINPUT and PASSWORDCHECK, which are held apart and never stored, and
// FORCEEXPIRATION. When the set is saved the old password must be the user's and the new one
// typed twice alike; it then becomes the PASSWORD digest, expired at once only when forced.
// SYNCHPASSWORDS asks to copy it to other systems, of which the stand-in has none.
package psdi.app.signature;

import java.util.HashMap;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.security.SecurityService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MaxUser extends Mbo implements MaxUserRemote
{
	private final HashMap passwords = new HashMap();

	MaxUser(MboSet ms)
	{
		super(ms);
	}

	public void setValue(String attr, String value, long accessModifier) throws MXException
	{
		String name = attr.toUpperCase();
		if (name.equals("PASSWORDOLD") || name.equals("PASSWORDINPUT") || name.equals("PASSWORDCHECK"))
			passwords.put(name, value);
		else
			super.setValue(attr, value, accessModifier);
	}

	public void setValue(String attr, boolean value, long accessModifier) throws MXException
	{
		if (!attr.equalsIgnoreCase("SYNCHPASSWORDS"))
			super.setValue(attr, value, accessModifier);
	}

	void changePassword() throws MXException
	{
		if (passwords.isEmpty())
			return;
		String loginId = getString("LOGINID");
		String input = (String) passwords.get("PASSWORDINPUT");
		if (!SecurityService.digest(loginId, (String) passwords.get("PASSWORDOLD")).equals(getString("PASSWORD")))
			throw new MXApplicationException("access", "invalidoldpassword");
		if (input == null || input.length() == 0 || !input.equals(passwords.get("PASSWORDCHECK")))
			throw new MXApplicationException("access", "passwordsdiffer");
		passwords.clear();
		setValue("PASSWORD", SecurityService.digest(loginId, input), MboConstants.NOACCESSCHECK);
		if (getBoolean("FORCEEXPIRATION"))
			setValue("PWEXPIRATION", MXServer.getMXServer().getDate());
		else
			setValueNull("PWEXPIRATION");
	}
}
