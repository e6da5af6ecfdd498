package com.branovia.mobile.ui.res.pp.components;

import org.zaval.lw.event.LwActionListener;

/**
 * A component the user clicks; its listeners are told of each click.
 */
public interface Clicker
{
	/**
	 * Each listener added is told of every later click.
	 */
	void addActionListener(LwActionListener listener);
}
