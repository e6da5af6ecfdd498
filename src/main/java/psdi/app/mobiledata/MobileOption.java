package psdi.app.mobiledata;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A MOBILEOPTION record: one option (NAME, VALUE) of a mobile app.
 */
public class MobileOption extends Mbo implements MobileOptionRemote
{
	/**
	 * Belongs to the given set and adds nothing to Mbo.
	 */
	public MobileOption(MboSet ms)
	{
		super(ms);
	}
}
