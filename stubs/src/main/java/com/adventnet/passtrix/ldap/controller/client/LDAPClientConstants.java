package com.adventnet.passtrix.ldap.controller.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the server class of this name: the LDAP group kinds and how each holds its
 * members.
 */
public class LDAPClientConstants {

    /** Lower-cased objectClass to group type. */
    public static final Map<String, String> LDAP_GROUP_TYPE_OBJECT_CLASSES;
    /** Group type to the attribute that lists its members. */
    public static final Map<String, String> GROUP_TYPE_TO_MEMBER_ATTRIBUTE;
    /** Group type to what a member value is: a "dn" or a "uid". */
    public static final Map<String, String> GROUP_TYPE_TO_MEMBER_VALUE_FORMAT;
    public static final String[] LDAP_MEMBERSHIP_ATTR_CANDIDATES = {"member", "uniqueMember", "memberUid"};
    public static final Set<String> LDAP_UID_BASED_MEMBER_ATTRIBUTES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("memberUid")));

    static {
        Map<String, String> objectClasses = new HashMap<>();
        Map<String, String> memberAttributes = new HashMap<>();
        Map<String, String> valueFormats = new HashMap<>();
        String[][] kinds = {
                {"group", "member", "dn"},
                {"groupOfNames", "member", "dn"},
                {"groupOfUniqueNames", "uniqueMember", "dn"},
                {"posixGroup", "memberUid", "uid"}};
        for (String[] kind : kinds) {
            objectClasses.put(kind[0].toLowerCase(), kind[0]);
            memberAttributes.put(kind[0], kind[1]);
            valueFormats.put(kind[0], kind[2]);
        }
        LDAP_GROUP_TYPE_OBJECT_CLASSES = Collections.unmodifiableMap(objectClasses);
        GROUP_TYPE_TO_MEMBER_ATTRIBUTE = Collections.unmodifiableMap(memberAttributes);
        GROUP_TYPE_TO_MEMBER_VALUE_FORMAT = Collections.unmodifiableMap(valueFormats);
    }
}
