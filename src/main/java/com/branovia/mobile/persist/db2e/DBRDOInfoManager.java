/*
 * Stores persisted object definitions in a database. Each RDOInfo is serialized into a BLOB row of
 * RDOINFO keyed by name, and registering one also creates a data table named after it in double
 * quotes, with column types from getSQLDataType and a set of implicit indexes. createIndex and
 * dropIndex handle explicit indexes and record each index's columns as rows of RDOINDEXINFO. Two
 * Hashtables sit in front of these tables: getInfo and registerInfo fill rdoInfoMap, while
 * indexExists, loadIndexInfo and createIndex fill rdoIndexInfoMap. Most lookups report failure as
 * null or false, while table changes throw RDOException.
 */
package com.branovia.mobile.persist.db2e;

import com.branovia.mobile.MobileApplicationException;
import com.branovia.mobile.persist.RDOAttributeInfo;
import com.branovia.mobile.persist.RDOException;
import com.branovia.mobile.persist.RDOInfo;
import com.branovia.mobile.persist.RDOInfoManager;
import com.branovia.mobile.persist.RDOInfoSerializer;
import com.branovia.mobile.util.IOUtil;
import com.branovia.mobile.util.MobileLogger;
import com.branovia.mobile.util.MobileLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one DBManager and asks it for a connection at each database call; release passes the
 * disconnect on to it.
 */
public class DBRDOInfoManager implements RDOInfoManager {
  /**
   * Every SQL text and bound value goes through this logger, and only when info level is enabled,
   * checked once per call.
   */
  private static MobileLogger DBLOGGER =
    MobileLoggerFactory.getLogger("maximo.mobile.persistence");

  /**
   * Definition cache by name. getInfo adds an entry after a successful read, and registerInfo adds
   * one only after a complete registration, so a failed registration leaves no entry.
   */
  Hashtable rdoInfoMap = new Hashtable();
  /**
   * Index cache by index name holding IndexInfo. indexExists or createIndex may add entries before
   * loadIndexInfo has ever run.
   */
  Hashtable rdoIndexInfoMap = new Hashtable();

  private DBManager dbManager = null;
  /**
   * loadIndexInfo sets this even when its query fails, so a failed load is not retried until
   * removeInfo resets it.
   */
  boolean loadedIndexInfo = false;

  public DBRDOInfoManager(DBManager dbManager) {
    this.dbManager = dbManager;
  }

  private Connection getConnection() throws MobileApplicationException {
    return getDBManager().getConnection();
  }

  public DBManager getDBManager() {
    return dbManager;
  }

  /**
   * Checks the cache first, then RDOINFO. A missing row or any exception, including RDOINFO not
   * existing yet, yields null and caches nothing, so the next call queries again.
   */
  public RDOInfo getInfo(String name) {
    Object cached = rdoInfoMap.get(name);

    if (cached != null) {
      return (RDOInfo) cached;
    }

    boolean logInfo = DBLOGGER.isInfoEnabled();
    String sql = "SELECT INFODATA FROM RDOINFO WHERE NAME = ?";
    PreparedStatement ps = null;
    ResultSet rs = null;
    ByteArrayInputStream byteStream = null;
    DataInputStream dataInputStream = null;

    try {
      Connection connection = getConnection();

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      ps = connection.prepareStatement(sql);

      if (logInfo) {
        DBLOGGER.info("bind value for NAME = " + name);
      }

      ps.setString(1, name);
      rs = ps.executeQuery();

      // Only the first row is read; NAME is the primary key of RDOINFO.
      if (rs.next()) {
        Blob blob = rs.getBlob("INFODATA");
        byte[] buffer = null;

        if (blob != null) {
          InputStream input = blob.getBinaryStream();
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          byte[] bytes = new byte[1024];
          int length = 0;

          // A read error stops the copy and the definition is not read from a partial buffer.
          try {
            // Copies the blob in 1024-byte chunks until read returns -1 at end of stream; a
            // 2500-byte blob is copied as 1024, 1024 and 452.
            while ((length = input.read(bytes)) > 0) {
              baos.write(bytes, 0, length);
            }
          }
          catch (Exception e) {
            e.printStackTrace();
            return null;
          }

          buffer = baos.toByteArray();
          byteStream = new ByteArrayInputStream(buffer);
          dataInputStream = new DataInputStream(byteStream);
        }
        else {
          // A NULL INFODATA reaches the serializer as an empty stream. If the serializer throws on
          // it, the outer catch turns that into null.
          byteStream = new ByteArrayInputStream(new byte[0]);
          dataInputStream = new DataInputStream(byteStream);
        }

        RDOInfo rdoInfo = (RDOInfo) new RDOInfoSerializer().readInstance(dataInputStream);

        rdoInfoMap.put(name, rdoInfo);
        return rdoInfo;
      }
    }
    catch (Exception e) {
      return null;
    }
    finally {
      DBUtil.closeResultSet(rs);
      DBUtil.closePreparedStatement(ps);
      IOUtil.closeInputStream(byteStream);
      IOUtil.closeInputStream(dataInputStream);
    }

    return null;
  }

