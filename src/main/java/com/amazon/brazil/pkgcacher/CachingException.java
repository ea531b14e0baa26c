package com.amazon.brazil.pkgcacher;

/**
 * Unchecked, so it passes through callers that declare no throws clause.
 */
public class CachingException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public CachingException(String message) {
    super(message);
  }

  public CachingException(String message, Throwable cause) {
    super(message, cause);
  }
}
