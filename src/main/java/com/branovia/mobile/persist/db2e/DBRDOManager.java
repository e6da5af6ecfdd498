package com.branovia.mobile.persist.db2e;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.persist.RDO;
import com.branovia.mobile.persist.RDOAttributeInfo;
import com.branovia.mobile.persist.RDOException;
import com.branovia.mobile.persist.RDOInfo;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * The records of the device's local store: rows of the tables that DBRDOInfoManager creates, one
 * per definition, found by their _ID (a dependent's also by its _PARENTID). The app opens its store once (open); data beans and the sync
 * use it through getInstance.
 */
public class DBRDOManager {
  /**
   * The store that getInstance returns; each call to open replaces it.
   */
  private static DBRDOManager instance = null;

  private DBRDOInfoManager infoManager;

  public DBRDOManager(DBRDOInfoManager infoManager) {
    this.infoManager = infoManager;
  }

  /**
   * Makes the store of the database dbName the current one, releasing the one before.
   */
  public static synchronized DBRDOManager open(String dbName) throws RDOException {
    if (instance != null) {
      // If release throws, the old store stays current and no new one is made.
      instance.getInfoManager().release();
    }

    instance = new DBRDOManager(new DBRDOInfoManager(new DBManager(dbName)));
    return instance;
  }

  public static synchronized DBRDOManager getInstance() throws MobileApplicationException {
    if (instance == null) {
      // Thrown until open has been called once.
      throw new MobileApplicationException("nolocalstore");
    }

    return instance;
  }

  public DBRDOInfoManager getInfoManager() {
    return infoManager;
  }

  private Connection getConnection() throws MobileApplicationException {
    return infoManager.getDBManager().getConnection();
  }

  private static String quote(String name) {
    // Quoted names keep their case, so table and column names must match the definition exactly,
    // as in "_ID".
    return "\"" + name + "\"";
  }

  /**
   * The records of info's table that match where (SQL over quoted column names, with a ? for each
   * of params; empty for all), in the order they were stored.
   */
  public synchronized Vector query(RDOInfo info, String where, Vector params) throws MobileApplicationException {
    // "_ROWID_ + 0": H2 2.2 finds no row for an equality on an indexed column when the order is
    // _ROWID_ itself.
    String sql = "SELECT * FROM " + quote(info.getName()) + (where.length() == 0 ? "" : " WHERE " + where)
      + " ORDER BY _ROWID_ + 0";
    String[] names = info.getAttributeNames();
    Vector rdos = new Vector();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = getConnection().prepareStatement(sql);

      for (int i = 0; i < params.size(); i++) {
        // Type 0 matches no date code, so a Date parameter binds as a Timestamp.
        ps.setObject(i + 1, toSQL(0, params.elementAt(i)));
      }

      rs = ps.executeQuery();

      while (rs.next()) {
        // The constructor sets the flags and marks the record dirty. The row values below
        // overwrite the flags, and a null column removes the flag, which then reads false.
        RDO rdo = new RDO(info);

        for (int i = 0; i < names.length; i++) {
          // Only persistent attributes are columns; the others stay empty in each record read.
          if (info.getAttributeInfo(names[i]).isPersistent()) {
            rdo.setValue(names[i], fromSQL(rs.getObject(names[i])));
          }
        }

        rdo.setStored(true);
        // Must come after the setValue calls, each of which marks the record dirty.
        rdo.setDirty(false);
        rdos.addElement(rdo);
      }

      return rdos;
    }
    catch (Exception e) {
      // Any failure, SQL or conversion, is reported under the table's name.
      throw new RDOException("rdoqueryfailed", new Object[] { info.getName() }, e);
    }
    finally {
      DBUtil.closeResultSet(rs);
      DBUtil.closePreparedStatement(ps);
    }
  }

  /**
   * Adds the record to its table.
   */
  public synchronized void insert(RDO rdo) throws MobileApplicationException {
    RDOInfo info = rdo.getInfo();
    // The column order here is also the order of the ? marks, which write binds from the same
    // Vector.
    Vector columns = persistentNames(info);
    String sql = "INSERT INTO " + quote(info.getName()) + " (";
    String marks = "";

    for (int i = 0; i < columns.size(); i++) {
      // Example for columns _ID and NAME: INSERT INTO "T" ("_ID", "NAME") VALUES (?, ?).
      sql += (i == 0 ? "" : ", ") + quote((String) columns.elementAt(i));
      marks += (i == 0 ? "?" : ", ?");
    }

    write(rdo, sql + ") VALUES (" + marks + ")", columns, false);
  }

  /**
   * Writes every value of the stored record (see byId).
   */
  public synchronized void update(RDO rdo) throws MobileApplicationException {
    RDOInfo info = rdo.getInfo();
    Vector columns = persistentNames(info);
    // _ID picks the row and is bound in the WHERE clause, not in SET. _PARENTID stays in both.
    columns.removeElement("_ID");
    String sql = "UPDATE " + quote(info.getName()) + " SET ";

    for (int i = 0; i < columns.size(); i++) {
      sql += (i == 0 ? "" : ", ") + quote((String) columns.elementAt(i)) + " = ?";
    }

    // Parameters: one per remaining column, then _ID, then _PARENTID for a dependent.
    write(rdo, sql + byId(info), columns, true);
  }

  private void write(RDO rdo, String sql, Vector columns, boolean byId) throws MobileApplicationException {
    RDOInfo info = rdo.getInfo();
    PreparedStatement ps = null;

    try {
      ps = getConnection().prepareStatement(sql);

      for (int i = 0; i < columns.size(); i++) {
        String name = (String) columns.elementAt(i);
        ps.setObject(i + 1, toSQL(info.getAttributeInfo(name).getDataType(), rdo.getValue(name)));
      }

      if (byId) {
        // The key parameters start right after the column values.
        setId(ps, columns.size() + 1, rdo);
      }

      ps.executeUpdate();
      // The flags change only after executeUpdate returns. On an exception the record keeps its
      // stored and dirty state.
      rdo.setStored(true);
      rdo.setDirty(false);
    }
    catch (Exception e) {
      throw new RDOException("rdowritefailed", new Object[] { info.getName() }, e);
    }
    finally {
      DBUtil.closePreparedStatement(ps);
    }
  }

  /**
   * Removes the record from its table, and with it the records of its dependents that hang under it
   * (_PARENTID).
   */
  public synchronized void delete(RDO rdo) throws MobileApplicationException {
    RDOInfo info = rdo.getInfo();
    String[] dependents = info.getDependentNames();

    for (int i = 0; i < dependents.length; i++) {
      RDOInfo dependent = infoManager.getInfo(dependents[i]);

      // Skips a kind that lists itself, kinds with no _PARENTID column, and names with no
      // registered definition.
      if (dependent != null && dependent != info && dependent.getAttributeInfo("_PARENTID") != null) {
        Vector params = new Vector();
        params.addElement(new Long(rdo.getId()));
        // Each child is deleted the same way, so deeper dependents go first, one recursion per
        // level.
        Vector children = query(dependent, "\"_PARENTID\" = ?", params);

        for (int j = 0; j < children.size(); j++) {
          delete((RDO) children.elementAt(j));
        }
      }
    }

    PreparedStatement ps = null;

    try {
      // This runs after the dependents are gone. If it fails, this method does not restore them.
      ps = getConnection().prepareStatement("DELETE FROM " + quote(info.getName()) + byId(info));
      setId(ps, 1, rdo);
      ps.executeUpdate();
      // Dirty is left as it was.
      rdo.setStored(false);
    }
    catch (Exception e) {
      throw new RDOException("rdowritefailed", new Object[] { info.getName() }, e);
    }
    finally {
      DBUtil.closePreparedStatement(ps);
    }
  }

  /**
   * The where clause of a stored record: its _ID, and for a dependent its _PARENTID, as a row of
   * several owners is stored once under each.
   */
  private static String byId(RDOInfo info) {
    // IS NOT DISTINCT FROM also matches a null _PARENTID, which = would not. Example: _ID 7 under
    // owners 3 and 4 is two rows, and _PARENTID picks one.
    return " WHERE \"_ID\" = ?" + (info.getAttributeInfo("_PARENTID") == null ? "" : " AND \"_PARENTID\" IS NOT DISTINCT FROM ?");
  }

  private static void setId(PreparedStatement ps, int index, RDO rdo) throws Exception {
    ps.setLong(index, rdo.getId());

    if (rdo.getInfo().getAttributeInfo("_PARENTID") != null) {
      // Bound right after _ID, in the order byId names them.
      ps.setObject(index + 1, rdo.getValue("_PARENTID"));
    }
  }

  /**
   * The next number of the device's counter for the attribute of the record kind. The numbers run
   * -1, -2, ...: below every id and number the server gives, and never given twice.
   */
  public synchronized long getUniqueNumber(String name, String attribute) throws MobileApplicationException {
    // One sequence per kind and attribute, for example "UN_TASK_NUM"; quoting keeps its case.
    String sequence = quote("UN_" + name + "_" + attribute);
    Statement s = null;
    ResultSet rs = null;

    try {
      s = getConnection().createStatement();
      // Only the first call creates the sequence. It lives in the database, so the numbers go on
      // across restarts.
      s.executeUpdate("CREATE SEQUENCE IF NOT EXISTS " + sequence + " START WITH -1 INCREMENT BY -1");
      // Example: the first call gives -1 and the third gives -3.
      rs = s.executeQuery("VALUES NEXT VALUE FOR " + sequence);
      rs.next();
      return rs.getLong(1);
    }
    catch (Exception e) {
      throw new RDOException("rdouniquenumberfailed", new Object[] { name }, e);
    }
    finally {
      DBUtil.closeResultSet(rs);
      DBUtil.closeStatement(s);
    }
  }

  /**
   * Definition order. It is a new Vector each time, so callers may remove from it.
   */
  private static Vector persistentNames(RDOInfo info) {
    String[] names = info.getAttributeNames();
    Vector columns = new Vector();

    for (int i = 0; i < names.length; i++) {
      if (info.getAttributeInfo(names[i]).isPersistent()) {
        columns.addElement(names[i]);
      }
    }

    return columns;
  }

  /**
   * The JDBC form of a value: dates by the column's type (9 date, 10 time, otherwise timestamp).
   */
  private static Object toSQL(int type, Object value) {
    // Values that are not dates, null included, pass through unchanged.
    if (!(value instanceof Date)) {
      return value;
    }

    long time = ((Date) value).getTime();

    if (type == 9) {
      return new java.sql.Date(time);
    }

    if (type == 10) {
      return new java.sql.Time(time);
    }

    // Used for timestamp columns (11) and for parameters with no type (0).
    return new Timestamp(time);
  }

  private static Object fromSQL(Object value) throws Exception {
    if (value instanceof Integer || value instanceof Short || value instanceof Long) {
      // Every whole number comes back as a Long, the type RDO uses.
      return new Long(((Number) value).longValue());
    }

    if (value instanceof Double || value instanceof Float) {
      // Goes through the double's decimal text. Example: a float 0.1f becomes 0.10000000149011612.
      return BigDecimal.valueOf(((Number) value).doubleValue());
    }

    if (value instanceof Date) {
      // java.sql.Date, Time and Timestamp all become a plain Date. A Timestamp loses any precision
      // below a millisecond.
      return new Date(((Date) value).getTime());
    }

    if (value instanceof Blob) {
      Blob blob = (Blob) value;
      // The cast limits a blob to Integer.MAX_VALUE bytes; getBytes counts positions from 1.
      return blob.getBytes(1, (int) blob.length());
    }

    // Text, BigDecimal and other values are kept as read.
    return value;
  }
}
