package com.branovia.mobile.ui;

import com.branovia.mobile.MobileScreenRegistry;
import com.branovia.mobile.ui.res.pp.UIUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Data beans shared by the screens, by name.
 */
public class DataBeanCache
{
	/**
	 * One static table serves every screen, and a later cacheDataBean under the same name replaces
	 * the earlier item.
	 */
	private static Hashtable cache = new Hashtable();

	public static void cacheDataBean(String name, DataBeanCacheItem item)
	{
		cache.put(name, item);
	}

	public static void cacheDataBean(String name, MobileMboDataBean bean)
	{
		cacheDataBean(name, new DataBeanCacheItem(name, bean.getName(), bean));
	}

	/**
	 * The bean cached under name, or null.
	 */
	public static MobileMboDataBean findDataBean(String name)
	{
		DataBeanCacheItem item = (DataBeanCacheItem) cache.get(name);
		return item == null ? null : item.getDataBean();
	}

	public static void removeDataBean(String name)
	{
		cache.remove(name);
	}

	/**
	 * Drops the cached beans, but for the startup screen's list when the user narrowed (filtered)
	 * it, which keeps its search.
	 */
	public static void removeAllDataBeans()
	{
		MobileUIControlData startup = MobileScreenRegistry.getInstance().getScreenData(UIUtil.getApplication().getStartupScreenId());
		// With no startup screen data, list is null, no key equals it, and every bean is dropped.
		String list = startup == null ? null : startup.getValue("datasrcname");
		for (Iterator i = cache.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry) i.next();
			// An entry is kept only when it is both the startup list's data source and a filtered
			// bean.
			if (!e.getKey().equals(list) || !((DataBeanCacheItem) e.getValue()).getDataBean().filtered)
			{
				// Removing through the iterator keeps the walk valid while entries go.
				i.remove();
			}
		}
	}

	/**
	 * Queries every cached bean again, so all screens see a change made through another bean; a
	 * bean under another bean's row is dropped, to be taken again under that bean's current row.
	 */
	public static void rebuild() throws com.branovia.mobile.MobileApplicationException
	{
		for (Iterator i = cache.values().iterator(); i.hasNext();)
		{
			MobileMboDataBean bean = ((DataBeanCacheItem) i.next()).getDataBean();
			if (bean.getParentBean() != null)
			{
				// A child bean is dropped rather than reset, because its owner row may no longer
				// be the parent's current one.
				i.remove();
			}
			else
			{
				bean.reset();
			}
		}
	}
}
