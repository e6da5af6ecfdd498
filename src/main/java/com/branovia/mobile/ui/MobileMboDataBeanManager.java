package com.branovia.mobile.ui;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.persist.RDOInfo;
import com.branovia.mobile.persist.db2e.DBRDOManager;

/**
 * Makes the data bean of one kind of record and saves its changes to the local store. Each manager
 * has its own bean (and QBE); the child beans under the bean's rows share the manager.
 */
public class MobileMboDataBeanManager
{
	private String name;
	private MobileMboDataBean dataBean;

	public MobileMboDataBeanManager(String name)
	{
		this.name = name;
	}

	public MobileMboDataBean getDataBean() throws MobileApplicationException
	{
		// Made on the first call and kept, so every later call returns the same bean with its QBE.
		if (dataBean == null)
		{
			dataBean = new MobileMboDataBean(this, getInfo(name));
		}
		return dataBean;
	}

	/**
	 * Writes the pending changes of the bean and of the child beans under its rows.
	 */
	public void save() throws MobileApplicationException
	{
		// There is nothing to save when the bean was never asked for.
		if (dataBean != null)
		{
			dataBean.save();
		}
	}

	/**
	 * The definition of the kind of record registered in the local store.
	 */
	static RDOInfo getInfo(String name) throws MobileApplicationException
	{
		RDOInfo info = DBRDOManager.getInstance().getInfoManager().getInfo(name);
		// An unknown kind fails here as nodatagroup naming it, rather than as a null later on.
		if (info == null)
		{
			throw new MobileApplicationException("nodatagroup", new Object[] {name});
		}
		return info;
	}
}
