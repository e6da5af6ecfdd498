// Stand-in for the host server's record: the values of one row of the object's table, with
// modified, to-be-added and to-be-deleted flags, and its related sets.
package psdi.mbo;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Keeps one row as a map of upper-case column names to plain Java values, plus the set of names
 * changed. Reads convert the stored value on demand. Every write goes through put, which checks
 * that the attribute exists and that the set's read-only flag 7 is off unless NOACCESSCHECK is
 * passed. Related sets are built once per name and then reused.
 */
public class Mbo implements MboRemote
{
	/** Flag of a record (or of its whole set) that may not be changed. */
	static final long READONLY = 7L;

	private final MboSet set;
	final HashMap values = new HashMap();
	final HashSet modified = new HashSet();
	boolean toBeAdded;
	boolean toBeDeleted;
	private final HashMap relatedSets = new HashMap();
	private boolean selected;
	private boolean propagateKey = true;
	private final HashSet readOnlyFields = new HashSet();

	public Mbo(MboSet ms)
	{
		set = ms;
	}

	public void init() throws MXException
	{
	}

	public void add() throws MXException, RemoteException
	{
	}

	/** Called as the set writes the record (new or changed); a record class adds its work here. */
	protected void save() throws MXException, RemoteException
	{
	}

	/** Whether the record is new, not yet written. */
	public boolean toBeAdded()
	{
		return toBeAdded;
	}

	public String getName()
	{
		return set.getName();
	}

	public MboSet getThisMboSet()
	{
		return set;
	}

	public MXTransaction getMXTransaction()
	{
		return set.getMXTransaction();
	}

	public boolean toBeDeleted()
	{
		return toBeDeleted;
	}

	/** Marks the record chosen in its set (a list the user picks from). */
	public void select()
	{
		selected = true;
	}

	public boolean isSelected()
	{
		return selected;
	}

	/** Whether a change of this record's keys goes on to the records related to it. */
	public void setPropagateKeyFlag(boolean propagate)
	{
		propagateKey = propagate;
	}

	boolean propagatesKeys()
	{
		return propagateKey;
	}

	/** The translator of the domains the record's values are in. */
	public Translate getTranslator()
	{
		return MXServer.getMXServer().getMaximoDD().getTranslator();
	}

	public MboValue getMboValue(String attr)
	{
		// Builds a new MboValue on every call, unlike the host server's record, which keeps one
		// value object per attribute and returns that same instance each time.
		return new MboValue(this, attr.toUpperCase(), set.getMboSetInfo().getMboValueInfo(attr));
	}

	/** Sets (on) or clears the flag of the attributes; only the read-only flag (7) is kept. */
	public void setFieldFlag(String[] attrs, long flag, boolean on)
	{
		for (int i = 0; flag == READONLY && i < attrs.length; i++)
			if (on)
				readOnlyFields.add(attrs[i].toUpperCase());
			else
				readOnlyFields.remove(attrs[i].toUpperCase());
	}

	public void copyValue(MboRemote source, String[] sourceAttrs, String[] attrs, long accessModifier) throws MXException, RemoteException
	{
		for (int i = 0; i < attrs.length; i++)
			put(attrs[i], ((Mbo) source).getValueObject(sourceAttrs[i]), accessModifier);
	}

	public MXServer getMboServer()
	{
		return MXServer.getMXServer();
	}

	public UserInfo getUserInfo()
	{
		return set.getUserInfo();
	}

	public Mbo getOwner()
	{
		return set.getOwner();
	}

	Object getValueObject(String attr)
	{
		return values.get(attr.toUpperCase());
	}

