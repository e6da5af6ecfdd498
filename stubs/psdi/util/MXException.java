// Stand-in for the host server's base exception: an error group and key, with the message text
// taken from the MAXMESSAGES table when the host stand-in is running.
package psdi.util;

import java.text.MessageFormat;

import psdi.mbo.MaxMessage;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

public class MXException extends Exception
{
	private final String group;
	private final String key;

	public MXException(String group, String key, Object[] params, Throwable cause)
	{
		super(text(group, key, params), cause);
		this.group = group;
		this.key = key;
	}

	public String getErrorGroup()
	{
		return group;
	}

	public String getErrorKey()
	{
		return key;
	}

	public String getMessage(MboSetRemote set)
	{
		return getMessage();
	}

	private static String text(String group, String key, Object[] params)
	{
		MXServer server = MXServer.getMXServer();
		MaxMessage msg = server == null ? null : server.getMaxMessageCache().getMaxMessage(group, key, null);
		if (msg != null)
			return MessageFormat.format(msg.getValue(), params == null ? new Object[0] : params);
		StringBuffer s = new StringBuffer(group + "#" + key);
		for (int i = 0; params != null && i < params.length; i++)
			s.append(i == 0 ? ": " : ", ").append(params[i]);
		return s.toString();
	}
}
