package com.adventnet.passtrix;

/**
 * Stand-in for the server class of this name: the operation types of audit entries.
 */
public class AuditConstants {

    public static final String accountElevated = "Account Elevated";
    public static final String accountElevationFailed = "Account Elevation Failed";
    public static final String accountElevationRevoked = "Account Elevation Revoked";
    public static final String accountElevationRevokeFailed = "Account Elevation Revoke Failed";
}
