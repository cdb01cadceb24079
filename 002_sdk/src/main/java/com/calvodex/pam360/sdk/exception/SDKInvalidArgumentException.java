package com.calvodex.pam360.sdk.exception;

/**
 * Exception that is thrown when invalid arguments are passed in the methods
 *
 */

public final class SDKInvalidArgumentException extends SDKException {

    /**
     * Constructs a SDKInvalidArgumentException object.
     */
    public SDKInvalidArgumentException() {
        // Final; each constructor forwards its arguments unchanged to SDKException. Audit throws
        // this with a message only, when auditType or duration is null.
        super();
    }

    /**
     * Constructs a SDKInvalidArgumentException object with the given parameters.
     *
     * @param msg detail message
     */
    public SDKInvalidArgumentException(String msg){
        super(msg);
    }

    /**
     * Constructs a SDKInvalidArgumentException object with the given parameters.
     *
     * @param message the detail message.
     * @param cause the cause of the exception.
     */
    public SDKInvalidArgumentException(String message, Throwable cause){
        super(message, cause);
    }

    /**
     * Constructs a SDKInvalidArgumentException object with the given parameters.
     *
     * @param cause the cause of the exception.
     */
    public SDKInvalidArgumentException(Throwable cause){
        super(cause);
    }
}
