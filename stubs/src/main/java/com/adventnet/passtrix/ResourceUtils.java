package com.adventnet.passtrix;

import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.Row;

/**
 * Stand-in for the server class of this name; reads Ptrx_Resources, Ptrx_Accounts and
 * Ptrx_ResourceSync.
 */
public class ResourceUtils {

    /**
     * The resource's sync account and the resource that account belongs to, or null when no sync
     * account is set.
     */
    public static Long[] isWinPasswordSyncConfigured(Long resourceId, boolean isDomain) {
        Long syncAccountId = (Long) PersistenceHandler.value("Ptrx_ResourceSync", "RESOURCEID", resourceId, "ACCOUNTID");
        return syncAccountId == null ? null : new Long[]{syncAccountId, getResourceIdFromAccountId(syncAccountId)};
    }

    public static ResourceDetails getResourceDetails(Long resourceId) {
        Row row = PersistenceHandler.first("Ptrx_Resources", "RESOURCEID", resourceId);
        return row == null ? null : new ResourceDetails((String) row.get("RESOURCENAME"), (String) row.get("DOMAINNAME"),
                (String) row.get("DNSNAME"), PersistenceHandler.getSyncType(resourceId));
    }

    public static String getLdapDistName(Long accountId) {
        return (String) PersistenceHandler.value("Ptrx_Accounts", "ACCOUNTID", accountId, "DISTINGUISHEDNAME");
    }

    /**
     * The account whose password has this id.
     */
    public static Long getAccountId(Long passwordId) {
        return (Long) PersistenceHandler.value("Ptrx_Accounts", "PASSWDID", passwordId, "ACCOUNTID");
    }

    public static Long getResourceIdFromAccountId(Long accountId) {
        return (Long) PersistenceHandler.value("Ptrx_Accounts", "ACCOUNTID", accountId, "RESOURCEID");
    }
}
