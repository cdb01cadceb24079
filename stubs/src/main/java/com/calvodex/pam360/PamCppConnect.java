package com.calvodex.pam360;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the server's native bridge to a Windows machine's local groups. No Windows
 * machine is here: each machine is a row of PAM_WindowsHosts (HOST, USERNAME, PASSWORD, the
 * administrator the bridge logs in as), and its local groups are rows of PAM_WindowsLocalGroups
 * (HOST, GROUPNAME, MEMBERS as a comma-separated list).
 */
public class PamCppConnect {

    private static boolean logsIn(String host, String user, String password) throws Exception {
        Row machine = PersistenceHandler.getObjects("PAM_WindowsHosts", "HOST", host).getFirstRow("PAM_WindowsHosts");
        // The caller writes double quotes in the password as PMP_DQ_CHAR.
        return machine != null && user != null && password != null
                && user.equalsIgnoreCase((String) machine.get("USERNAME"))
                && password.replace("PMP_DQ_CHAR", "\"").equals(machine.get("PASSWORD"));
    }

    private static DataObject groups(String host) throws Exception {
        return PersistenceHandler.getObjects("PAM_WindowsLocalGroups",
                new Criteria(Column.getColumn("PAM_WindowsLocalGroups", "HOST"), host, Criteria.EQUAL));
    }

    private static List<String> members(Row group) {
        String members = (String) group.get("MEMBERS");
        List<String> list = new ArrayList<>();
        for (String member : (members == null ? "" : members).split(",")) {
            if (!member.trim().isEmpty()) {
                list.add(member.trim());
            }
        }
        return list;
    }

    /**
     * The machine's local groups with their members, or null when the login is refused.
     */
    public static Hashtable<String, List<String>> getAllLocalGroupsWithUsers(String host, String user, String password) throws Exception {
        if (!logsIn(host, user, password)) {
            return null;
        }
        Hashtable<String, List<String>> result = new Hashtable<>();
        for (Iterator<Row> it = groups(host).getRows("PAM_WindowsLocalGroups"); it.hasNext(); ) {
            Row group = it.next();
            result.put((String) group.get("GROUPNAME"), members(group));
        }
        return result;
    }

    /**
     * Adds the account to each listed group, or with add false removes it from each listed group
     * but those in alreadyMemberCsv. Answers per group [done, alreadyMember]: [1,0] done, [0,1]
     * left as it was since the account already was a member, [0,0] failed (no such group, or the
     * account to remove is not a member, which Windows refuses). Null when the login is refused.
     */
    public static Hashtable<String, List<Integer>> userToLocalGroup(String host, String user, String password, String account,
            String groupsCsv, boolean add, String alreadyMemberCsv, Boolean isSSL) throws Exception {
        if (!logsIn(host, user, password)) {
            return null;
        }
        List<String> keep = Arrays.asList(alreadyMemberCsv == null ? new String[0] : alreadyMemberCsv.split(","));
        Hashtable<String, List<Integer>> result = new Hashtable<>();
        DataObject groups = groups(host);
        for (String groupName : groupsCsv.split(",")) {
            if (groupName.isEmpty()) {
                continue;
            }
            Row group = null;
            for (Iterator<Row> it = groups.getRows("PAM_WindowsLocalGroups"); it.hasNext(); ) {
                Row candidate = it.next();
                if (groupName.equalsIgnoreCase((String) candidate.get("GROUPNAME"))) {
                    group = candidate;
                }
            }
            if (group == null) {
                result.put(groupName, Arrays.asList(0, 0));
                continue;
            }
            List<String> members = members(group);
            boolean member = members.stream().anyMatch(account::equalsIgnoreCase);
            if (add ? member : keep.contains(groupName)) {
                result.put(groupName, Arrays.asList(0, 1));
                continue;
            }
            if (!add && !member) {
                result.put(groupName, Arrays.asList(0, 0));
                continue;
            }
            if (add) {
                members.add(account);
            } else {
                members.removeIf(account::equalsIgnoreCase);
            }
            group.set("MEMBERS", String.join(",", members));
            groups.updateRow(group);
            result.put(groupName, Arrays.asList(1, 0));
        }
        PersistenceHandler.update(groups);
        return result;
    }
}
