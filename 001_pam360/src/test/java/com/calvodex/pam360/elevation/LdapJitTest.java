/*
 * Drives LocalGroupElevation's LDAP just-in-time code against a directory restarted for each test.
 * It covers saving and reading group selections per access-control id, searching the directory's
 * groups through a synced resource, and elevating an account into groups and revoking it.
 * Elevation records what it added in PAM_LDAP_JIT_ELEVATED_ACCOUNTS, and revocation works from
 * those records, so the two calls are checked as a pair. Results are checked in the directory
 * entries, in those records and in the audit rows. Rows written to persistence are not cleared by
 * this class, so each test uses its own resource names and access-control ids.
 */
package com.calvodex.pam360.elevation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.AuditConstants;
import com.calvodex.pam360.ServerData;
import com.calvodex.pam360.standin.DirectoryServer;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 16 to 18: LDAP JIT settings, LDAP group search, and elevating an account into LDAP groups
 * and revoking it, against the in-memory directory.
 */
class LdapJitTest {

    /**
     * Each group DN is its cn plus this suffix, for example "cn=Ops" followed by ",ou=groups," and
     * the base DN.
     */
    private static final String GROUPS = ",ou=groups," + DirectoryServer.BASE_DN;
    private static final String OPS = "cn=Ops" + GROUPS;
    private static final String AUDITORS = "cn=Auditors" + GROUPS;
    private static final String DEVELOPERS = "cn=Developers" + GROUPS;
    private static final String ADMINS = "cn=Admins" + GROUPS;
    private static final String ALICE = "uid=alice,ou=people," + DirectoryServer.BASE_DN;

    /**
     * A fresh directory for every test, so group memberships changed by one test never reach
     * another.
     */
    private DirectoryServer directory;

    @BeforeEach
    void startDirectory() throws Exception {
        directory = DirectoryServer.start(0);
    }

    @AfterEach
    void stopDirectory() {
        directory.stop();
    }

    /** An LDAP resource synced through the directory's administrator with the given password. */
    private long ldapResource(String name, String adminPassword) throws Exception {
        long resourceId = ServerData.resource(name, "127.0.0.1", "LDAP");
        long syncAccount = ServerData.account(resourceId, "admin", adminPassword, DirectoryServer.ADMIN_DN);
        ServerData.insert("Ptrx_ResourceSync", "RESOURCEID", resourceId, "ACCOUNTID", syncAccount,
                "PORT", (long) directory.getPort(), "PROMPTS", "PLAIN");
        return resourceId;
    }

    /**
     * Builds one selected-group entry. valueFormat says what goes into the member attribute: "dn"
     * for the account's DN, "uid" for its uid.
     */
    private static JSONObject group(String dn, String name, String type, String attribute, String valueFormat) {
        return new JSONObject().put("groupDn", dn).put("groupName", name).put("groupType", type)
                .put("memberAttribute", attribute).put("memberValueAttribute", valueFormat);
    }

    /**
     * Turns the GroupElevation feature on for the access-control id and saves the given groups as
     * its selection.
     */
    private static void configure(long accessControlId, JSONObject... groups) {
        HashMap<String, Boolean> features = new HashMap<>();
        features.put("GroupElevation", true);
        LocalGroupElevation.addLdapJitFeatures(features, accessControlId);
        LocalGroupElevation.addLdapJitSelectedGroups(new JSONArray(Arrays.asList(groups)), accessControlId);
    }

    private List<String> values(String dn, String attribute) throws Exception {
        try (LDAPConnection connection = new LDAPConnection("127.0.0.1", directory.getPort())) {
            String[] values = connection.getEntry(dn).getAttributeValues(attribute);
            // An entry with no values for the attribute yields an empty list rather than null.
            return values == null ? List.of() : Arrays.asList(values);
        }
    }

    @Test
    void savesAndReadsTheJitSettings() {
        configure(301L, group(OPS, "Ops", "groupOfNames", "member", "dn"), group(DEVELOPERS, "Developers", "posixGroup", "memberUid", "uid"));
        assertTrue(LocalGroupElevation.isLdapJitConfigured(301L));
        // An id with nothing saved reports as not configured.
        assertFalse(LocalGroupElevation.isLdapJitConfigured(399L));

        JSONArray selected = LocalGroupElevation.getLdapJitSelectedGroups(301L);
        assertEquals(2, selected.length());
        Map<String, Long> ids = LocalGroupElevation.getLdapJitGroupDnToIdMap(301L);
        assertEquals(2, ids.size());
        assertTrue(ids.get(DEVELOPERS) > 0);
        HashMap<String, Object> data = LocalGroupElevation.getLdapJitGroupData(301L);
        assertEquals(Boolean.TRUE, data.get("elevateGroupEnable"));
        // elevatedGroupsName joins the selected DNs with ":", in the order
        // getLdapJitSelectedGroups returns them.
        assertEquals(selected.getJSONObject(0).getString("groupDn") + ":" + selected.getJSONObject(1).getString("groupDn"),
                data.get("elevatedGroupsName"));

        // A group saved again, for another access control, keeps one row with the new attributes.
        configure(302L, group(OPS, "Operations", "groupOfNames", "member", "dn"));
        // The group keeps its id across access controls, and the new name shows up under 301 as
        // well. So the group row is shared, not copied for each access control.
        assertEquals(ids.get(OPS), LocalGroupElevation.getLdapJitGroupDnToIdMap(302L).get(OPS));
        for (int i = 0; i < 2; i++) {
            JSONObject entry = LocalGroupElevation.getLdapJitSelectedGroups(301L).getJSONObject(i);
            if (OPS.equals(entry.getString("groupDn"))) {
                assertEquals("Operations", entry.getString("groupName"));
            }
        }
    }

