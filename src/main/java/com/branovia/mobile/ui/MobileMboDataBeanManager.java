package com.branovia.mobile.ui;

import com.branovia.mobile.MobileApplicationException;

/**
 * Makes the data bean of one kind of record and saves its changes to the local store.
 */
public class MobileMboDataBeanManager
{
	private String name;

	public MobileMboDataBeanManager(String name)
	{
		this.name = name;
	}

	public MobileMboDataBean getDataBean() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: data beans over the local store");
	}

	public void save() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 5: saving to the local store");
	}
}
