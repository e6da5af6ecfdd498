/*
 * Lets finally blocks release result sets and statements so that any earlier exception, not a
 * close failure, reaches the caller.
 */
package com.branovia.mobile.persist.db2e;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * JDBC close helpers. Each accepts null and ignores close errors.
 */
public class DBUtil {
  public static void closeResultSet(ResultSet rs) {
    try {
      if (rs != null) {
        rs.close();
      }
    }
    catch (Exception e) {
    }
  }

  public static void closeStatement(Statement s) {
    try {
      if (s != null) {
        s.close();
      }
    }
    catch (Exception e) {
    }
  }

  public static void closePreparedStatement(PreparedStatement ps) {
    // A PreparedStatement is a Statement, so it gets the same null check and ignored errors.
    closeStatement(ps);
  }
}
