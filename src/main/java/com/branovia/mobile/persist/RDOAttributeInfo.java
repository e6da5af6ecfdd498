package com.branovia.mobile.persist;

/**
 * One attribute of a record definition. The data type is the attribute type code (1-3 text,
 * 4 and 8 whole numbers, 5-7 decimals, 9 date, 10 time, 11 timestamp, 12 binary). Only persistent
 * attributes are columns of the record's table; key attributes may not be empty.
 */
public class RDOAttributeInfo {
  private String name;
  private int dataType;
  private int length;
  private int scale;
  private boolean key;
  private boolean persistent;

  /**
   * Values are kept as given. Nothing here checks the type code, or that length and scale fit it.
   */
  public RDOAttributeInfo(String name, int dataType, int length, int scale, boolean key, boolean persistent) {
    this.name = name;
    this.dataType = dataType;
    this.length = length;
    this.scale = scale;
    this.key = key;
    this.persistent = persistent;
  }

  public String getName() {
    return name;
  }

  public int getDataType() {
    return dataType;
  }

  public int getLength() {
    return length;
  }

  public int getScale() {
    return scale;
  }

  public boolean isKey() {
    return key;
  }

  public boolean isPersistent() {
    return persistent;
  }
}
