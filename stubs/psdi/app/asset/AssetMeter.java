// Stand-in for the host server's meter of an asset (ASSETMETER; a location's meter, LOCATIONMETER,
// is the same record): a roll-over can be asked only of a meter that rolls over (ROLLOVER set).
package psdi.app.asset;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class AssetMeter extends Mbo
{
	public AssetMeter(MboSet ms)
	{
		super(ms);
	}

	public void init() throws MXException
	{
		setFieldFlag(new String[] { "DOROLLOVER" }, 7L, isNull("ROLLOVER"));
	}
}
