package com.branovia.mobile.persist;

import com.branovia.mobile.MobileApplicationException;

/**
 * Failure of the record store, named by a message key with its parameters.
 */
public class RDOException extends MobileApplicationException {
  /**
   * The fill-in values for the message the key names; null when none were given.
   */
  private Object[] params;

  public RDOException(String key, Object[] params, Throwable cause) {
    super(key, cause);
    this.params = params;
  }

  public RDOException(String key, Throwable cause) {
    this(key, null, cause);
  }

  public Object[] getParams() {
    return params;
  }
}
