/*
 * Closes streams quietly: a null stream is skipped and any exception from close is swallowed, so
 * callers need no try block of their own.
 */
package com.branovia.mobile.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers. Both accept null and ignore close errors.
 */
public class IOUtil {
  public static void closeInputStream(InputStream in) {
    try {
      if (in != null) {
        in.close();
      }
    }
    catch (Exception e) {
    }
  }

  public static void closeOutputStream(OutputStream out) {
    try {
      if (out != null) {
        out.close();
      }
    }
    catch (Exception e) {
    }
  }
}
