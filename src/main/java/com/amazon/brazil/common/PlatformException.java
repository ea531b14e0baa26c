package com.amazon.brazil.common;

/**
 * Thrown when the current platform cannot be determined.
 */
public class PlatformException extends Exception {
  private static final long serialVersionUID = 1L;

  public PlatformException(String message) {
    super(message);
  }

  public PlatformException(String message, Throwable cause) {
    super(message, cause);
  }
}
