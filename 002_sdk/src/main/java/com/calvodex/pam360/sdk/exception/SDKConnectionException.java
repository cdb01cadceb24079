package com.calvodex.pam360.sdk.exception;

/**
 * Exception that is thrown when it's not possible to make a connection with the PMP IT360/PASSWORDS server
 *
 */

public final class SDKConnectionException extends SDKException {

    /**
     * Constructs a SDKConnectionException object.
     */
    public SDKConnectionException() {
        // Final, like its invalid-argument and operation-failed siblings. Every constructor
        // forwards its arguments unchanged to the matching SDKException constructor, so message
        // and cause handling lives there.
        super();
    }

    /**
     * Constructs a SDKConnectionException object with the given parameters.
     *
     * @param msg detail message
     */
    public SDKConnectionException(String msg) {
        super(msg);
    }

    /**
     * Constructs a SDKConnectionException object with the given parameters.
     *
     * @param message the detail message.
     * @param cause   the cause of the exception.
     */
    public SDKConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a SDKConnectionException object with the given parameters.
     *
     * @param cause the cause of the exception.
     */
    public SDKConnectionException(Throwable cause) {
        super(cause);
    }
}
