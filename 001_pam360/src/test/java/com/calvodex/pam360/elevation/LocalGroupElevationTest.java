/*
 * Drives LocalGroupElevation's Windows local-group code against hosts described by
 * PAM_WindowsHosts and PAM_WindowsLocalGroups rows. Group members are stored as one
 * comma-separated string. The tests save, replace and move the selected groups of an
 * access-control id. They list a machine's groups, whose list stays cached until a reread is asked
 * for. They elevate accounts, with session rows in PAM_LOCALGROUP_ActiveSessions, and revoke them
 * by direct call, by check-in, or by deleting the account. A revoke takes out only what the
 * elevation added.
 */
package com.calvodex.pam360.elevation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.pam360.ServerData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Jobs 14 and 15: local-group elevation settings, and elevating an account into a Windows
 * machine's local groups and revoking it.
 */
class LocalGroupElevationTest {

    private static final String ADMIN_PASSWORD = "Win\"Pass1";

    /** A Windows resource whose machine has three local groups; svc-app already is a Backup Operator. */
    private static long machine(String host, String administratorPassword) throws Exception {
        // The host name doubles as resource name and DNS name, so rows keyed by HOST match this
        // resource.
        long resourceId = ServerData.resource(host, host, "Windows");
        long syncAccount = ServerData.account(resourceId, "Administrator", ADMIN_PASSWORD, null);
        ServerData.insert("Ptrx_ResourceSync", "RESOURCEID", resourceId, "ACCOUNTID", syncAccount, "ACCOUNTTYPE", "windows");
        // The host's password is what decides whether the machine can be reached. Passing anything
        // other than ADMIN_PASSWORD gives a machine that refuses, as the null group list shows.
        ServerData.insert("PAM_WindowsHosts", "HOST", host, "USERNAME", host + "\\Administrator", "PASSWORD", administratorPassword);
        localGroup(host, "Administrators", "Administrator");
        // An empty member string stands for a group with no members.
        localGroup(host, "Remote Desktop Users", "");
        localGroup(host, "Backup Operators", "svc-app");
        return resourceId;
    }

    private static void localGroup(String host, String name, String members) throws Exception {
        ServerData.insert("PAM_WindowsLocalGroups", "HOST", host, "GROUPNAME", name, "MEMBERS", members);
    }

    private static List<String> members(String host, String group) throws Exception {
        return ServerData.rows("PAM_WindowsLocalGroups", "HOST", host).stream()
                .filter(row -> group.equals(row.get("GROUPNAME")))
                .map(row -> Arrays.asList(((String) row.get("MEMBERS")).split(","))).findFirst().get();
    }

    private static void configure(long accessControlId, String groups) {
        HashMap<String, Boolean> features = new HashMap<>();
        features.put("GroupElevation", true);
        LocalGroupElevation.addLocalGroupFeatures(features, accessControlId);
        LocalGroupElevation.addLocalSelectedGroups(groups, accessControlId);
    }

    @Test
    void savesReadsAndMovesTheSettings() {
        configure(101L, "Remote Desktop Users");
        // A second call replaces the saved list rather than adding to it.
        LocalGroupElevation.addLocalSelectedGroups("Remote Desktop Users,Backup Operators", 101L);
        HashMap<String, Object> data = LocalGroupElevation.getLocalGroupData(101L);
        assertEquals(Boolean.TRUE, data.get("elevateGroupEnable"));
        assertEquals("Remote Desktop Users,Backup Operators", data.get("elevatedGroupsName"));

        // Moving both settings to 102 leaves nothing under 101.
        LocalGroupElevation.updateLocalGroupFeatures(101L, 102L);
        LocalGroupElevation.updateLocalSelectedGroups(101L, 102L);
        assertTrue(LocalGroupElevation.getLocalGroupData(101L).isEmpty());
        assertEquals("Remote Desktop Users,Backup Operators", LocalGroupElevation.getLocalSelectedGroups(102L));
        HashMap<String, Boolean> off = new HashMap<>();
        off.put("GroupElevation", false);
        // Turning the feature off keeps the settings and only sets elevateGroupEnable to false.
        LocalGroupElevation.addLocalGroupFeatures(off, 102L);
        assertEquals(Boolean.FALSE, LocalGroupElevation.getLocalGroupData(102L).get("elevateGroupEnable"));
    }

    @Test
    void listsTheMachinesGroupsMarksTheSelectionAndKeepsTheListUntilAskedToReread() throws Exception {
        long resourceId = machine("win-list", ADMIN_PASSWORD);
        JSONArray groups = new JSONObject(LocalGroupElevation.getLocalGroupList(resourceId, "", false)).getJSONArray("data");
        assertEquals(3, groups.length());
        // Groups named in the comma list come back with selected true. Each group also lists its
        // current members as "users".
        JSONArray selected = new JSONObject(LocalGroupElevation.getLocalGroupList(resourceId, "Administrators,Backup Operators", false))
                .getJSONArray("data");
        for (int i = 0; i < selected.length(); i++) {
            JSONObject group = selected.getJSONObject(i);
            assertEquals(!group.getString("groupName").equals("Remote Desktop Users"), group.getBoolean("selected"));
            if (group.getString("groupName").equals("Backup Operators")) {
                assertEquals("svc-app", group.getJSONArray("users").getString(0));
            }
        }

        localGroup("win-list", "Event Log Readers", "");
        // The group added to the rows is not seen until the list is read again with the refresh
        // flag set: 3 groups cached, then 4.
        assertEquals(3, new JSONObject(LocalGroupElevation.getLocalGroupList(resourceId, "", false)).getJSONArray("data").length());
        assertEquals(4, new JSONObject(LocalGroupElevation.getLocalGroupList(resourceId, "", true)).getJSONArray("data").length());

        assertNull(LocalGroupElevation.getLocalGroupList(machine("win-refused", "other"), "", false));
    }

