package com.calvodex.pam360.sdk.constants;

/**
 * Five-digit SDK codes, distinct from three-digit HTTP statuses.
 */
public class SDKStatusCodes {

    /**
     * Response status code for a server error.
     */
    public static final int INTERNAL_SERVER_ERROR = 50001;

    /**
     * Response status code for a general failure
     */
    public static final int FAILURE = 40000;
}
