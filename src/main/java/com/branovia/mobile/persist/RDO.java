package com.branovia.mobile.persist;

import com.branovia.mobile.MobileApplicationException;

import java.util.Hashtable;

/**
 * The stored form of a record in the local store: its values by attribute (String for text, Long
 * for whole numbers, BigDecimal for decimals, Date for dates and times, byte[] for binary), whether
 * it is in its table yet and whether it changed since it was read or written. A new record starts
 * with the flags _DONE, _ERR and _MODIFIED off.
 */
public class RDO {
  /**
   * Flags that the constructor sets to false, only for the ones the definition has.
   */
  private static final String[] FLAGS = { "_DONE", "_ERR", "_MODIFIED" };

  private RDOInfo info;
  private Hashtable values = new Hashtable();
  private boolean stored;
  private boolean dirty;

  public RDO(RDOInfo info) {
    this.info = info;

    // This goes through setValue, so a record whose definition has any of these flags starts
    // dirty. A record without them starts clean.
    for (int i = 0; i < FLAGS.length; i++) {
      if (info.getAttributeInfo(FLAGS[i]) != null) {
        setBooleanValue(FLAGS[i], false);
      }
    }
  }

  public RDOInfo getInfo() {
    return info;
  }

  /**
   * The value, or null when it is empty.
   */
  public Object getValue(String attribute) {
    return values.get(attribute);
  }

  /**
   * Sets the value (null empties it) and marks the record changed.
   */
  public void setValue(String attribute, Object value) {
    if (value == null) {
      values.remove(attribute);
    }
    else {
      values.put(attribute, value);
    }

    // The record is marked dirty even when the value is unchanged or already empty.
    dirty = true;
  }

  public boolean isNull(String attribute) throws MobileApplicationException {
    return values.get(attribute) == null;
  }

  /**
   * True for a number other than 0 and for the texts "1", "true", "Y" and "YES".
   */
  public boolean getBooleanValue(String attribute) throws MobileApplicationException {
    Object value = values.get(attribute);

    if (value instanceof Number) {
      // 0 and 0.0 read false; 0.5 reads true.
      return ((Number) value).doubleValue() != 0;
    }

    // An empty attribute reads false.
    String s = value == null ? "" : value.toString();
    return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("YES");
  }

  /**
   * Stores 1 or 0, as a number for a numeric attribute and as text otherwise.
   */
  public void setBooleanValue(String attribute, boolean value) {
    RDOAttributeInfo attr = info.getAttributeInfo(attribute);
    // An attribute missing from the definition is treated as text (type 1) and stored as "0" or
    // "1".
    int type = attr == null ? 1 : attr.getDataType();

    if (type == 4 || type == 8) {
      setValue(attribute, new Long(value ? 1 : 0));
    }
    else {
      setValue(attribute, value ? "1" : "0");
    }
  }

  /**
   * The record's id (_ID), 0 when it has none.
   */
  public long getId() {
    Object id = values.get("_ID");
    // An _ID that is not a number, such as text, also gives 0.
    return id instanceof Number ? ((Number) id).longValue() : 0;
  }

  public boolean isStored() {
    return stored;
  }

  public void setStored(boolean stored) {
    this.stored = stored;
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
}
