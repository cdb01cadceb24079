package com.calvodex.pam360.sdk.exception;

/**
 * Base class of the exceptions thrown by the SDK
 *
 */

public class SDKException extends Exception {

    /**
     * Constructs a SDKException object.
     */
    public SDKException() {
        super();
    }

    /**
     * Constructs a SDKException object with the given parameters.
     *
     * @param msg detail message
     */
    public SDKException(String msg) {
        super(msg);
    }

    /**
     * Constructs a SDKException object with the given parameters.
     *
     * @param message the detail message.
     * @param cause   the cause of the exception.
     */
    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a SDKException object with the given parameters.
     *
     * @param cause the cause of the exception.
     */
    public SDKException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a SDKException object with the given parameters.
     * Constructor with parameters for enabling suppression and writable stack trace.
     *
     * @param message,
     * @param cause,
     * @param enableSuppression,
     * @param writableStackTrace
     */
    protected SDKException(String message, Throwable cause,
                           boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
