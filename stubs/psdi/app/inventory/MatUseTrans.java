// Stand-in for the host server's material use transaction (MATUSETRANS).
package psdi.app.inventory;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class MatUseTrans extends Mbo
{
	public MatUseTrans(MboSet ms)
	{
		super(ms);
	}
}
