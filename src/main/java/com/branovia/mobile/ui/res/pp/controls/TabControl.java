package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.res.pp.UIUtil;
import com.branovia.mobile.ui.res.pp.components.MLinkImage;

import java.util.Iterator;

/**
 * One tab of a tab group: its controls in a column, shown while it is the group's current tab,
 * and its header ("label") in the group's row of headers. Hiding the tab hides its header, and
 * a hidden current tab gives way to the first shown one.
 */
public class TabControl extends AbstractMobileControl
{
	MLinkImage header;

	public void setVisibility(boolean visible)
	{
		if (header != null)
		{
			header.setVisible(visible);
			header.revalidate();
			TabGroupControl group = (TabGroupControl) getParentControl();
			// a hidden current tab gives way to the first shown one
			for (Iterator it = group.getChildren(); !visible && group.getCurrentTab() == this && it.hasNext();)
			{
				TabControl tab = (TabControl) it.next();
				if (tab.header.isVisible())
				{
					try
					{
						group.setCurrentTab(tab);
					}
					catch (MobileApplicationException e)
					{
						UIUtil.showFailureMessageBox(e.getCompleteMessage());
					}
				}
			}
		}
	}

	public void cleanup()
	{
		super.cleanup();
		header = null;
	}
}
