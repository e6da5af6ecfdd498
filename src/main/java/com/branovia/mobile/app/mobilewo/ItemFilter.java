package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.persist.db2e.DBRDOManager;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.MobileMboDataBeanManager;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobileapp.WOApp;

/**
 * Narrows an item lookup to the items stocked in inventory with given statuses.
 */
public class ItemFilter
{
	private MobileMboDataBean itemBean;

	public ItemFilter(MobileMboDataBean itemBean)
	{
		this.itemBean = itemBean;
	}

	/**
	 * From the next query on, the item bean lists only items with a row of the inventory data
	 * group whose STATUS is one of statuses (a QBE value, "A,B"); a reset of its QBE keeps this.
	 */
	public void applyInventoryFilter(String inventoryMbo, String statuses) throws MobileApplicationException
	{
		// When the inventory data group is not on the device, the item bean is left unfiltered.
		if (DBRDOManager.getInstance().getInfoManager().getInfo(inventoryMbo) == null)
		{
			return;
		}
		MobileMboDataBean inventory = new MobileMboDataBeanManager(inventoryMbo).getDataBean();
		inventory.getQBE().setQbeExactMatch(true);
		inventory.getQBE().setQBE("STATUS", statuses);
		inventory.reset();
		StringBuffer items = new StringBuffer();
		for (int i = 0; i < inventory.count(); i++)
		{
			// Item numbers are joined by commas, e.g. "I1,I2". An item in several inventory rows
			// is listed once per row.
			items.append(i == 0 ? "" : ",").append(inventory.getValue(i, "ITEMNUM"));
		}
		// an item number no item has: nothing is stocked
		itemBean.setInternalQBE("ITEMNUM", items.length() == 0 ? "~NULL~" : items.toString());
	}

	/**
	 * The item status values (as QBE) for the internal status names.
	 */
	public static String translateItemStatusName(MobileMboDataBean bean, String[] statusNames) throws MobileApplicationException
	{
		StringBuffer values = new StringBuffer();
		for (int i = 0; i < statusNames.length; i++)
		{
			// Each name's values are joined by commas, the list form a QBE value takes.
			values.append(i == 0 ? "" : ",").append(((WOApp) UIUtil.getApplication()).getSynonymValues(bean, "ITEMSTATUS", statusNames[i]));
		}
		return values.toString();
	}
}
