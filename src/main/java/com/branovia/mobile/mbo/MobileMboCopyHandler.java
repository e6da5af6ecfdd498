package com.branovia.mobile.mbo;

import com.branovia.mobile.MobileApplicationException;

/**
 * Copies the values of a record into its copy, for MobileMboDataBean.copy.
 */
public interface MobileMboCopyHandler
{
	/**
	 * source is the record copied from and target its new copy.
	 */
	void copy(MobileMbo source, MobileMbo target) throws MobileApplicationException;
}
