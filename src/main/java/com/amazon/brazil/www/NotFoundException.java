package com.amazon.brazil.www;

/**
 * Thrown by UserAgent when the requested resource is not found (HTTP 404).
 */
public class NotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NotFoundException(Throwable cause) {
        super(cause);
    }
}
