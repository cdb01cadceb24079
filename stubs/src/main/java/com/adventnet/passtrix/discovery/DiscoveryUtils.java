package com.adventnet.passtrix.discovery;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;

/**
 * Stand-in for the server class of this name. Domain credentials come from the table
 * Ptrx_Domains (DOMAINNAME, LOGINNAME, PASSWORD, ISSSL).
 */
public class DiscoveryUtils {

    public static String getDomainName(Long resourceId) {
        return PersistenceHandler.getResourceDomain(resourceId);
    }

    /**
     * LOGINNAME, PASSWORD and ISSSL of the domain; empty for a domain that isn't there.
     */
    public static Hashtable<String, Object> getDomainDetails(String domainName) throws Exception {
        Hashtable<String, Object> details = new Hashtable<>();
        DataObject domains = PersistenceHandler.getObjects("Ptrx_Domains", "DOMAINNAME", domainName);
        Row domain = domains.getFirstRow("Ptrx_Domains");
        if (domain != null) {
            for (String column : new String[]{"LOGINNAME", "PASSWORD", "ISSSL"}) {
                if (domain.get(column) != null) {
                    details.put(column, domain.get(column));
                }
            }
        }
        return details;
    }
}
