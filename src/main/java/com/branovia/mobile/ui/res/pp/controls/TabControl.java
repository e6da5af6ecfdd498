package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.ui.res.pp.components.MLinkImage;

/**
 * One tab of a tab group: its controls in a column, shown while it is the group's current tab,
 * and its header ("label") in the group's row of headers. Hiding the tab hides its header.
 */
public class TabControl extends AbstractMobileControl
{
	MLinkImage header;

	public void setVisibility(boolean visible)
	{
		// Only the header is hidden or shown. Before the group is composed there is no header, and
		// the call does nothing.
		if (header != null)
		{
			header.setVisible(visible);
			header.revalidate();
		}
	}

	public void cleanup()
	{
		super.cleanup();
		header = null;
	}
}
