package com.branovia.mobile.persist;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the definitions of the device's records (RDOs), one table each, and the indexes made on
 * those tables.
 */
public interface RDOInfoManager {
  public RDOInfo getInfo(String name);

  public void registerInfo(String name, RDOInfo info) throws RDOException;

  public Enumeration getAllInfo();

  public Enumeration getAllNames();

  public boolean infoExists(String name);

  public void removeInfo(String name) throws RDOException;

  public void removeAll() throws RDOException;

  /**
   * DBRDOManager.open calls this on the store it replaces, before the new one is made.
   */
  public void release() throws RDOException;

  public boolean indexInfoExists(String name);

  public boolean indexExists(String name);

  public Vector getIndexNames();

  public void loadIndexInfo();

  public void dropIndex(String indexName) throws RDOException;

  /**
   * Indexes the table of rdoName over the attributes keyNames, under indexName.
   */
  public void createIndex(String indexName, String rdoName, String[] keyNames) throws RDOException;
}
