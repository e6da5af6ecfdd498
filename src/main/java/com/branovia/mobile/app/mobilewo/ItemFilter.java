package com.branovia.mobile.app.mobilewo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;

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

	public void applyInventoryFilter(String inventoryMbo, String statuses) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: item lookups");
	}

	/**
	 * The item status values (as QBE) for the internal status names.
	 */
	public static String translateItemStatusName(MobileMboDataBean bean, String[] statusNames) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 8: item lookups");
	}
}
