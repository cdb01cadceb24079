/*
 * Builds view models through Pam360ClientViewController for a user "dana" with no roles, the way
 * the server would, and checks the JSON for each known view name and for an unknown one. One LDAP
 * directory and one set of server rows serve every test in the class. The rows are a synced LDAP
 * resource, a resource proxied for dana, an enabled jump server and two CORP AD groups. Every
 * model is expected to carry the CSRF value as "pmpcp", which comes from the request's cookie.
 */
package com.calvodex.pam360.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.client.view.web.ViewContext;
import com.calvodex.pam360.Requests;
import com.calvodex.pam360.ServerData;
import com.calvodex.pam360.elevation.LocalGroupElevation;
import com.calvodex.pam360.standin.DirectoryServer;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 11: the client view models.
 */
class Pam360ClientViewControllerTest {

    /**
     * Started once for the class and stopped after the last test, so its groups are shared by both
     * tests.
     */
    private static DirectoryServer directory;
    private static long ldapResourceId;
    private final Pam360ClientViewController controller = new Pam360ClientViewController();

    @BeforeAll
    static void serverData() throws Exception {
        directory = DirectoryServer.start(0);
        ldapResourceId = ServerData.resource("view-ldap", "127.0.0.1", "LDAP");
        // The sync account binds as the directory administrator with its real password, so LDAP
        // group searches through this resource succeed.
        long syncAccount = ServerData.account(ldapResourceId, "admin", DirectoryServer.ADMIN_PASSWORD, DirectoryServer.ADMIN_DN);
        // The port is read back from the running directory, so the resource points at whatever
        // port it actually listens on.
        ServerData.insert("Ptrx_ResourceSync", "RESOURCEID", ldapResourceId, "ACCOUNTID", syncAccount,
                "PORT", (long) directory.getPort(), "PROMPTS", "PLAIN");
        long dana = ServerData.insert("Ptrx_Users", "USERNAME", "dana").getLong("USER_ID");
        long proxied = ServerData.resource("view-web-01", "web01.example.local", "Linux");
        // Links the proxied resource to dana's user id, which is what makes it show up in her
        // RemoteConnectProxyServer model.
        ServerData.insert("PAM_RemoteConnectProxy", "RESOURCEID", proxied, "USER_ID", dana);
        ServerData.insert("AMP_HttpJumpServer", "HOST", "jump.example.local", "PORT", 8443L, "ENABLED", true);
        // Only the first of these two groups matches the search "admin" used further down, so it
        // is expected at index 0.
        ServerData.insert("PAM_ADGroups", "DOMAINNAME", "CORP", "GROUPNAME", "Domain Admins", "DISTINGUISHEDNAME", "CN=Domain Admins,DC=corp");
        ServerData.insert("PAM_ADGroups", "DOMAINNAME", "CORP", "GROUPNAME", "Backup Operators", "DISTINGUISHEDNAME", "CN=Backup Operators,DC=corp");
    }

    @AfterAll
    static void stopDirectory() {
        directory.stop();
    }

    private JSONObject model(String viewName, String... parameters) throws Exception {
        // Every model is built for dana with an empty role list, and parameters are passed as
        // name, value pairs.
        return controller.getModelAsJSON(new ViewContext(Requests.request("dana", List.of(), parameters), viewName));
    }

    @Test
    void buildsTheModelOfEachView() throws Exception {
        JSONObject jump = model("HttpsProxyServer");
        assertEquals("jump.example.local", jump.getString("host"));
        assertEquals("https-proxy-server", jump.getString("layoutName"));
        // The cookie Requests hands out for dana holds "csrf-dana", and the model echoes that
        // value.
        assertEquals("csrf-dana", jump.getString("pmpcp"));

        JSONArray proxied = model("RemoteConnectProxyServer").getJSONArray("resources");
        assertEquals("view-web-01", proxied.getJSONObject(0).getString("resourceName"));

        JSONObject adView = model("ADGroupsView");
        assertTrue(adView.getBoolean("isViewRequest"));
        assertEquals("disabled", adView.getString("firstPage"));
        JSONObject adResult = model("ADGroupsResult", "DOMAINNAME", "CORP", "SEARCH", "admin");
        assertEquals("Domain Admins", adResult.getJSONArray("adGroups").getJSONObject(0).getString("name"));
        assertEquals("components/adGroups", adResult.getString("templateName"));

        assertEquals(0, model("LdapGroupsView").getInt("totalGroupCount"));
        // Without a SEARCH parameter the result lists all 25 groups in the directory.
        assertEquals(25, model("LdapGroupsResult", "RESOURCEID", String.valueOf(ldapResourceId)).getJSONArray("ldapGroups").length());

        JSONObject unknown = model("NoSuchView");
        assertEquals("Wrong Request", unknown.getString("message"));
        // An unknown view name gets only the error message and the CSRF value, with no layout or
        // template.
        assertEquals(Set.of("message", "pmpcp"), unknown.keySet());
    }

    @Test
    void ldapGroupsResultMarksTheSelectedGroupsAndPassesOnErrors() throws Exception {
        // Without RESOURCEID no search runs, and the model holds nothing beyond layout, template
        // and CSRF value.
        assertEquals(Set.of("layoutName", "templateName", "pmpcp"), model("LdapGroupsResult").keySet());

        String ops = "cn=Ops,ou=groups," + DirectoryServer.BASE_DN;
        // Ops is saved as selected for access control 501, the same id the request passes, so only
        // Ops should be marked as existing.
        LocalGroupElevation.addLdapJitSelectedGroups(new JSONArray().put(new JSONObject().put("groupDn", ops)), 501L);
        JSONArray groups = model("LdapGroupsResult", "RESOURCEID", String.valueOf(ldapResourceId), "SEARCH", "cn=o",
                "ACCESSCONTROLID", "501").getJSONArray("ldapGroups");
        assertEquals(3, groups.length());
        for (int i = 0; i < groups.length(); i++) {
            assertEquals(ops.equals(groups.getJSONObject(i).getString("dn")), groups.getJSONObject(i).getBoolean("isExist"));
        }

        // The semicolon makes the search text invalid, so the model carries the error keys, an
        // empty errorCode and a count of 0.
        JSONObject invalid = model("LdapGroupsResult", "RESOURCEID", String.valueOf(ldapResourceId), "SEARCH", "Ops;rm");
        assertEquals("java.ldap.jit.search.invalid_input", invalid.getString("errorMessage"));
        assertEquals("java.ldap.jit.search.fix.invalid_input", invalid.getString("errorGuidance"));
        assertEquals("", invalid.getString("errorCode"));
        assertEquals(0, invalid.getInt("totalGroupCount"));
    }
}
