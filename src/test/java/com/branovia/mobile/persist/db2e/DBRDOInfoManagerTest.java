/*
 * Runs the definition manager against a real database in a per-test temporary folder. Registering
 * a definition builds its table and indexes, and the definition is stored so that a second manager
 * over the same store reads it back. Index requests are tracked by name. The helpers read the
 * database's own metadata, so the asserts check what the database holds rather than what the
 * manager reports.
 */
package com.branovia.mobile.persist.db2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branovia.mobile.persist.RDOAttributeInfo;
import com.branovia.mobile.persist.RDOException;
import com.branovia.mobile.persist.RDOInfo;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBRDOInfoManagerTest {
  // keeps the store's SQL out of the test output
  private static final Logger SQL_LOG = Logger.getLogger("maximo.mobile.persistence");

  static {
    // Set once for the class: records below WARNING from this logger are dropped.
    SQL_LOG.setLevel(Level.WARNING);
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private DBRDOInfoManager manager;

  @Before
  public void open() {
    // The property is set before the store is built and cleared only after it is released, so the
    // store's whole life falls inside the window where the property names this test's folder.
    System.setProperty("mobile.db.dir", folder.getRoot().getPath());
    manager = new DBRDOInfoManager(new DBManager("MOBILEWO"));
  }

  @After
  public void close() throws Exception {
    manager.release();
    System.clearProperty("mobile.db.dir");
  }

  private static RDOAttributeInfo attr(String name, int type, int length, int scale, boolean key) {
    return new RDOAttributeInfo(name, type, length, scale, key, true);
  }

  private static RDOInfo wo() {
    return new RDOInfo("WO", new RDOAttributeInfo[] {
      attr("_ID", 4, 10, 0, true), attr("_PARENTID", 4, 10, 0, false), attr("_OWNERID", 4, 10, 0, false),
      attr("_DONE", 8, 1, 0, false), attr("_ERR", 8, 1, 0, false), attr("SITEID", 1, 8, 0, true),
      attr("WONUM", 1, 10, 0, true), new RDOAttributeInfo("DISPLAY", 1, 10, 0, false, false) },
      new String[] { "WOTASK" }, true);
  }

  private static RDOInfo task() {
    return new RDOInfo("WOTASK", new RDOAttributeInfo[] { attr("_ID", 4, 10, 0, true) }, new String[0], false);
  }

  /** Index name -> its columns, for the indexes the database holds on a table. */
  private TreeMap indexes(String table) throws Exception {
    TreeMap map = new TreeMap();
    ResultSet rs = manager.getDBManager().getConnection().getMetaData().getIndexInfo(null, null, table, false, false);
    while (rs.next()) {
      String name = rs.getString("INDEX_NAME");
      // Columns of one index are joined in the order their rows come, which JDBC sorts by position
      // within the index. The TreeMap sorts names by character code, so underscore-led names such
      // as _IDXT01WO come after WONDX.
      map.put(name, (map.containsKey(name) ? map.get(name) + "," : "") + rs.getString("COLUMN_NAME"));
    }
    rs.close();
    return map;
  }

  private String columns(String table) throws Exception {
    String cols = "";
    ResultSet rs = manager.getDBManager().getConnection().getMetaData().getColumns(null, null, table, null);
    while (rs.next()) {
      // Each column becomes NAME TYPE(size,digits), plus NN when nulls are forbidden, ended by a
      // semicolon. A table that does not exist yields an empty string, which the removal check
      // relies on.
      cols += rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME") + "(" + rs.getInt("COLUMN_SIZE") + ","
        + rs.getInt("DECIMAL_DIGITS") + ")" + (rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? " NN" : "") + ";";
    }
    rs.close();
    return cols;
  }

  @Test
  public void keepsDefinitionsTablesAndIndexes() throws Exception {
    manager.registerInfo("WO", wo());
    manager.registerInfo("WOTASK", task());

    // _ID comes first and is not nullable. DISPLAY, whose last flag is false while attr always
    // passes true, gets no column, yet it stays in the stored definition: 8 attributes are read
    // back below.
    assertTrue(columns("WO").startsWith("_ID INTEGER(32,0) NN;_PARENTID"));
    assertFalse(columns("WO").contains("DISPLAY"));
    assertEquals("{WONDX=_OWNERID, WONDXID=_ID,_PARENTID, WONDXK=SITEID,WONUM, _IDXT01WO=_ERR,_DONE, "
      + "_IDXT02WO=_ERR, _IDXT03WO=_DONE}", indexes("WO").toString());

    // A second manager built over the same store reads the definitions back, including the
    // hierarchical flag and both names.
    DBRDOInfoManager other = new DBRDOInfoManager(manager.getDBManager());
    RDOInfo read = other.getInfo("WO");
    assertEquals(8, read.getAttributeCount());
    assertTrue(read.isHierarchical());
    assertEquals("[WO, WOTASK]", new TreeSet(Collections.list(other.getAllNames())).toString());
    assertEquals(2, Collections.list(other.getAllInfo()).size());

    // The index is created through one manager and is seen by the other. It keeps the requested
    // column order WONUM,SITEID.
    manager.createIndex("WOSTATUS", "WO", new String[] { "WONUM", "SITEID" });
    assertTrue(other.indexExists("WOSTATUS"));
    assertEquals("WONUM,SITEID", indexes("WO").get("WOSTATUS"));
    manager.dropIndex("WOSTATUS");
    assertFalse(indexes("WO").containsKey("WOSTATUS"));
    assertFalse(manager.indexExists("WOSTATUS"));

    // Removing WO also removes WOTASK, the name given as its dependent, and drops the WOTASK
    // table.
    manager.removeInfo("WO");
    assertFalse(manager.infoExists("WO"));
    assertFalse(manager.infoExists("WOTASK"));
    assertNull(manager.getInfo("WO"));
    assertTrue(columns("WOTASK").isEmpty());

    // a registration whose table or index fails leaves nothing behind, so a later one makes them
    try {
      // An attribute of type 1 with length 0 must fail with the rdodefcreatefailed message.
      manager.registerInfo("T", new RDOInfo("T", new RDOAttributeInfo[] { attr("A", 1, 0, 0, false) }, new String[0], false));
      fail();
    }
    catch (RDOException e) {
      assertEquals("rdodefcreatefailed", e.getMessage());
    }
    try {
      // A hierarchical definition with only _ID must fail and leave the name unregistered. Adding
      // _OWNERID then lets the same name register, with the indexes TNDX and TNDXID.
      manager.registerInfo("T", new RDOInfo("T", new RDOAttributeInfo[] { attr("_ID", 4, 10, 0, true) }, new String[0], true));
      fail();
    }
    catch (RDOException e) {
      assertFalse(manager.infoExists("T"));
    }
    manager.registerInfo("T", new RDOInfo("T", new RDOAttributeInfo[] { attr("_ID", 4, 10, 0, true),
      attr("_OWNERID", 4, 10, 0, false) }, new String[0], true));
    assertEquals("{TNDX=_OWNERID, TNDXID=_ID}", indexes("T").toString());
  }

  @Test
  public void mapsAttributeTypesToColumnTypes() throws Exception {
    manager.registerInfo("T", new RDOInfo("T", new RDOAttributeInfo[] {
      attr("A", 1, 10, 0, true), attr("B", 3, 6000, 0, false), attr("C", 8, 1, 0, false),
      attr("D", 5, 40, 2, false), attr("E", 7, 12, 3, false), attr("F", 9, 0, 0, false),
      attr("G", 10, 0, 0, false), attr("H", 11, 0, 0, false), attr("I", 12, 0, 0, false),
      attr("J", 99, 0, 0, false) }, new String[0], false));

    // The expected string fixes the column type for each type code, and lengths are not always
    // kept. A asks for 10 and gets 30, and D asks for 40,2 and gets DECIMAL(31,2), while E keeps
    // 12,3. Only the key column A is NN.
    assertEquals("A CHARACTER VARYING(30,0) NN;B CHARACTER VARYING(16398,0);C INTEGER(32,0);D DECIMAL(31,2);"
      + "E DECIMAL(12,3);F DATE(10,0);G TIME(8,0);H TIMESTAMP(26,6);I BINARY LARGE OBJECT(2147483647,0);"
      + "J CHARACTER VARYING(1000000000,0);", columns("T"));
  }

  @Test
  public void keepsIndexBookkeeping() throws Exception {
    manager.registerInfo("WO", wo());
    manager.createIndex("WOX", "WO", new String[] { "SITEID", "WONUM" });
    assertTrue(manager.indexInfoExists("WOX"));

    // the same columns in another order are left as they are; other columns rebuild the index
    manager.createIndex("WOX", "WO", new String[] { "WONUM", "SITEID" });
    assertEquals("SITEID,WONUM", indexes("WO").get("WOX"));
    manager.createIndex("WOX", "WO", new String[] { "WONUM" });
    assertEquals("WONUM", indexes("WO").get("WOX"));
    assertEquals("[WOX]", manager.getIndexNames().toString());

    // a removed definition takes its indexes along, so registering it again builds them anew
    manager.removeInfo("WO");
    manager.registerInfo("WO", wo());
    manager.createIndex("WOX", "WO", new String[] { "WONUM" });
    assertEquals("WONUM", indexes("WO").get("WOX"));

    try {
      manager.dropIndex("NONE");
      fail();
    }
    catch (RDOException e) {
      // Dropping a name that was never created fails with rdodefdropindexfailed instead of passing
      // silently.
      assertEquals("rdodefdropindexfailed", e.getMessage());
    }
  }

  @Test
  public void dropsAnIndexRightAfterTheStoreIsOpenedAgain() throws Exception {
    manager.registerInfo("WO", wo());
    manager.createIndex("WOX", "WO", new String[] { "WONUM" });
    manager.release();

    // The store name is the same and the property is still set, and dropIndex is the very first
    // call on the new manager.
    manager = new DBRDOInfoManager(new DBManager("MOBILEWO"));
    manager.dropIndex("WOX");
    assertFalse(indexes("WO").containsKey("WOX"));
    assertFalse(manager.indexExists("WOX"));
  }
}
