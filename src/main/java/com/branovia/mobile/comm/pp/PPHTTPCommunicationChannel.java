package com.branovia.mobile.comm.pp;

/**
 * The channel to the server over HTTP, at the server's URL.
 */
public class PPHTTPCommunicationChannel
{
	private String serverURL;

	public void setServerURL(String serverURL)
	{
		this.serverURL = serverURL;
	}
}
