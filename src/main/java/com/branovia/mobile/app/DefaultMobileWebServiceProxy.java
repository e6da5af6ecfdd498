package com.branovia.mobile.app;

import com.branovia.mobile.comm.pp.PPHTTPCommunicationChannel;

/**
 * The app's calls to the server's web service, made over its communication channel.
 */
public class DefaultMobileWebServiceProxy
{
	private String appName;
	private PPHTTPCommunicationChannel channel;

	public DefaultMobileWebServiceProxy(String appName)
	{
		this.appName = appName;
	}

	public void setCommunicationChannel(PPHTTPCommunicationChannel channel)
	{
		this.channel = channel;
	}

	public PPHTTPCommunicationChannel getCommunicationChannel()
	{
		return channel;
	}
}
