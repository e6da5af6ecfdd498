/*
 * Wraps the java.util.logging logger of the given name in a MobileLogger.
 */
package com.branovia.mobile.util;

import java.util.logging.Logger;

public class MobileLoggerFactory {
  public static MobileLogger getLogger(String name) {
    return new MobileLogger(Logger.getLogger(name));
  }
}