  /**
   * A name that getInfo already finds, in the cache or in RDOINFO, is left as it is. The check is
   * by name only, so a second call with a changed definition writes nothing.
   */
  public void registerInfo(String name, RDOInfo info)throws RDOException {
    if(getInfo(name) != null) {
      return;
    }

    boolean logInfo = DBLOGGER.isInfoEnabled();
    PreparedStatement ps = null;
    ResultSet rs = null;
    Statement s = null;
    Statement createIndexStatement = null;
    ResultSet resultSetPrimaryKey = null;
    PreparedStatement selectStatement = null;
    ByteArrayOutputStream byteArrayOutputStream = null;
    DataOutputStream dos = null;
    boolean rowInserted = false;
    boolean tableCreated = false;

    try {
      Connection connection = getConnection();
      //Table name
      String tableName = "RDOINFO";
      // Both metadata tables are created here on first use, found by a JDBC metadata lookup of
      // their names.
      rs = connection.getMetaData().getTables(null, null, tableName, null);

      if(!rs.next()) {
        String sql = "CREATE TABLE " + tableName + " (";
        sql += "NAME VARCHAR(200) PRIMARY KEY, ";
        sql += "INFODATA BLOB(2G) ) ";

        if(logInfo) {
          DBLOGGER.info(sql);
        }

        s = connection.createStatement();
        s.executeUpdate(sql);
        s.close();
      }

      tableName = "RDOINDEXINFO";

      // The first metadata result set is closed before rs is reused for the second lookup.
      DBUtil.closeResultSet(rs);
      rs = connection.getMetaData().getTables(null, null, tableName, null);

      if(!rs.next()) {
        // RDOINDEXINFO holds one row per index column, so its key is index name, owning name and
        // column together.
        String sql = "CREATE TABLE " + tableName + " (";
        sql += "NAME VARCHAR(100) NOT NULL, ";
        sql += "RDONAME VARCHAR(100) NOT NULL, ";
        sql += "COLNAME VARCHAR(100) NOT NULL, ";
        sql += "COLORDER VARCHAR(100), PRIMARY KEY (NAME, RDONAME, COLNAME) )";

        if(logInfo) {
          DBLOGGER.info(sql);
        }

        s = connection.createStatement();
        s.executeUpdate(sql);
        s.close();
      }

      //get byte array
      byteArrayOutputStream = new ByteArrayOutputStream();
      // The definition is written with the same RDOInfoSerializer that getInfo and getAllInfo use
      // to read it back.
      dos = new DataOutputStream(byteArrayOutputStream);
      new RDOInfoSerializer().writeInstance(dos, info);
      dos.flush();

      byte[] bytes = byteArrayOutputStream.toByteArray();

      String sql = "INSERT INTO RDOINFO (NAME, INFODATA) VALUES (?, ?)";

      if(logInfo) {
        DBLOGGER.info(sql);
      }

      ps = connection.prepareStatement(sql);

      if(logInfo) {
        DBLOGGER.info("bind value for NAME = " + name);
      }

      ps.setString(1, name);

      if(logInfo) {
        DBLOGGER.info("bind value for INFODATA = " + bytes);
      }

      ps.setBytes(2, bytes);
      // The definition row is written before its data table is created. If the table or an index
      // fails afterwards, the row and the table are taken out again below.
      ps.executeUpdate();
      rowInserted = true;
      boolean existID = false;
      boolean hasDone = false;
      boolean isError = false;
      boolean hasParentId = false;

      //create the table itself
      tableName = formatTableName(name);
      // The data table takes the definition name in double quotes, so its case is kept as given,
      // and every later statement on it in this method quotes it the same way.
      sql = "CREATE TABLE " + tableName + " (";
      String colName = null;
      int colPos = 0;
      int totalAttr = info.getAttributeCount();
      String names[] = info.getAttributeNames();

      // Only persistent attributes become columns, in getAttributeNames order, and colPos puts the
      // comma before each column after the first. Example: persistent _ID (type 4, key) and DESC
      // (type 1, length 50) give CREATE TABLE "WO" ("_ID" INTEGER NOT NULL , "DESC" VARCHAR(150)
      // ).
      for (int i = 0; i < totalAttr; i++) {
        RDOAttributeInfo attrInfo = info.getAttributeInfo(names[i]);

        if (attrInfo.isPersistent()) {

          if (colPos >= 1) {
            sql += ", ";
          }

          colName = attrInfo.getName();
          sql += formatColumnName(colName);

          // These four flags are matched case-sensitively and decide which implicit indexes
          // follow.
          if (colName.equals("_ID")) {
            existID = true;
          }

          if (colName.equals("_PARENTID")) {
            hasParentId = true;
          }

          if (colName.equals("_DONE")) {
            hasDone = true;
          }

          if (colName.equals("_ERR")) {
            isError = true;
          }

          String dataType = getSQLDataType(attrInfo.getDataType(), attrInfo.getLength(), attrInfo.getScale());
          boolean isKey = attrInfo.isKey();
          sql += " " + dataType;

          // Key columns only get NOT NULL. No primary key or unique constraint is declared, and
          // the key index below is a plain CREATE INDEX.
          if (isKey) {
            sql += " NOT NULL ";
          }

          colPos++;
        }
      }

      sql += " ) ";

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      s = connection.createStatement();
      // s stays open after this statement because the undo in the catch block reuses it to drop
      // the table.
      s.execute(sql);
      tableCreated = true;
      String implicitIndexName = "";
      String indexSQL = "";

      // Hierarchical definitions get an index on _OWNERID named after the definition plus NDX. If
      // the table has no "_OWNERID" column, the CREATE INDEX fails and the whole registration is
      // undone.
      if (info.isHierarchical()) {
        implicitIndexName = name + "NDX";

        // An implicit index is skipped when RDOINDEXINFO already has a row of that name.
        // registerInfo writes no such rows itself; only createIndex does.
        if (!indexInfoExists(implicitIndexName)) {
          // Create a index
          indexSQL = "CREATE INDEX ";
          indexSQL += formatTableName(implicitIndexName) + " ON " + formatTableName(name) + " ( ";
          indexSQL += formatColumnName("_OWNERID") + " )";

          if (logInfo) {
            DBLOGGER.info(indexSQL);
          }

          createIndexStatement = connection.createStatement();
          createIndexStatement.executeUpdate(indexSQL);
          createIndexStatement.close();

          if (logInfo) {
            DBLOGGER.info("RDONAME = " + name);
            DBLOGGER.info("RDOINDEXNAME = " + implicitIndexName);
          }
        }
      }

      // Example for name WO: with _PARENTID present, "WONDXID" covers ("_ID", "_PARENTID");
      // otherwise it covers ("_ID") alone.
      if (existID) {
        implicitIndexName = name + "NDXID";

        if (!indexInfoExists(implicitIndexName)) {
          // Create an index
          if (hasParentId) {
            indexSQL = "CREATE INDEX ";
            indexSQL += formatTableName(implicitIndexName) + " ON " + formatTableName(name) + " ( ";
            indexSQL += formatColumnName("_ID") + ", " + formatColumnName("_PARENTID") + " )";
          }
          else {
            indexSQL = "CREATE INDEX ";
            indexSQL += formatTableName(implicitIndexName) + " ON " + formatTableName(name) + " ( ";
            indexSQL += formatColumnName("_ID") + " )";
          }

          if (logInfo) {
            DBLOGGER.info(indexSQL);
          }

          createIndexStatement = connection.createStatement();
          createIndexStatement.executeUpdate(indexSQL);
          createIndexStatement.close();

          if (logInfo) {
            DBLOGGER.info("RDONAME = " + name);
            DBLOGGER.info("RDOINDEXNAME = " + implicitIndexName);
          }
        }
      }

      // Example: WO with both columns gets "_IDXT01WO" on ("_ERR", "_DONE"), plus "_IDXT02WO" on
      // "_ERR" and "_IDXT03WO" on "_DONE". With only one of the columns, only its single-column
      // index is made. None of these three checks RDOINDEXINFO first.
      if (isError || hasDone) {
        createIndexStatement = connection.createStatement();
        indexSQL = "";

        if (isError && hasDone) {
          indexSQL = "CREATE INDEX ";
          indexSQL += formatTableName("_IDXT01" + name) + " ON " + formatTableName(name) + " ( ";
          indexSQL += formatColumnName("_ERR") + ", ";
          indexSQL += formatColumnName("_DONE") + " )";

          if (logInfo) {
            DBLOGGER.info(indexSQL);
          }

          createIndexStatement.executeUpdate(indexSQL);
        }

        if (isError) {
          indexSQL = "CREATE INDEX ";
          indexSQL += formatTableName("_IDXT02" + name) + " ON " + formatTableName(name) + " ( ";
          indexSQL += formatColumnName("_ERR") + " )";

          if (logInfo) {
            DBLOGGER.info(indexSQL);
          }

          createIndexStatement.executeUpdate(indexSQL);
        }

        if (hasDone) {
          indexSQL = "CREATE INDEX ";
          indexSQL += formatTableName("_IDXT03" + name) + " ON " + formatTableName(name) + " ( ";
          indexSQL += formatColumnName("_DONE") + " )";

          if (logInfo) {
            DBLOGGER.info(indexSQL);
          }

          createIndexStatement.executeUpdate(indexSQL);
        }

        createIndexStatement.close();
      }

      //create implicit key index
      String indexName = null;
      RDOAttributeInfo keyInfo = null;
      String keyCols = "";
      boolean keyFound = false;
      boolean keyLoopFound = false;
      // The key index takes at most eight key columns; any further keys are left out of it.
      int maxKeysRequired = 8;
      int keyNamesAdded = 0;

      // Collects key columns other than _ID, compared ignoring case here unlike the flags above,
      // in attribute order. Example: keys _ID, SITEID and WONUM give "WONDXK" on
      // ("SITEID","WONUM").
      for (int i = 0; i < totalAttr; i++) {
        keyInfo = info.getAttributeInfo(names[i]);

        if (keyInfo.isPersistent()) {
          colName = keyInfo.getName();

          if (keyInfo.isKey() && !colName.equalsIgnoreCase("_ID")) {

            if (keyLoopFound) {
              keyCols += ",";
            }

            keyLoopFound = true;
            keyCols += formatColumnName(colName);
            keyFound = true;
            keyNamesAdded++;

            if (keyNamesAdded == maxKeysRequired) {
              break;
            }
          }
        }
      }

      if (keyFound) {
        indexName = name + "NDXK";

        if (!indexInfoExists(indexName)) {
          indexSQL = "CREATE INDEX ";
          indexSQL += formatTableName(indexName) + " ON " + formatTableName(name) + " ( ";
          indexSQL += keyCols + " )";

          if (logInfo) {
            DBLOGGER.info(indexSQL);
          }

          createIndexStatement = connection.createStatement();
          createIndexStatement.executeUpdate(indexSQL);
          createIndexStatement.close();

          if (logInfo) {
            DBLOGGER.info("RDONAME = " + name);
            DBLOGGER.info("RDOINDEXNAME = " + indexName);
          }
        }
      }

      // The definition is cached only once the table and all its indexes exist.
      rdoInfoMap.put(name, info);
    }
    catch (Exception e) {
      // What this call wrote is taken back, so that a later registration starts again.
      try {
        // A failure before the INSERT leaves no row or data table to remove, though any metadata
        // table created above is kept. ps is closed first because it still holds the INSERT.
        if (rowInserted) {
          DBUtil.closePreparedStatement(ps);
          ps = getConnection().prepareStatement("DELETE FROM RDOINFO WHERE NAME = ?");
          ps.setString(1, name);
          ps.executeUpdate();
        }

        if (tableCreated) {
          // tableCreated is set only after s ran the CREATE TABLE, so s is not null here; dropping
          // the table also removes the indexes built on it.
          s.execute("DROP TABLE " + formatTableName(name));
        }
      }
      catch (Exception undo) {
        // the failure of the registration is the one reported
      }

      throw new RDOException("rdodefcreatefailed", new Object[] { name }, e);
    }
    finally {
      DBUtil.closeResultSet(rs);
      DBUtil.closePreparedStatement(ps);
      DBUtil.closeStatement(s);
      DBUtil.closeResultSet(resultSetPrimaryKey);
      DBUtil.closePreparedStatement(selectStatement);
      DBUtil.closeStatement(createIndexStatement);
      IOUtil.closeOutputStream(byteArrayOutputStream);
      IOUtil.closeOutputStream(dos);
    }
  }