    @Test
    void searchesEveryPageOfGroupsByCnOrDn() throws Exception {
        long resourceId = ldapResource("ldap-search", DirectoryServer.ADMIN_PASSWORD);
        // An empty search text returns every group, 25 here, and all of them come back in the
        // array.
        JSONObject all = LocalGroupElevation.searchLdapGroups(resourceId, "", "admin", "192.0.2.10");
        assertEquals(25, all.getInt("totalGroupCount"));
        assertEquals(25, all.getJSONArray("groups").length());
        // A leading "CN=" makes the text a cn search, and the prefix is not case-sensitive; 9
        // groups match "team-0".
        assertEquals(9, LocalGroupElevation.searchLdapGroups(resourceId, "CN=team-0", "admin", "192.0.2.10").getInt("totalGroupCount"));

        // A "dn=" prefix searches by DN instead. Each result reports the group's object class, its
        // member attribute and what value that attribute takes.
        JSONObject auditors = LocalGroupElevation.searchLdapGroups(resourceId, "dn=cn=Auditors", "admin", "192.0.2.10")
                .getJSONArray("groups").getJSONObject(0);
        assertEquals(AUDITORS, auditors.getString("dn"));
        assertEquals("groupOfUniqueNames", auditors.getString("type"));
        assertEquals("uniqueMember", auditors.getString("memberAttribute"));
        JSONObject developers = LocalGroupElevation.searchLdapGroups(resourceId, "Developers", "admin", "192.0.2.10")
                .getJSONArray("groups").getJSONObject(0);
        assertEquals("memberUid", developers.getString("memberAttribute"));
        assertEquals("uid", developers.getString("memberValueAttribute"));
    }

    @Test
    void aSearchThatCannotRunGivesTheErrorAndAnAudit() throws Exception {
        long resourceId = ldapResource("ldap-errors", DirectoryServer.ADMIN_PASSWORD);
        // Filter syntax in the search text is rejected before any search runs.
        JSONObject invalid = LocalGroupElevation.searchLdapGroups(resourceId, "Ops)(cn=*", "admin", "192.0.2.10");
        assertEquals("java.ldap.jit.search.invalid_input", invalid.getString("error"));

        long wrongPassword = ldapResource("ldap-wrong-password", "not-the-password");
        JSONObject refused = LocalGroupElevation.searchLdapGroups(wrongPassword, "", "admin", "192.0.2.10");
        assertEquals("java.ldap.failed.invalid_credentials", refused.getString("error"));
        assertEquals("java.ldap.jit.search.fix.auth_failed", refused.getString("errorGuidance"));
        // A refused bind yields both an error and guidance, and writes exactly one
        // elevation-failed audit for the resource.
        assertEquals(List.of(AuditConstants.accountElevationFailed + " | java.ldap.failed.invalid_credentials"),
                ServerData.audits("RESOURCENAME", "ldap-wrong-password"));

        // This resource has no Ptrx_ResourceSync row, so there is nothing to bind with.
        long unsynced = ServerData.resource("ldap-unsynced", "127.0.0.1", "LDAP");
        assertEquals("java.ldap.jit.search.no_sync_config",
                LocalGroupElevation.searchLdapGroups(unsynced, "", "admin", "192.0.2.10").getString("error"));
    }

