package com.branovia.mobile;

import java.text.MessageFormat;
import java.util.Hashtable;

/**
 * Message texts by key: the system app's messages are set before login, the app's own ones after
 * its metadata is read. A key without a text stands for itself.
 */
public class MobileMessageGenerator
{
	/**
	 * One table for the whole run. A key set again keeps only its last text, so an app message
	 * replaces a system message with the same key.
	 */
	private static Hashtable messages = new Hashtable();

	public static void setMessage(String key, String message)
	{
		messages.put(key, message);
	}

	/**
	 * The text for key with {0}, {1}, ... replaced by args (args may be null). A text without
	 * arguments is shown as it is, so its apostrophes stay.
	 */
	public static String generate(String key, Object[] args)
	{
		String message = (String) messages.get(key);
		if (message == null)
		{
			message = key;
		}
		if (args == null || args.length == 0 || message == null)
		{
			return message;
		}
		// With arguments the text goes through MessageFormat, where a single apostrophe quotes;
		// such a text needs '' for one apostrophe.
		return MessageFormat.format(message, args);
	}
}