  private String formatColumnName(String colName) {
    // Double quotes make the identifier case-sensitive and let it be a reserved word.
    return "\"" + colName + "\"";
  }

  private String formatTableName(String tableName) {
    return "\"" + tableName + "\"";
  }

  /**
   * Maps an attribute type code to a column type. A code not listed keeps the bare VARCHAR default
   * with no length.
   */
  private String getSQLDataType(int typeCode, int colLength, int colScale) {
    String dataType = "VARCHAR";

    switch (typeCode) {
      case 4:
        dataType = "INTEGER";
        break;
      // Code 1 has no break and falls into 2 and 3, so all three get VARCHAR sized at three times
      // the length and capped at 16398. Length 100 gives VARCHAR(300), while length 6000 gives
      // 18000 and so VARCHAR(16398).
      case 1:
        dataType = "VARCHAR";
      case 2:
      case 3:
        if((colLength * 3) > 16398) {
          dataType += "(" + 16398 + ")";
        }
        else {
          dataType += "(" + colLength * 3 + ")";
        }
        break;
      case 6:
      case 7:
        // Precision is capped at 31 and the scale is used as given; length 40 with scale 2 gives
        // DECIMAL(31,2).
        if (colLength >= 31) {
          colLength = 31;
        }

        dataType = "DECIMAL(" + colLength + "," + colScale + ")";
        break;
      case 8:
        dataType = "INTEGER";
        break;
      case 9:
        dataType = "DATE";
        break;
      case 10:
        dataType = "TIME";
        break;
      case 11:
        dataType = "TIMESTAMP";
        break;
      case 12:
        dataType = "BLOB(2G)";
        break;
      case 5:
        // Same mapping as codes 6 and 7.
        if (colLength >= 31) {
          colLength = 31;
        }

        dataType = "DECIMAL(" + colLength + "," + colScale + ")";
        break;
    }

    return dataType;
  }

