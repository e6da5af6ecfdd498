// Stand-in for the host server's attachment link record (DOCLINKS): one added under an owner
// record (through a relationship) is linked to it by OWNERTABLE and OWNERID.
package psdi.app.doclink;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class Doclinks extends Mbo
{
	public Doclinks(MboSet ms)
	{
		super(ms);
	}

	public void add() throws MXException
	{
		Mbo owner = getOwner();
		if (owner != null)
		{
			setValue("OWNERTABLE", owner.getName(), MboConstants.NOACCESSCHECK);
			setValue("OWNERID", owner.getUniqueIDValue(), MboConstants.NOACCESSCHECK);
		}
	}
}
