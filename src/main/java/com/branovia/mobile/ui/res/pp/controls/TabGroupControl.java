package com.branovia.mobile.ui.res.pp.controls;

import java.util.Iterator;

/**
 * Tabs of which one, the current tab, is shown.
 */
public class TabGroupControl extends AbstractMobileControl
{
	private TabControl currentTab;

	public Iterator getChildren()
	{
		return children.iterator();
	}

	public TabControl getCurrentTab()
	{
		return currentTab;
	}

	public void setCurrentTab(TabControl tab)
	{
		currentTab = tab;
	}
}
