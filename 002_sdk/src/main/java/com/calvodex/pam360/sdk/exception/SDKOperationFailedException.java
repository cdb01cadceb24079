package com.calvodex.pam360.sdk.exception;

/**
 * Exception that is thrown when an operation failed the server and returned failure response
 *
 */

public final class SDKOperationFailedException extends SDKException {

    /**
     * Constructs a SDKOperationFailedException object.
     */
    public SDKOperationFailedException() {
        // Final; constructors only forward to SDKException. Audit throws the message-only form,
        // either as "<statusCode>-<message>" or for unparsable data, without attaching the cause.
        super();
    }

    /**
     * Constructs a SDKOperationFailedException object with the given parameters.
     *
     * @param msg detail message
     */
    public SDKOperationFailedException(String msg) {
        super(msg);
    }

    /**
     * Constructs a SDKOperationFailedException object with the given parameters.
     *
     * @param message the detail message.
     * @param cause   the cause of the exception.
     */
    public SDKOperationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a SDKOperationFailedException object with the given parameters.
     *
     * @param cause the cause of the exception.
     */
    public SDKOperationFailedException(Throwable cause) {
        super(cause);
    }
}
