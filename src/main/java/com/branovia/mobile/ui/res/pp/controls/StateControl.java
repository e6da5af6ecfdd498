package com.branovia.mobile.ui.res.pp.controls;

import com.branovia.mobile.MobileApplicationException;

/**
 * A control shown in one of its named states.
 */
public class StateControl extends AbstractMobileControl
{
	public void setNewState(String state) throws MobileApplicationException
	{
		throw new UnsupportedOperationException("issue 6: stateful controls");
	}
}
