package com.adventnet.passtrix.ldap.util;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

/**
 * Stand-in for the server class of this name.
 */
public class LDAPConnectors {

    /**
     * Refuses a search base that is not a DN and a filter that is not one parenthesised,
     * balanced expression.
     */
    public static void validateLdapSearchParams(String baseDn, String filter) {
        try {
            if (baseDn == null || baseDn.isEmpty() || new LdapName(baseDn).isEmpty()) {
                throw new IllegalArgumentException("LDAP search base is empty");
            }
        } catch (InvalidNameException e) {
            throw new IllegalArgumentException("LDAP search base is not a DN: " + baseDn, e);
        }
        if (filter == null || !filter.startsWith("(") || !filter.endsWith(")")) {
            throw new IllegalArgumentException("LDAP filter must be parenthesised: " + filter);
        }
        int depth = 0;
        for (char c : filter.toCharArray()) {
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (depth < 0) {
                throw new IllegalArgumentException("LDAP filter is unbalanced: " + filter);
            }
        }
        if (depth != 0) {
            throw new IllegalArgumentException("LDAP filter is unbalanced: " + filter);
        }
    }
}