	public String getString(String attr)
	{
		Object v = getValueObject(attr);
		if (v == null)
			return "";
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).stripTrailingZeros().toPlainString();
		if (v instanceof byte[])
			return new String((byte[]) v);
		return v.toString();
	}

	public int getInt(String attr)
	{
		return (int) getDouble(attr);
	}

	public long getLong(String attr)
	{
		Object v = getValueObject(attr);
		if (v instanceof Number)
			return ((Number) v).longValue();
		return (long) getDouble(attr);
	}

	public float getFloat(String attr)
	{
		return (float) getDouble(attr);
	}

	public double getDouble(String attr)
	{
		Object v = getValueObject(attr);
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue() ? 1 : 0;
		String s = getString(attr).trim();
		return s.length() == 0 ? 0 : Double.parseDouble(s);
	}

	public boolean getBoolean(String attr)
	{
		Object v = getValueObject(attr);
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		if (v instanceof Number)
			return ((Number) v).intValue() != 0;
		String s = getString(attr).trim();
		return s.equals("1") || s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true");
	}

	public Date getDate(String attr)
	{
		Object v = getValueObject(attr);
		return v instanceof Date ? new Date(((Date) v).getTime()) : null;
	}

	public byte[] getBytes(String attr)
	{
		Object v = getValueObject(attr);
		return v instanceof byte[] ? (byte[]) v : v == null ? null : getString(attr).getBytes();
	}

	public boolean isNull(String attr)
	{
		Object v = getValueObject(attr);
		return v == null || "".equals(v);
	}

	public void setValue(String attr, String value) throws MXException
	{
		setValue(attr, value, 0L);
	}

	public void setValue(String attr, String value, long accessModifier) throws MXException
	{
		// Stores the value at once; the host server would also run the attribute's field
		// validation and action classes here, and this stub never does.
		put(attr, value, accessModifier);
	}

	public void setValue(String attr, int value) throws MXException
	{
		put(attr, Integer.valueOf(value), 0L);
	}

	public void setValue(String attr, int value, long accessModifier) throws MXException
	{
		put(attr, Integer.valueOf(value), accessModifier);
	}

	public void setValue(String attr, long value) throws MXException
	{
		put(attr, Long.valueOf(value), 0L);
	}

	public void setValue(String attr, long value, long accessModifier) throws MXException
	{
		put(attr, Long.valueOf(value), accessModifier);
	}

	public void setValue(String attr, float value, long accessModifier) throws MXException
	{
		put(attr, new BigDecimal(Float.toString(value)), accessModifier);
	}

	public void setValue(String attr, double value, long accessModifier) throws MXException
	{
		put(attr, new BigDecimal(Double.toString(value)), accessModifier);
	}

	public void setValue(String attr, boolean value) throws MXException
	{
		put(attr, Integer.valueOf(value ? 1 : 0), 0L);
	}

	public void setValue(String attr, boolean value, long accessModifier) throws MXException
	{
		put(attr, Integer.valueOf(value ? 1 : 0), accessModifier);
	}

	public void setValue(String attr, Date value) throws MXException
	{
		put(attr, value, 0L);
	}

	public void setValue(String attr, Date value, long accessModifier) throws MXException
	{
		put(attr, value, accessModifier);
	}

	public void setValue(String attr, byte[] value) throws MXException
	{
		put(attr, value, 0L);
	}

	public void setValue(String attr, byte[] value, long accessModifier) throws MXException
	{
		put(attr, value, accessModifier);
	}

	public void setValueNull(String attr) throws MXException
	{
		put(attr, null, 0L);
	}

	private void put(String attr, Object value, long accessModifier) throws MXException
	{
		String name = attr.toUpperCase();
		MboValueInfo info = set.getMboSetInfo().getMboValueInfo(name);
		if (info == null)
			throw new MXSystemException("system", "noattribute", new Object[] { getName(), attr });
		// Only the whole set's flag is checked here, so a field marked read-only through
		// setFieldFlag can still be written without NOACCESSCHECK, unlike the host server, which
		// rejects that write.
		if (isFlagSet(READONLY) && (accessModifier & MboConstants.NOACCESSCHECK) == 0)
			throw new MXApplicationException("system", "readonly", new Object[] { getName(), attr });
		if (value instanceof String && isNumeric(info.getSqlType()))
			value = ((String) value).trim().length() == 0 ? null : new BigDecimal(((String) value).trim());
		else if (value instanceof Number && isNumeric(info.getSqlType()) == false && info.getSqlType() != Types.BLOB)
			value = value.toString();
		values.put(name, value);
		modified.add(name);
	}

	static boolean isNumeric(int sqlType)
	{
		switch (sqlType)
		{
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
		case Types.BOOLEAN:
			return true;
		}
		return false;
	}

	/** Values as read from JDBC become plain Java values: numbers, dates, strings and bytes. */
	void load(String column, Object value) throws java.sql.SQLException
	{
		if (value instanceof Clob)
			value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
		else if (value instanceof Blob)
			value = ((Blob) value).getBytes(1, (int) ((Blob) value).length());
		else if (value instanceof Boolean)
			value = Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		else if (value instanceof java.sql.Timestamp)
			value = new Date(((java.sql.Timestamp) value).getTime());
		else if (value instanceof java.sql.Date)
			value = new Date(((java.sql.Date) value).getTime());
		values.put(column, value);
	}

	public boolean isFlagSet(long flag)
	{
		return set.isFlagSet(flag);
	}

	public MboValueData getMboValueData(String attr)
	{
		return new MboValueData(isFlagSet(READONLY) || readOnlyFields.contains(attr.toUpperCase()));
	}

	public long getUniqueIDValue()
	{
		return getLong(set.getMboSetInfo().getUniqueIDName());
	}

	/** The set reached through a relationship of MAXRELATIONSHIP (PARENT, NAME, CHILD, WHERECLAUSE). */
	public MboSetRemote getMboSet(String relationship) throws MXException, RemoteException
	{
		String key = relationship.toUpperCase();
		MboSet related = (MboSet) relatedSets.get(key);
		if (related == null)
		{
			String[] rel = MXServer.getMXServer().getRelationship(getName(), key);
			if (rel == null)
				rel = MXServer.getMXServer().getRelationship(set.getMboSetInfo().getEntityName(), key);
			if (rel == null)
				throw new MXSystemException("system", "norelationship", new Object[] { getName(), relationship });
			related = MboSet.create(rel[0], getUserInfo(), this, new SqlFormat(this, rel[1]).format());
			related.keyTemplate = rel[1];
			relatedSets.put(key, related);
		}
		return related;
	}

	void setRelatedTransaction(MXTransaction txn)
	{
		for (Iterator i = relatedSets.values().iterator(); i.hasNext();)
			((MboSet) i.next()).setMXTransaction(txn);
	}

	/** A set of another object, kept under the given name, whose where is bound to this record. */
	public MboSetRemote getMboSet(String name, String objectName, String where) throws MXException
	{
		String key = name.toUpperCase();
		MboSet related = (MboSet) relatedSets.get(key);
		if (related == null)
		{
			related = MboSet.create(objectName, getUserInfo(), this, new SqlFormat(this, where).format());
			related.keyTemplate = where;
			relatedSets.put(key, related);
		}
		return related;
	}

	public MboSetRemote getMboSet(String name, String objectName) throws MXException
	{
		return getMboSet(name, objectName, "");
	}

	public void delete(long accessModifier) throws MXException
	{
		if (isFlagSet(READONLY) && (accessModifier & MboConstants.NOACCESSCHECK) == 0)
			throw new MXApplicationException("system", "readonly", new Object[] { getName() });
		toBeDeleted = true;
	}

	public void delete() throws MXException
	{
		if (isFlagSet(READONLY))
			throw new MXApplicationException("system", "readonly", new Object[] { getName() });
		toBeDeleted = true;
	}

	/** Every column that the table requires has a value. */
	public void validate() throws MXException
	{
		String uid = set.getMboSetInfo().getUniqueIDName();
		for (Iterator i = set.getMboSetInfo().getAttributeNames().iterator(); i.hasNext();)
		{
			String col = (String) i.next();
			if (!col.equals(uid) && set.getMboSetInfo().getMboValueInfo(col).isRequired() && isNull(col))
				throw new MXApplicationException("system", "null", new Object[] { getName(), col });
		}
	}

	/** A new record of the same set holding this record's values, under a new unique id. */
	public MboRemote copy() throws MXException, RemoteException
	{
		Mbo copy = (Mbo) set.add();
		String uid = set.getMboSetInfo().getUniqueIDName();
		for (Iterator i = values.keySet().iterator(); i.hasNext();)
		{
			String col = (String) i.next();
			if (!col.equals(uid))
				copy.put(col, values.get(col), MboConstants.NOACCESSCHECK);
		}
		return copy;
	}
}