  /**
   * Reads every row straight from RDOINFO, neither using nor filling rdoInfoMap. Results are keyed
   * by name in a Hashtable, so they come back in Hashtable order, not row order.
   */
  public Enumeration getAllInfo() {
    String sql = "SELECT NAME, INFODATA FROM RDOINFO";
    //use name as key to make sure info isn't duplicated
    Hashtable infos = new Hashtable();
    PreparedStatement ps = null;
    ResultSet rs = null;
    ByteArrayInputStream byteStream = null;
    DataInputStream dataInputStream = null;

    try {
      ps = getConnection().prepareStatement(sql);
      rs = ps.executeQuery();

      while (rs.next()) {
        String name = rs.getString("NAME");
        // A NULL INFODATA makes the ByteArrayInputStream constructor throw. Any single failing row
        // returns null for the whole call, as does a missing RDOINFO table.
        byte[] content = rs.getBytes("INFODATA");
        byteStream = new ByteArrayInputStream(content);
        dataInputStream = new DataInputStream(byteStream);

        RDOInfo info = (RDOInfo) new RDOInfoSerializer().readInstance(dataInputStream);

        infos.put(name, info);
      }

      return infos.elements();
    }
    catch (Exception e) {
      return null;
    }
    finally {
      DBUtil.closeResultSet(rs);
      DBUtil.closePreparedStatement(ps);
      IOUtil.closeInputStream(byteStream);
      IOUtil.closeInputStream(dataInputStream);
    }
  }

