package com.branovia.mobile.ui;

/**
 * A data bean kept in the cache under its name, with the name of the data it holds.
 */
public class DataBeanCacheItem
{
	private String name;
	private String mobileMboName;
	private MobileMboDataBean dataBean;

	/**
	 * name is the cache key, and mobileMboName is the bean's kind (bean.getName() when cached by
	 * bean).
	 */
	public DataBeanCacheItem(String name, String mobileMboName, MobileMboDataBean dataBean)
	{
		this.name = name;
		this.mobileMboName = mobileMboName;
		this.dataBean = dataBean;
	}

	public MobileMboDataBean getDataBean()
	{
		return dataBean;
	}
}
