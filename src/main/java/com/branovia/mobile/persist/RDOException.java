package com.branovia.mobile.persist;

/**
 * Failure of the record store, named by a message key with its parameters.
 */
public class RDOException extends Exception {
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