  /**
   * Names come back in the order the database returns the rows; any failure, including a missing
   * RDOINFO, gives null.
   */
  public Enumeration getAllNames() {
    String sql = "SELECT NAME, INFODATA FROM RDOINFO";
    Vector names = new Vector();
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = getConnection().prepareStatement(sql);
      rs = ps.executeQuery();

      while (rs.next()) {
        String name = rs.getString("NAME");
        names.addElement(name);
      }

      return names.elements();
    }
    catch (Exception e) {
      return null;
    }
    finally {
      DBUtil.closeResultSet(rs);
      DBUtil.closePreparedStatement(ps);
    }
  }

  /**
   * Unlike getInfo, this asks the database every time and ignores the cache. The metadata check
   * answers false without running the query when RDOINFO does not exist.
   */
  public boolean infoExists(String name) {
    String sql = "SELECT * FROM RDOINFO WHERE NAME = ?";
    boolean logInfo = DBLOGGER.isInfoEnabled();
    PreparedStatement ps = null;
    ResultSet rs = null;
    ResultSet resultSetTables = null;

    try {
      Connection connection = getConnection();
      String tableName = "RDOINFO";
      resultSetTables = connection.getMetaData().getTables(null, null, tableName, null);

      if (!resultSetTables.next()) {
        return false;
      }

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      ps = connection.prepareStatement(sql);

      if (logInfo) {
        DBLOGGER.info("bind value for NAME = " + name);
      }

      ps.setString(1, name);
      rs = ps.executeQuery();

      if (rs.next()) {

        if (logInfo) {
          DBLOGGER.info("INFO EXISTS for " + name);
        }

        return true;
      }
    }
    catch (Exception e) {
      // reported below as not existing
    }
    finally {
      DBUtil.closeResultSet(resultSetTables);
      DBUtil.closeResultSet(rs);
      DBUtil.closePreparedStatement(ps);
    }

    if (logInfo) {
      DBLOGGER.info("INFO DOES NOT EXIST for " + name);
    }

    return false;
  }

  /**
   * Does nothing for a name getInfo cannot find. Otherwise it drops the data table before deleting
   * the RDOINFO row, so if the DROP fails the definition stays registered and cached.
   */
  public void removeInfo(String name) throws RDOException {
    String sql = "";
    boolean logInfo = DBLOGGER.isInfoEnabled();
    PreparedStatement ps = null;
    PreparedStatement dropStatement = null;

    RDOInfo rdoInfo = getInfo(name);

    if (rdoInfo == null) {
      return;
    }

    try {
      Connection connection = getConnection();
      sql = "DROP TABLE " + formatTableName(name);

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      dropStatement = connection.prepareStatement(sql);

      int result = dropStatement.executeUpdate();

      if (logInfo) {
        DBLOGGER.info("Result: " + result);
      }

      sql = "DELETE FROM RDOINFO WHERE NAME = ?";

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      ps = connection.prepareStatement(sql);

      if (logInfo) {
        DBLOGGER.info("bind value for NAME = " + name);
      }

      ps.setString(1, name);
      result = ps.executeUpdate();

      if (logInfo) {
        DBLOGGER.info("Result: " + result);
      }

      rdoInfoMap.remove(name);

      // The dropped table took its indexes along, so their rows go too and the index cache is
      // read again.
      DBUtil.closePreparedStatement(ps);
      ps = connection.prepareStatement("DELETE FROM RDOINDEXINFO WHERE RDONAME = ?");
      ps.setString(1, name);
      ps.executeUpdate();
      // The whole map is cleared, not just this definition's entries, because loadIndexInfo only
      // adds entries; removed indexes would otherwise linger.
      rdoIndexInfoMap.clear();
      loadedIndexInfo = false;

      // Dependents are removed only after this row and cache entry are gone, which ends cycles. If
      // A and B name each other, removing B calls removeInfo(A), whose getInfo now returns null. A
      // failing dependent is wrapped again under this name.
      String[] dependents = rdoInfo.getDependentNames();

      for (int i = 0; i < dependents.length; i++) {
        removeInfo(dependents[i]);
      }
    }
    catch (Exception e) {
      throw new RDOException("rdoremoveinfofailed", new Object[] { name }, e);
    }
    finally {
      DBUtil.closePreparedStatement(dropStatement);
      DBUtil.closePreparedStatement(ps);
    }
  }

  /**
   * Removes each definition through removeInfo, then drops RDOINFO itself. RDOINDEXINFO is kept
   * and loses rows only through removeInfo.
   */
  public void removeAll() throws RDOException {
    String sql = "";
    boolean logInfo = DBLOGGER.isInfoEnabled();
    PreparedStatement dropStatement = null;
    Statement s = null;
    ResultSet rs = null;

    try {
      Connection connection = getConnection();

      sql = "SELECT NAME FROM RDOINFO";

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      s = connection.createStatement();
      rs = s.executeQuery(sql);

      while (rs.next()) {
        String name = rs.getString("NAME");
        // A name already removed as a dependent of an earlier one gets null from getInfo and is
        // skipped.
        removeInfo(name);
      }

      sql = "DROP TABLE RDOINFO";

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      dropStatement = connection.prepareStatement(sql);
      dropStatement.executeUpdate();

      // The cache is cleared last. Any failure, including RDOINFO not existing, comes out as
      // rdoremoveallinfofailed.
      rdoInfoMap.clear();
    }
    catch (Exception e) {
      throw new RDOException("rdoremoveallinfofailed", e);
    }
    finally {
      DBUtil.closeResultSet(rs);
      DBUtil.closeStatement(s);
      DBUtil.closePreparedStatement(dropStatement);
    }
  }

  /**
   * A disconnect failure is printed and not rethrown, so no RDOException comes from here.
   */
  public void release() throws RDOException {
    try {
      dbManager.disconnect();
    }
    catch (MobileApplicationException e) {
      e.printStackTrace();
    }
  }

  /**
   * Checks RDOINDEXINFO by index name in the database only, with no cache. registerInfo uses it
   * before each implicit index. A missing table or any error answers false.
   */
  public boolean indexInfoExists(String name) {
    String sql = "SELECT * FROM RDOINDEXINFO WHERE NAME = ?";
    boolean logInfo = DBLOGGER.isInfoEnabled();
    PreparedStatement ps = null;
    ResultSet rs = null;
    ResultSet resultSetTables = null;

    try {
      Connection connection = getConnection();
      String tableName = "RDOINDEXINFO";
      resultSetTables = connection.getMetaData().getTables(null, null, tableName, null);

      if (!resultSetTables.next()) {
        return false;
      }

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      ps = connection.prepareStatement(sql);

      if (logInfo) {
        DBLOGGER.info("bind value for RDOINDEXNAME = " + name);
      }

      ps.setString(1, name);
      rs = ps.executeQuery();

      if (rs.next()) {
        if (logInfo) {
          DBLOGGER.info("INFO EXISTS for " + name);
        }

        return true;
      }
    }
    catch (Exception e) {
      // reported below as not existing
    }
    finally {
      DBUtil.closeResultSet(resultSetTables);
      DBUtil.closeResultSet(rs);
      DBUtil.closePreparedStatement(ps);
    }

    if (logInfo) {
      DBLOGGER.info("INFO DOES NOT EXIST for " + name);
    }

    return false;
  }

  /**
   * Checks the cache first; otherwise builds an IndexInfo from the RDOINDEXINFO rows of that name
   * and caches it. There is no table check as in indexInfoExists, so a missing RDOINDEXINFO ends
   * in the catch and returns false.
   */
  public boolean indexExists(String name) {
    Object cachedValue = rdoIndexInfoMap.get(name);

    if (cachedValue != null) {
      return true;
    }

    boolean logInfo = DBLOGGER.isInfoEnabled();
    String sql = "SELECT RDONAME, COLNAME, COLORDER FROM RDOINDEXINFO WHERE NAME = ?";
    PreparedStatement ps = null;
    ResultSet rs = null;
    InputStream inputStream = null;
    InputStream dataInputStream = null;

    try {
      Connection connection = getConnection();

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      ps = connection.prepareStatement(sql);

      if (logInfo) {
        DBLOGGER.info("bind value for NAME = " + name);
      }

      ps.setString(1, name);
      rs = ps.executeQuery();
      String rdoName = "";
      IndexInfo indexInfo = new IndexInfo();
      indexInfo.setIndexName(name);
      Vector indexKeyInfo = new Vector();

      // Column names keep the row order; the owning name comes from the last row.
      while (rs.next()) {
        rdoName = rs.getString("RDONAME");

        String columnName = rs.getString("COLNAME");
        indexInfo.setRdoName(rdoName);
        indexKeyInfo.add(columnName);
      }

      // No rows means no index, and nothing is cached, so the next call queries again.
      if (indexKeyInfo.size() == 0) {
        return false;
      }

      indexInfo.setColNames(indexKeyInfo);
      rdoIndexInfoMap.put(name, indexInfo);
      return true;
    }
    catch (Exception e) {
      return false;
    }
    finally {
      DBUtil.closeResultSet(rs);
      DBUtil.closePreparedStatement(ps);
      IOUtil.closeInputStream(inputStream);
      IOUtil.closeInputStream(dataInputStream);
    }
  }

  /**
   * Reads names from the cache after the one-time load, so indexes that createIndex added since
   * then are included.
   */
  public Vector getIndexNames() {
    loadIndexInfo();

    Vector indexNameVector = new Vector();
    Enumeration keys = rdoIndexInfoMap.keys();

    while (keys.hasMoreElements()) {
      indexNameVector.add((String) keys.nextElement());
    }

    return indexNameVector;
  }

  /**
   * The query sorts by NAME so each index's rows are adjacent, and a change of name closes the
   * previous group.
   */
  public void loadIndexInfo() {
    if (loadedIndexInfo) {
      return;
    }

    boolean logInfo = DBLOGGER.isInfoEnabled();
    String sql = "SELECT NAME, RDONAME, COLNAME, COLORDER FROM RDOINDEXINFO ORDER BY NAME";
    PreparedStatement ps = null;
    ResultSet rs = null;
    InputStream inputStream = null;
    InputStream dataInputStream = null;

    try {
      Connection connection = getConnection();

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      ps = connection.prepareStatement(sql);
      rs = ps.executeQuery();
      Vector indexKeyInfo = new Vector();
      String prevIndexName = null;
      IndexInfo indexInfo = new IndexInfo();
      String name = null;

      while (rs.next()) {
        name = rs.getString("NAME");

        // Example: rows (A,WO,C1), (A,WO,C2), (B,WO,C3) store A with [C1, C2] when B is reached,
        // and B with [C3] after the loop. Names are compared ignoring case.
        if (prevIndexName != null && !name.equalsIgnoreCase(prevIndexName)) {
          indexInfo.setColNames(indexKeyInfo);
          rdoIndexInfoMap.put(prevIndexName, indexInfo);
          indexKeyInfo = new Vector();
          indexInfo = new IndexInfo();
        }

        indexInfo.setIndexName(name);

        String columnName = rs.getString("COLNAME");
        indexKeyInfo.add(columnName);

        String owner = rs.getString("RDONAME");
        indexInfo.setRdoName(owner);

        prevIndexName = name;
      }

      // The last group is closed only here, after the loop; an empty table stores nothing.
      if (indexKeyInfo.size() > 0) {
        indexInfo.setColNames(indexKeyInfo);
        rdoIndexInfoMap.put(prevIndexName, indexInfo);
      }
    }
    catch (Exception e) {
    }
    finally {
      DBUtil.closeResultSet(rs);
      DBUtil.closePreparedStatement(ps);
      IOUtil.closeInputStream(inputStream);
      IOUtil.closeInputStream(dataInputStream);
    }

    loadedIndexInfo = true;
  }

  /**
   * Throws rdodefdropindexfailed if RDOINDEXINFO has no such index, because indexInfo is then null.
   * The metadata row and cache entry are removed before the DROP INDEX runs.
   */
  public void dropIndex(String indexName) throws RDOException {
    // The full load fills the cache that the lookup below reads, so an index recorded only in
    // RDOINDEXINFO is still found.
    loadIndexInfo();

    boolean logInfo = DBLOGGER.isInfoEnabled();
    Statement dropIndexStatement = null;
    PreparedStatement deleteStatement = null;

    try {
      IndexInfo indexInfo = (IndexInfo) rdoIndexInfoMap.get(indexName);
      String rdoName = indexInfo.getRdoName();
      Connection connection = getConnection();
      String sql = "DELETE FROM RDOINDEXINFO WHERE ";
      sql += "NAME = ?";

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      deleteStatement = connection.prepareStatement(sql);
      deleteStatement.setString(1, indexName);
      deleteStatement.executeUpdate();
      rdoIndexInfoMap.remove(indexName);

      sql = "DROP INDEX ";
      // The index name is unquoted and unqualified: H2 would read a qualifier as a schema.
      sql += indexName;

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      dropIndexStatement = connection.createStatement();
      dropIndexStatement.executeUpdate(sql);
    }
    catch (Exception e) {
      throw new RDOException("rdodefdropindexfailed", new Object[] { indexName }, e);
    }
    finally {
      DBUtil.closeStatement(dropIndexStatement);
      DBUtil.closeStatement(deleteStatement);
    }
  }

  /**
   * Keeps an existing index whose recorded columns match keyNames as a set, and otherwise drops
   * and rebuilds it. A new index is created, then recorded column by column in RDOINDEXINFO and in
   * the cache.
   */
  public void createIndex(String indexName, String rdoName, String[] keyNames) throws RDOException {
    loadIndexInfo();

    boolean recreate = false;

    if (indexExists(indexName)) {
      IndexInfo indexInfo = (IndexInfo) rdoIndexInfoMap.get(indexName);
      Vector v = indexInfo.getColNames();

      // Order is ignored. Recorded [A, B] and requested [B, A] match and the call returns, while
      // [A, C] or three names force a rebuild.
      if (v.size() == keyNames.length) {
        for (int i = 0; i < keyNames.length; i++) {
          if (!v.contains(keyNames[i])) {
            recreate = true;
            break;
          }
        }
      }
      else {
        recreate = true;
      }

      if (!recreate) {
        return;
      }
    }

    boolean logInfo = DBLOGGER.isInfoEnabled();

    if(recreate){
      Statement dropIndexStatement = null;
      PreparedStatement deleteStatement = null;
      try{
        Connection connection = getConnection();

        // The old index is dropped before its metadata is deleted, the reverse of the order in
        // dropIndex.
        String sql = "DROP INDEX ";
        sql += indexName;

        if (logInfo) {
          DBLOGGER.info(sql);
        }

        dropIndexStatement = connection.createStatement();
        dropIndexStatement.executeUpdate(sql);

        sql = "DELETE FROM RDOINDEXINFO WHERE ";
        sql += "NAME = ?";

        if (logInfo) {
          DBLOGGER.info(sql);
        }

        deleteStatement = connection.prepareStatement(sql);
        deleteStatement.setString(1, indexName);
        deleteStatement.executeUpdate();
        rdoIndexInfoMap.remove(indexName);
      }
      catch (Exception e) {
          throw new RDOException("rdodefcreateindexfailed", new Object[] { indexName }, e);
      }
      finally {
        DBUtil.closeStatement(dropIndexStatement);
        DBUtil.closeStatement(deleteStatement);
      }
    }

    Statement createIndexStatement = null;
    PreparedStatement insertStatement = null;

    try {
      Connection connection = getConnection();
      // Index, table and column names are written as given, without the double quotes that
      // registerInfo uses.
      String sql = "CREATE INDEX ";
      sql += indexName;
      sql += " ON ";
      sql += rdoName;
      sql += " (";

      //Construct the sql with all the keys
      for (int i = 0; i < keyNames.length; i++) {
        if (i > 0) {
          sql += ",";
        }

        sql += keyNames[i];
      }

      sql += ")";

      if (logInfo) {
        DBLOGGER.info(sql);
      }

      createIndexStatement = connection.createStatement();
      createIndexStatement.executeUpdate(sql);

      sql = "INSERT INTO RDOINDEXINFO (NAME, RDONAME, COLNAME, COLORDER) VALUES (?, ?, ?, ?) ";
      insertStatement = connection.prepareStatement(sql);

      String colName = "";
      String order = "";

      IndexInfo tempIndexInfo = new IndexInfo();
      tempIndexInfo.setIndexName(indexName);
      tempIndexInfo.setRdoName(rdoName);

      Vector colNameVector = new Vector();

      for (int i = 0; i < keyNames.length; i++) {
        if (logInfo) {
          DBLOGGER.info(sql);
        }

        colName = keyNames[i];
        // Every column is recorded as ASC; the one prepared INSERT is rebound and run once per
        // key.
        order = "ASC";

        insertStatement.setString(1, indexName);
        insertStatement.setString(2, rdoName);
        insertStatement.setString(3, colName);
        insertStatement.setString(4, order);
        insertStatement.executeUpdate();
        colNameVector.add(colName);
      }

      tempIndexInfo.setColNames(colNameVector);
      // Replaces any loaded entry, so later createIndex calls compare against these columns.
      rdoIndexInfoMap.put(indexName, tempIndexInfo);
    }
    catch (Exception e) {
      throw new RDOException("rdodefcreateindexfailed", new Object[] { indexName }, e);
    }
    finally {
      DBUtil.closeStatement(createIndexStatement);
      DBUtil.closePreparedStatement(insertStatement);
    }
  }

  /**
   * Holds one index as read from RDOINDEXINFO or just created: its name, the owning name and the
   * column names in row order.
   */
  class IndexInfo {
    String indexName;
    String rdoName;
    Vector colNames;

    public String getIndexName() {
      return indexName;
    }

    public void setIndexName(String indexName) {
      this.indexName = indexName;
    }

    public Vector getColNames() {
      return colNames;
    }

    public void setColNames(Vector colNames) {
      this.colNames = colNames;
    }

    public String getRdoName() {
      return rdoName;
    }

    public void setRdoName(String rdoName) {
      this.rdoName = rdoName;
    }
  }
}
