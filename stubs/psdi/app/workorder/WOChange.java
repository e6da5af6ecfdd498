// Stand-in for the host server's change: a work order of class CHANGE.
package psdi.app.workorder;

import psdi.mbo.MboSet;

public class WOChange extends WO
{
	public WOChange(MboSet ms)
	{
		super(ms);
	}
}
