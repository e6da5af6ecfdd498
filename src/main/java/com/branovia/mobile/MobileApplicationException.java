package com.branovia.mobile;

/**
 * Checked failure of the device application, named by a message key.
 */
public class MobileApplicationException extends Exception {
  public MobileApplicationException(String key, Throwable cause) {
    super(key, cause);
  }
}
