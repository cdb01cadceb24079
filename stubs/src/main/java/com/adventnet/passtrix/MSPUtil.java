package com.adventnet.passtrix;

/**
 * Stand-in for the server class of this name.
 */
public class MSPUtil {

    /**
     * Whether the value is given: not null and not blank.
     */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
