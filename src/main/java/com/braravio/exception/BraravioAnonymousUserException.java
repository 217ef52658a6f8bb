/*
 * Subtype of BraravioException, so it is unchecked and any handler for the base type also catches
 * it; each constructor passes its arguments straight to the matching parent constructor.
 */
package com.braravio.exception;

public class BraravioAnonymousUserException extends BraravioException{
    private static final long serialVersionUID = 1L;

    public BraravioAnonymousUserException() {
    }

    public BraravioAnonymousUserException(String message) {
        super(message);
    }

    public BraravioAnonymousUserException(String message, Throwable cause) {
        super(message, cause);
    }

    public BraravioAnonymousUserException(Throwable cause) {
        super(cause);
    }

    protected BraravioAnonymousUserException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
