// Stand-in for the host server's item record (ITEM).
package psdi.app.item;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class Item extends Mbo implements ItemRemote
{
	public Item(MboSet ms)
	{
		super(ms);
	}

	public boolean isConditionEnabled()
	{
		return getBoolean("CONDITIONENABLED");
	}
}
