/*
 * Base unchecked exception: because it extends RuntimeException, methods may throw it without
 * declaring it, and its five constructors pass every argument straight to RuntimeException's.
 */
package com.braravio.exception;

public class BraravioException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BraravioException() {
    }

    public BraravioException(String message) {
        super(message);
    }

    public BraravioException(String message, Throwable cause) {
        super(message, cause);
    }

    public BraravioException(Throwable cause) {
        super(cause);
    }

    protected BraravioException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
