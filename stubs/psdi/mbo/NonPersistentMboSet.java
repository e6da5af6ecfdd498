// Stand-in for the host server's set of records that are never saved. The stand-in's dictionary
// reads the object's attributes from a table of that name, which holds no rows.
package psdi.mbo;

import java.sql.Connection;

import psdi.security.UserInfo;
import psdi.util.MXException;

public class NonPersistentMboSet extends MboSet
{
	public NonPersistentMboSet(String name, UserInfo userInfo, Mbo owner) throws MXException
	{
		super(name, userInfo, owner, null);
	}

	/** The set a relationship or MAXOBJECT (set class) names. */
	public NonPersistentMboSet(String name, UserInfo userInfo, Mbo owner, String relationshipWhere) throws MXException
	{
		super(name, userInfo, owner, relationshipWhere);
	}

	/** The record class MAXOBJECT names, else a plain unsaved record. */
	protected Mbo newMbo() throws MXException
	{
		return getMboSetInfo().getClassName() != null ? super.newMbo() : new NonPersistentMbo(this);
	}

	/** The records held. */
	public int count() throws MXException
	{
		int n = 0;
		while (getMbo(n) != null)
			n++;
		return n;
	}

	/** Nothing is written. */
	public Connection saveChanges() throws MXException
	{
		return getConnection();
	}
}
