package com.calvodex.pam360.sdk.exception;

/**
 * Exception that is thrown when there is any issue in SDK registration
 *
 */

public class SDKRegistrationException extends SDKException {

    /**
     * Constructs a SDKRegistrationException object.
     */
    public SDKRegistrationException() {
        // Unlike its siblings this class is not final, so it can be subclassed; constructors
        // forward unchanged to SDKException.
        super();
    }

    /**
     * Constructs a SDKRegistrationException object with the given parameters.
     *
     * @param msg detail message
     */
    public SDKRegistrationException(String msg) {
        super(msg);
    }

    /**
     * Constructs a SDKRegistrationException object with the given parameters.
     *
     * @param message the detail message.
     * @param cause   the cause of the exception.
     */
    public SDKRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a SDKRegistrationException object with the given parameters.
     *
     * @param cause the cause of the exception.
     */
    public SDKRegistrationException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a SDKRegistrationException object with the given parameters.
     * Constructor with parameters for enabling suppression and writable stack trace.
     *
     * @param message,
     * @param cause,
     * @param enableSuppression,
     * @param writableStackTrace
     */
    protected SDKRegistrationException(String message, Throwable cause,
                            boolean enableSuppression, boolean writableStackTrace) {
        // Protected, so only subclasses and this package can reach it. With enableSuppression
        // false, addSuppressed records nothing; with writableStackTrace false, no stack trace is
        // captured.
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
