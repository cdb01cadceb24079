package com.adventnet.passtrix;

/**
 * Stand-in for the server class of this name; reads Ptrx_Accounts.
 */
public class PMPUtils {

    public static String getAccountName(Long accountId) {
        return (String) PersistenceHandler.value("Ptrx_Accounts", "ACCOUNTID", accountId, "LOGINNAME");
    }
}
