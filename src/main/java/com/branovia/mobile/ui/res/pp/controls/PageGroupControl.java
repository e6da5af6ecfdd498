package com.branovia.mobile.ui.res.pp.controls;

import java.util.Iterator;

/**
 * A group of pages that share data; one of them is the current page.
 */
public class PageGroupControl extends AbstractMobileControl
{
	private AbstractMobileControl currentPage;

	public void setCurrentPage(AbstractMobileControl page)
	{
		currentPage = page;
	}

	/**
	 * The group's page with this id, or null.
	 */
	public AbstractMobileControl getPage(String id)
	{
		// id must not be null. Only the group's direct children are searched.
		for (Iterator it = children.iterator(); it.hasNext();)
		{
			AbstractMobileControl page = (AbstractMobileControl) it.next();
			if (id.equals(page.getId()))
			{
				return page;
			}
		}
		return null;
	}

	public void closePage(AbstractMobileControl page)
	{
		page.cleanup();
		// The current page is cleared only when it is the one closed.
		if (currentPage == page)
		{
			currentPage = null;
		}
	}
}