    @Test
    void elevatesIntoTheSelectedGroupsAndRevokesLeavingTheGroupsTheAccountAlreadyHad() throws Exception {
        long resourceId = machine("win-elevate", ADMIN_PASSWORD);
        long account = ServerData.account(resourceId, "svc-app", "App#Pass1", null);
        // svc-app already is a Backup Operator, so one of the two selected groups is one it held
        // before.
        configure(201L, "Remote Desktop Users,Backup Operators");

        assertTrue(LocalGroupElevation.addLocalGroupActions(201L, resourceId, account, 1));
        assertTrue(members("win-elevate", "Remote Desktop Users").contains("svc-app"));
        // The reason lists the selected groups and then, after ", ", Backup Operators, the group
        // svc-app already had.
        assertTrue(ServerData.audits("ACCOUNTNAME", "svc-app").contains(AuditConstants.accountElevated
                + " | java.lsp.audit.group.elevated: Remote Desktop Users,Backup Operators, Backup Operators"));

        assertTrue(LocalGroupElevation.removeLocalGroupActions(resourceId, account, 1));
        assertFalse(members("win-elevate", "Remote Desktop Users").contains("svc-app"));
        // Revoking leaves svc-app in Backup Operators because it was a member before elevation.
        assertEquals(List.of("svc-app"), members("win-elevate", "Backup Operators"));
        assertTrue(ServerData.audits("ACCOUNTNAME", "svc-app").stream().anyMatch(a -> a.startsWith(AuditConstants.accountElevationRevoked)));
        // The revoke also clears the account's session rows.
        assertTrue(ServerData.rows("PAM_LOCALGROUP_ActiveSessions", "ACCOUNTID", account).isEmpty());
    }

    @Test
    void revokingAfterTheAccountWasRenamedRemovesTheNameItWasElevatedUnder() throws Exception {
        long resourceId = machine("win-rename", ADMIN_PASSWORD);
        long account = ServerData.account(resourceId, "svc-legacy", "App#Pass1", null);
        configure(205L, "Administrators,Remote Desktop Users,Backup Operators");
        assertTrue(LocalGroupElevation.addLocalGroupActions(205L, resourceId, account, 1));

        DataObject accounts = PersistenceHandler.getObjects("Ptrx_Accounts", "ACCOUNTID", account);
        Row renamed = accounts.getFirstRow("Ptrx_Accounts");
        renamed.set("LOGINNAME", "svc-legacy2");
        // The login name changes after elevation, so revoking has to work from the name used when
        // elevating.
        accounts.updateRow(renamed);
        PersistenceHandler.update(accounts);

        assertTrue(LocalGroupElevation.removeLocalGroupActions(resourceId, account, 1));
        for (String group : List.of("Administrators", "Remote Desktop Users", "Backup Operators")) {
            assertFalse(members("win-rename", group).contains("svc-legacy"), group);
        }
        // The revoke is audited under the old name, svc-legacy.
        assertTrue(ServerData.audits("ACCOUNTNAME", "svc-legacy").stream().anyMatch(a -> a.startsWith(AuditConstants.accountElevationRevoked)));
    }

    @Test
    void anElevationWithAGroupTheMachineLacksFailsAndIsAudited() throws Exception {
        long resourceId = machine("win-missing", ADMIN_PASSWORD);
        long account = ServerData.account(resourceId, "svc-missing", "App#Pass1", null);
        configure(202L, "Remote Desktop Users,Power Users");

        // Power Users is not on the machine, so the whole elevation reports false and stores no
        // session row.
        assertFalse(LocalGroupElevation.addLocalGroupActions(202L, resourceId, account, 1));
        assertTrue(ServerData.audits("ACCOUNTNAME", "svc-missing")
                .contains(AuditConstants.accountElevationFailed + " | java.lsp.audit.group.elevated.failed: Power Users"));
        assertTrue(ServerData.rows("PAM_LOCALGROUP_ActiveSessions", "ACCOUNTID", account).isEmpty());
        // Access control 203 has no groups saved, and elevating with it still reports true.
        assertTrue(LocalGroupElevation.addLocalGroupActions(203L, resourceId, account, 1));
    }

    @Test
    void aCheckInRevertsOnlyMarkedSessionsAndDeletingTheAccountRevertsItsElevation() throws Exception {
        long resourceId = machine("win-checkin", ADMIN_PASSWORD);
        long checkedIn = ServerData.account(resourceId, "svc-in", "App#Pass1", null);
        long stillOut = ServerData.account(resourceId, "svc-out", "App#Pass1", null);
        configure(204L, "Remote Desktop Users");
        LocalGroupElevation.addLocalGroupActions(204L, resourceId, checkedIn, 1);
        LocalGroupElevation.addLocalGroupActions(204L, resourceId, stillOut, 1);

        // Only the checked-in account's session is marked, so the sweep that follows reverts that
        // one and leaves svc-out elevated.
        LocalGroupElevation.updateActiveLSPSession(checkedIn);
        LocalGroupElevation.deleteActiveLSPSession();
        assertEquals(List.of("svc-out"), members("win-checkin", "Remote Desktop Users"));

        // Deletion is keyed by password id, which is read from the account row, and it reverts
        // svc-out's elevation as well.
        LocalGroupElevation.removeLocalGroupatAccResDelete(new Long[]{PersistenceHandler.getPasswordId(stillOut)}, "admin", "127.0.0.1", 1L, 1);
        assertEquals(List.of(""), members("win-checkin", "Remote Desktop Users"));
    }
}
