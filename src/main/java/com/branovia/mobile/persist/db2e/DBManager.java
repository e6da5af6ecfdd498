package com.branovia.mobile.persist.db2e;

import com.branovia.mobile.MobileApplicationException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * The connection to one local H2 database of the device. Its files lie in the folder named by
 * the system property mobile.db.dir, by default "mobiledb" under the user's home.
 */
public class DBManager {
  private String dbName;
  private Connection connection = null;

  public DBManager(String dbName) {
    this.dbName = dbName;
  }

  /**
   * Opens the database on first use, or again after disconnect.
   */
  public Connection getConnection() throws MobileApplicationException {
    try {
      // A connection that was closed elsewhere is replaced rather than returned.
      if (connection == null || connection.isClosed()) {
        String folder = System.getProperty("mobile.db.dir",
          System.getProperty("user.home") + File.separator + "mobiledb");
        // Example: with mobile.db.dir unset, home /home/u and dbName store, the URL is
        // jdbc:h2:/home/u/mobiledb/store.
        String url = "jdbc:h2:" + new File(folder, dbName).getAbsolutePath();
        connection = DriverManager.getConnection(url, "sa", "");
      }

      return connection;
    }
    catch (Exception e) {
      throw new MobileApplicationException("dbconnectfailed", e);
    }
  }

  public void disconnect() throws MobileApplicationException {
    try {
      if (connection != null) {
        connection.close();
      }
    }
    catch (Exception e) {
      throw new MobileApplicationException("dbdisconnectfailed", e);
    }
    finally {
      // This is cleared even when close fails, so the next getConnection opens a fresh connection.
      connection = null;
    }
  }
}
