package com.branovia.mobile.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger of the device, written through java.util.logging.
 */
public class MobileLogger {
  private Logger logger;

  /**
   * This is package-private: loggers come from MobileLoggerFactory.
   */
  MobileLogger(Logger logger) {
    this.logger = logger;
  }

  /**
   * Lets a caller skip building a message that INFO logging would drop.
   */
  public boolean isInfoEnabled() {
    return logger.isLoggable(Level.INFO);
  }

  public void info(String message) {
    logger.info(message);
  }
}
