// Stand-in for the host server's release: a work order of class RELEASE.
package psdi.app.workorder;

import psdi.mbo.MboSet;

public class WORelease extends WO
{
	public WORelease(MboSet ms)
	{
		super(ms);
	}
}
