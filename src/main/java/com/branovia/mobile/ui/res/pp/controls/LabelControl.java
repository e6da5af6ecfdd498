/*
 * Shows a fixed text as a single label; on each refresh that has both a bean and a
 * "dataattribute", the text is rewritten as the title, a space and the attribute's value, or the
 * value alone when there is no title.
 */
package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.MobileMboDataBean;
import com.branovia.mobile.ui.event.UIEvent;
import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

/**
 * A text ("label") shown on the screen, followed by the value of the bean's "dataattribute" when
 * it names one.
 */
public class LabelControl extends AbstractMobileControl
{
	public UIComponent[] composeComponents()
	{
		MLabel label = new MLabel(getTitle());
		label.setId(getId());
		return new UIComponent[] {label};
	}

	public void refresh(UIEvent event) throws MobileApplicationException
	{
		MobileMboDataBean bean = getDataBean();
		String attribute = getValue("dataattribute");
		// Without a bean or an attribute, the label keeps the text it was composed with.
		if (attribute != null && bean != null)
		{
			// With no current record the value is empty, so the label reads as the title and a
			// trailing space.
			String value = bean.getMobileMbo() == null ? "" : bean.getValue(attribute);
			((MLabel) components[0]).setText(getTitle() == null ? value : getTitle() + " " + value);
		}
		super.refresh(event);
	}
}
