// Stand-in for the host server's unsaved record of a down time or status change of an asset
// reported on a work order (DOWNTIMEREPORT).
package psdi.app.asset.virtual;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;

public class DowntimeReport extends NonPersistentMbo
{
	public DowntimeReport(MboSet ms)
	{
		super(ms);
	}
}
