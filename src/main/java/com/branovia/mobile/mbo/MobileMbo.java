package com.branovia.mobile.mbo;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.app.CDCMobileMboDataFormatter;
import com.branovia.mobile.persist.RDO;
import com.branovia.mobile.persist.RDOAttributeInfo;
import com.branovia.mobile.persist.RDOInfo;
import com.branovia.mobile.persist.db2e.DBRDOManager;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * One record of the local store: its values and its state (new, modified, to be sent). A record
 * made on the device has a negative _ID until the server has it. Values are read and set as the
 * text the screens show (numbers and dates in the device's locale); an empty value reads "".
 * Setting a value marks the record modified (_MODIFIED) unless told not to; the framework's own
 * attributes (named _...) never mark it.
 */
public class MobileMbo
{
	private RDO rdo;
	private MobileMbo owner;
	private boolean toBeInserted;
	private boolean toBeDeleted;
	private boolean localDelete;
	private boolean selected;
	private Hashtable modified = new Hashtable();
	private Hashtable readOnly = new Hashtable();
	private Hashtable required = new Hashtable();

	/**
	 * The record of rdo, hanging under owner (null for none or not known yet).
	 */
	public MobileMbo(RDO rdo, MobileMbo owner)
	{
		this.rdo = rdo;
		this.owner = owner;
	}

	/**
	 * The stored value as shown text; an empty value reads "".
	 */
	public String getValue(String attribute) throws MobileApplicationException
	{
		Object value = rdo.getValue(attribute);
		if (value == null)
		{
			return "";
		}
		RDOAttributeInfo attr = rdo.getInfo().getAttributeInfo(attribute);
		if (value instanceof Date)
		{
			// Data type 10 shows as a time, every other date as a date.
			return attr != null && attr.getDataType() == 10 ? CDCMobileMboDataFormatter.timeToString((Date) value) : CDCMobileMboDataFormatter.dateToString((Date) value);
		}
		if (value instanceof BigDecimal)
		{
			// Scale 2 when the attribute has no definition; the number is formatted in the
			// device's locale.
			return CDCMobileMboDataFormatter.doubleToString(((BigDecimal) value).doubleValue(), attr == null ? 2 : attr.getScale(), Locale.getDefault());
		}
		if (value instanceof byte[])
		{
			// Binary values read back as UTF-8 text, the form toObject stores them in.
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		return value.toString();
	}

	public void setValue(String attribute, String value) throws MobileApplicationException
	{
		setValue(attribute, value, true);
	}

	/**
	 * markModified false sets the value without marking the record modified.
	 */
	public void setValue(String attribute, String value, boolean markModified) throws MobileApplicationException
	{
		// The text is converted by the attribute's type before it is compared and stored.
		setObject(attribute, toObject(rdo.getInfo().getAttributeInfo(attribute), value), markModified);
	}

	/**
	 * The stored form of the text for the attribute: null for "", a Long, BigDecimal, Date or
	 * byte[] by its type, else the text.
	 */
	static Object toObject(RDOAttributeInfo attr, String value) throws MobileApplicationException
	{
		// Empty text stores null, so "" and null read back alike.
		if (value == null || value.length() == 0)
		{
			return null;
		}
		try
		{
			// An attribute with no definition is kept as text.
			switch (attr == null ? 1 : attr.getDataType())
			{
				case 4:
				case 8:
					// Types 4 and 8 drop the fraction toward zero: "3.7" stores 3 and "-3.7"
					// stores -3.
					return new Long((long) CDCMobileMboDataFormatter.stringToDouble(value));
				case 5:
				case 6:
				case 7:
					// Types 5 to 7 keep their decimals.
					return BigDecimal.valueOf(CDCMobileMboDataFormatter.stringToDouble(value));
				case 9:
				case 10:
				case 11:
					return CDCMobileMboDataFormatter.stringToDate(value);
				case 12:
					return value.getBytes(StandardCharsets.UTF_8);
				default:
					return value;
			}
		}
		catch (NumberFormatException e)
		{
			// Text that is not a number is reported as invalidnumber, with the text.
			throw new MobileApplicationException("invalidnumber", new Object[] {value});
		}
	}

	private void setObject(String attribute, Object value, boolean markModified)
	{
		Object old = rdo.getValue(attribute);
		// An unchanged value is neither written nor marked modified; null equals only null.
		if (old == null ? value == null : value != null && same(old, value))
		{
			return;
		}
		rdo.setValue(attribute, value);
		if (markModified)
		{
			markModified(attribute);
		}
	}

	private static boolean same(Object a, Object b)
	{
		if (a instanceof Number && b instanceof Number)
		{
			// Numbers compare by value across types, so Long 5 and BigDecimal 5.0 count as the
			// same.
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		if (a instanceof byte[] && b instanceof byte[])
		{
			// Binary values compare by content, not by array identity.
			return Arrays.equals((byte[]) a, (byte[]) b);
		}
		return a.equals(b);
	}

	private void markModified(String attribute)
	{
		// Attributes led by _ never mark the record.
		if (!attribute.startsWith("_"))
		{
			// The per-attribute record lives in this object only; _MODIFIED is the stored flag.
			modified.put(attribute, attribute);
			rdo.setBooleanValue("_MODIFIED", true);
		}
	}

	public boolean getBooleanValue(String attribute) throws MobileApplicationException
	{
		return rdo.getBooleanValue(attribute);
	}

	public void setBooleanValue(String attribute, boolean value) throws MobileApplicationException
	{
		// An empty attribute is always written, even with false; only an equal set value is
		// skipped.
		if (!rdo.isNull(attribute) && rdo.getBooleanValue(attribute) == value)
		{
			return;
		}
		rdo.setBooleanValue(attribute, value);
		markModified(attribute);
	}

	public boolean isNull(String attribute) throws MobileApplicationException
	{
		return rdo.isNull(attribute);
	}

	/**
	 * Made on the device and not yet known to the server.
	 */
	public boolean isNew() throws MobileApplicationException
	{
		return rdo.getId() < 0;
	}

	/**
	 * Changed on the device (_MODIFIED).
	 */
	public boolean isModified() throws MobileApplicationException
	{
		return rdo.getBooleanValue("_MODIFIED");
	}

	/**
	 * The attribute was changed, with marking, since the record was read.
	 */
	public boolean isModified(String attribute) throws MobileApplicationException
	{
		// Known only to this object, unlike isModified(), which reads the stored flag.
		return modified.containsKey(attribute);
	}

	/**
	 * The server sent the record as read-only (_READONLY).
	 */
	public boolean isReadOnly() throws MobileApplicationException
	{
		return rdo.getBooleanValue("_READONLY");
	}

	public boolean isToBeDeleted() throws MobileApplicationException
	{
		return toBeDeleted;
	}

	public boolean isToBeInserted() throws MobileApplicationException
	{
		return toBeInserted;
	}

	public void copyAttributeValue(MobileMbo target, String attribute) throws MobileApplicationException
	{
		// Copies the stored value as is, without text conversion, and marks the target modified.
		target.setObject(attribute, rdo.getValue(attribute), true);
	}

	/**
	 * The record this one hangs under: the row of the parent bean it was read through, else the
	 * record whose _ID is its _PARENTID in the kind that lists this kind as a dependent; null when
	 * none.
	 */
	public MobileMbo getOwner() throws MobileApplicationException
	{
		// Looked up once: a found owner is kept, and a record without _PARENTID has none.
		if (owner == null && !rdo.isNull("_PARENTID"))
		{
			DBRDOManager store = DBRDOManager.getInstance();
			for (Enumeration e = store.getInfoManager().getAllNames(); e != null && e.hasMoreElements();)
			{
				RDOInfo info = store.getInfoManager().getInfo((String) e.nextElement());
				// The first kind that lists this one as a dependent and holds a row with that _ID
				// wins.
				if (info != null && Arrays.asList(info.getDependentNames()).contains(getName()))
				{
					Vector params = new Vector();
					params.addElement(new Long(getLongValue("_PARENTID")));
					Vector found = store.query(info, "\"_ID\" = ?", params);
					if (!found.isEmpty())
					{
						// The found owner gets no owner of its own; it finds one from its
						// _PARENTID when asked.
						owner = new MobileMbo((RDO) found.elementAt(0), null);
						break;
					}
				}
			}
		}
		return owner;
	}

	public RDO getRDO() throws MobileApplicationException
	{
		return rdo;
	}

	public MobileMboInfo getMobileMboInfo()
	{
		return MobileMboInfo.getMobileMboInfo(rdo.getInfo());
	}

	public void setDateValue(String attribute, Date value) throws MobileApplicationException
	{
		setDateValue(attribute, value, true);
	}

	public long getId() throws MobileApplicationException
	{
		return rdo.getId();
	}

	/**
	 * Whether the screens let the user change the attribute of this record.
	 */
	public void setReadOnly(String attribute, boolean readOnly) throws MobileApplicationException
	{
		this.readOnly.put(attribute, Boolean.valueOf(readOnly));
	}

	/**
	 * Whether the screens ask for a value of the attribute of this record.
	 */
	public void setRequired(String attribute, boolean required) throws MobileApplicationException
	{
		this.required.put(attribute, Boolean.valueOf(required));
	}

	public boolean isRequired(String attribute)
	{
		return Boolean.TRUE.equals(required.get(attribute));
	}

	/**
	 * An attribute this record requires that has no value, or null when it has them all.
	 */
	public String getMissingRequired() throws MobileApplicationException
	{
		for (Enumeration e = required.keys(); e.hasMoreElements();)
		{
			String attribute = (String) e.nextElement();
			// Empty means getValue reads "", for a null or empty stored value.
			if (isRequired(attribute) && getValue(attribute).length() == 0)
			{
				return attribute;
			}
		}
		return null;
	}

	public String getName() throws MobileApplicationException
	{
		return rdo.getInfo().getName();
	}

	/**
	 * Marks the record to be deleted when its bean's manager saves; the deletion of a record the
	 * server has is sent with the next transaction.
	 */
	public void delete() throws MobileApplicationException
	{
		toBeDeleted = true;
	}

	/**
	 * Marks the record to be deleted from the local store only.
	 */
	public void deleteLocal() throws MobileApplicationException
	{
		toBeDeleted = true;
		localDelete = true;
	}

	public Date getDateValue(String attribute) throws MobileApplicationException
	{
		Object value = rdo.getValue(attribute);
		return value instanceof Date ? (Date) value : null;
	}

	public void setDateValue(String attribute, Date value, boolean markModified) throws MobileApplicationException
	{
		// Stores a copy, so later changes to the caller's Date do not reach the record.
		setObject(attribute, value == null ? null : new Date(value.getTime()), markModified);
	}

	/**
	 * The value as a whole number, 0 when empty.
	 */
	public long getLongValue(String attribute) throws MobileApplicationException
	{
		Object value = rdo.getValue(attribute);
		if (value instanceof Number)
		{
			return ((Number) value).longValue();
		}
		// Text is parsed as a number and cut to a whole one: "12.9" gives 12.
		return value == null ? 0 : (long) CDCMobileMboDataFormatter.stringToDouble(value.toString());
	}

	/**
	 * Ticked in a list that lets the user pick several records.
	 */
	public boolean isSelected() throws MobileApplicationException
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isToBeSaved() throws MobileApplicationException
	{
		// Pending insert, pending deletion, or unwritten changes.
		return toBeInserted || toBeDeleted || rdo.isDirty();
	}

	/**
	 * Has changes that its bean's manager has not written to the local store yet.
	 */
	public boolean isToBeUpdated() throws MobileApplicationException
	{
		return rdo.isDirty();
	}

	public void setToBeInserted(boolean toBeInserted) throws MobileApplicationException
	{
		this.toBeInserted = toBeInserted;
	}

	public void setToBeUpdated(boolean toBeUpdated) throws MobileApplicationException
	{
		rdo.setDirty(toBeUpdated);
	}

	public void setToBeDeleted(boolean toBeDeleted) throws MobileApplicationException
	{
		this.toBeDeleted = toBeDeleted;
		// Clearing the deletion also clears the local-only mark; setting it keeps the mark as it
		// was.
		localDelete = localDelete && toBeDeleted;
	}

	/**
	 * Writes the record's pending change to the local store: a deletion removes it (with the
	 * records under it), but a record the server has keeps its row marked _DELETED when its kind
	 * has that attribute and the deletion is not local only; a record not in the store yet is
	 * added; a changed one is written.
	 */
	public void save() throws MobileApplicationException
	{
		DBRDOManager store = DBRDOManager.getInstance();
		if (toBeDeleted)
		{
			// All four conditions are needed to keep the row; a local-only deletion always removes
			// a stored row.
			if (rdo.isStored() && !isNew() && !localDelete && rdo.getInfo().getAttributeInfo("_DELETED") != null)
			{
				rdo.setBooleanValue("_DELETED", true);
				store.update(rdo);
			}
			else if (rdo.isStored())
			{
				// A deleted record that was never stored needs no write.
				store.delete(rdo);
			}
		}
		else if (!rdo.isStored())
		{
			store.insert(rdo);
		}
		else if (rdo.isDirty())
		{
			store.update(rdo);
		}
		// Only toBeInserted is cleared here; toBeDeleted stays as set.
		toBeInserted = false;
	}
}