    @Test
    void elevatesIntoEachKindOfGroupAndRevokesOnlyWhatItAdded() throws Exception {
        long resourceId = ldapResource("ldap-elevate", DirectoryServer.ADMIN_PASSWORD);
        long alice = ServerData.account(resourceId, "alice", "Alice#2024", ALICE);
        // Alice already is a member of Admins in the directory, as the check after revoking shows.
        configure(401L, group(OPS, "Ops", "groupOfNames", "member", "dn"),
                group(AUDITORS, "Auditors", "groupOfUniqueNames", "uniqueMember", "dn"),
                group(DEVELOPERS, "Developers", "posixGroup", "memberUid", "uid"),
                group(ADMINS, "Admins", "groupOfNames", "member", "dn"));

        // Alice's DN goes into member and uniqueMember, and her uid goes into posixGroup's
        // memberUid.
        LocalGroupElevation.ldapElevate(401L, resourceId, alice, "alice", "admin", "192.0.2.10", 1);
        assertTrue(values(OPS, "member").contains(ALICE));
        assertTrue(values(AUDITORS, "uniqueMember").contains(ALICE));
        assertTrue(values(DEVELOPERS, "memberUid").contains("alice"));
        // Three records, one for each group actually added. Admins is skipped and audited as such,
        // so it gets no record.
        assertEquals(3, ServerData.rows("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "ACCOUNT_ID", alice).size());
        List<String> audits = ServerData.audits("ACCOUNTNAME", "alice");
        assertTrue(audits.contains(AuditConstants.accountElevationFailed + " | java.ldap.jit.elevation.skipped_groups: Admins"));
        assertTrue(audits.stream().anyMatch(a -> a.startsWith(AuditConstants.accountElevated) && a.contains("Developers")));

        // Revoking removes only the recorded memberships: Developers keeps bob and Admins keeps
        // alice.
        LocalGroupElevation.ldapDelegate(resourceId, alice, "alice", 1);
        assertFalse(values(OPS, "member").contains(ALICE));
        assertFalse(values(AUDITORS, "uniqueMember").contains(ALICE));
        assertEquals(List.of("bob"), values(DEVELOPERS, "memberUid"));
        assertEquals(List.of(ALICE), values(ADMINS, "member"));
        assertTrue(ServerData.rows("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "ACCOUNT_ID", alice).isEmpty());
    }

    @Test
    void aRevokeThatFailsKeepsTheRecordsForALaterOne() throws Exception {
        long resourceId = ldapResource("ldap-retry", DirectoryServer.ADMIN_PASSWORD);
        long alice = ServerData.account(resourceId, "alice", "Alice#2024", ALICE);
        configure(403L, group(DEVELOPERS, "Developers", "posixGroup", "memberUid", "uid"));
        LocalGroupElevation.ldapElevate(403L, resourceId, alice, "alice", "admin", "192.0.2.10", 1);

        // The directory refuses the bind, then the account's entry has been renamed, so its uid
        // cannot be read: neither revokes, and the record stays.
        LocalGroupElevation.ldapDelegate(ldapResource("ldap-retry-refused", "not-the-password"), alice, "alice", 1);
        try (LDAPConnection connection = new LDAPConnection("127.0.0.1", directory.getPort())) {
            // The old RDN is deleted, so "uid=alice" no longer exists until the entry is renamed
            // back below.
            connection.modifyDN(ALICE, "uid=alice2", true);
            LocalGroupElevation.ldapDelegate(resourceId, alice, "alice", 1);
            connection.modifyDN("uid=alice2,ou=people," + DirectoryServer.BASE_DN, "uid=alice", true);
        }
        assertTrue(values(DEVELOPERS, "memberUid").contains("alice"));
        // Both failed revokes keep the single record and are audited with the group that could not
        // be revoked.
        assertEquals(1, ServerData.rows("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "ACCOUNT_ID", alice).size());
        assertTrue(ServerData.audits("ACCOUNTNAME", "alice").contains(
                AuditConstants.accountElevationRevokeFailed + " | java.ldap.jit.delegation.failed_groups: Developers"));

        // With the entry restored and the bind working, the kept record lets this call finish the
        // revoke.
        LocalGroupElevation.ldapDelegate(resourceId, alice, "alice", 1);
        assertEquals(List.of("bob"), values(DEVELOPERS, "memberUid"));
        assertTrue(ServerData.rows("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "ACCOUNT_ID", alice).isEmpty());
    }

    @Test
    void nothingConfiguredOrRecordedIsAuditedAsAFailure() throws Exception {
        long resourceId = ldapResource("ldap-empty", DirectoryServer.ADMIN_PASSWORD);
        long carol = ServerData.account(resourceId, "carol", "Carol#2024", "uid=carol,ou=people," + DirectoryServer.BASE_DN);
        // Access control 402 has no groups saved, and carol has no records. The address here is a
        // single space.
        LocalGroupElevation.ldapElevate(402L, resourceId, carol, "carol", "admin", " ", 1);
        LocalGroupElevation.ldapDelegate(resourceId, carol, "carol", 1);
        // Elevating and revoking with nothing to act on are audited as failures, in that order.
        assertEquals(List.of(AuditConstants.accountElevationFailed + " | java.ldap.jit.elevation.no_groups",
                AuditConstants.accountElevationRevokeFailed + " | java.ldap.jit.delegation.no_groups"), ServerData.audits("ACCOUNTNAME", "carol"));
    }
}
