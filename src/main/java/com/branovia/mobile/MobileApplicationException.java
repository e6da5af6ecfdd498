package com.branovia.mobile;

/**
 * Checked failure of the device application, named by a message key.
 */
public class MobileApplicationException extends Exception {
  /**
   * Null unless the third constructor set it; the text is then shown as it is, without formatting.
   */
  private Object[] params;

  public MobileApplicationException(String key, Throwable cause) {
    super(key, cause);
  }

  public MobileApplicationException(String key) {
    super(key);
  }

  /**
   * The key becomes getMessage(), and the parameters fill {0}, {1}, ... of the text it names.
   */
  public MobileApplicationException(String key, Object[] params) {
    super(key);
    this.params = params;
  }

  /**
   * The text of the message the key names, filled with the parameters.
   */
  public String getCompleteMessage() {
    return MobileMessageGenerator.generate(getMessage(), params);
  }
}
