package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.ui.res.pp.components.MLabel;
import com.branovia.mobile.ui.res.pp.components.MPanel;
import com.branovia.mobile.ui.res.pp.components.UIComponent;

import java.awt.Component;

import org.zaval.lw.LwFlowLayout;

/**
 * A control the user enters a value in: its label ("label") beside its input component.
 */
public abstract class InputControl extends AbstractMobileControl
{
	protected Component createInput() throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: composing a " + controlData.getName() + " control");
	}

	public UIComponent[] composeComponents() throws MobileApplicationException
	{
		MPanel row = new MPanel();
		row.setLwLayout(new LwFlowLayout(LwFlowLayout.LEFT, LwFlowLayout.MIDDLE, LwFlowLayout.HORIZONTAL, 4));
		if (getTitle() != null)
		{
			MLabel label = new MLabel(getTitle());
			label.setPSSize(70, -1);
			row.add(label);
		}
		row.add(createInput());
		return new UIComponent[] {row};
	}

	public void requestFocus()
	{
		throw new UnsupportedOperationException("issue 6: focus on a " + controlData.getName() + " control");
	}

	public boolean isRequired()
	{
		throw new UnsupportedOperationException("issue 6: required fields");
	}
}
