package com.branovia.mobile.persist;

import java.util.Hashtable;

/**
 * Definition of one kind of record: its name, its attributes in order, the names of the
 * definitions that depend on it, and whether its records hang under an owner (an _OWNERID
 * attribute).
 */
public class RDOInfo {
  private String name;
  private RDOAttributeInfo[] attributes;
  /**
   * Keyed by name. With two attributes of one name, lookup finds the later one, while
   * getAttributeNames lists both.
   */
  private Hashtable attributeMap = new Hashtable();
  private String[] dependentNames;
  private boolean hierarchical;

  public RDOInfo(String name, RDOAttributeInfo[] attributes, String[] dependentNames, boolean hierarchical) {
    this.name = name;
    this.attributes = attributes;
    this.dependentNames = dependentNames;
    this.hierarchical = hierarchical;

    for (int i = 0; i < attributes.length; i++) {
      attributeMap.put(attributes[i].getName(), attributes[i]);
    }
  }

  public String getName() {
    return name;
  }

  public int getAttributeCount() {
    return attributes.length;
  }

  /**
   * This builds a new array on each call, in definition order. That order is also the column and
   * parameter order of inserts and updates.
   */
  public String[] getAttributeNames() {
    String[] names = new String[attributes.length];

    for (int i = 0; i < attributes.length; i++) {
      names[i] = attributes[i].getName();
    }

    return names;
  }

  public RDOAttributeInfo getAttributeInfo(String name) {
    return (RDOAttributeInfo) attributeMap.get(name);
  }

  public boolean isHierarchical() {
    return hierarchical;
  }

  /**
   * This returns the array itself. The serializer and DBRDOManager.delete read its length, so give
   * an empty array, not null, when there are none.
   */
  public String[] getDependentNames() {
    return dependentNames;
  }
}
