package com.branovia.mobile.comm.pp;

import com.branovia.mobile.MobileApplicationException;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The channel to the server over HTTP, at the server's URL. A call is a POST of the serialized
 * request { target, session id, method, parameter types, arguments }; the server answers the
 * serialized result, or the exception the call threw (status 500).
 */
public class PPHTTPCommunicationChannel
{
	private String serverURL;

	public void setServerURL(String serverURL)
	{
		this.serverURL = serverURL;
	}

	/**
	 * The result of the call; the server's exception comes back as a MobileApplicationException
	 * whose message is the server's text, a server that cannot be reached as "noserver", and a
	 * server that no longer knows the session (it was started again) as "nosession".
	 */
	public Object invoke(String target, String sessionId, String method, Class[] types, Object[] args) throws MobileApplicationException
	{
		Object reply;
		int status;
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL(serverURL).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream());
			out.writeObject(new Object[] {target, sessionId, method, types, args});
			out.close();
			// A status other than 200 carries the serialized exception on the error stream.
			InputStream in = c.getResponseCode() == HttpURLConnection.HTTP_OK ? c.getInputStream() : c.getErrorStream();
			ObjectInputStream reader = new ObjectInputStream(in);
			reply = reader.readObject();
			reader.close();
			status = c.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK)
			{
				return reply;
			}
		}
		catch (Exception e)
		{
			// Any failure to connect, send, read or deserialize the reply is reported as noserver.
			throw new MobileApplicationException("noserver", new Object[] {serverURL});
		}
		// Only a reply other than 200 reaches here, and its object must be a Throwable.
		Throwable t = (Throwable) reply;
		// A 401 means the server no longer knows the session.
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
		{
			throw new MobileApplicationException("nosession", t);
		}
		// An exception without a message is reported by its toString.
		throw new MobileApplicationException(t.getMessage() == null ? t.toString() : t.getMessage(), t);
	}
}
