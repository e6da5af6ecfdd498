package com.branovia.mobile.app;

/**
 * The refresh thread of the device apps.
 */
public class CDCAutoRefreshWorkThread extends AutoRefreshWorkThread
{
	public void run()
	{
		throw new UnsupportedOperationException("issue 5: automatic refresh");
	}
}
