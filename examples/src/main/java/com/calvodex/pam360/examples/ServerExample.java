/*
 * Fills the persistence tables with users, Windows and LDAP resources, accounts, a gateway,
 * settings and circuit audit rows. Then it calls the view controller, the circuit audit table
 * controller, the gateway menu handler and LocalGroupElevation with fake requests, printing each
 * result. All data is inserted before any call, because the classes read it back through
 * PersistenceHandler. The directory server is started first and stopped in main's finally block.
 * Its port is stored in the LDAP resource's sync row so that LDAP calls reach it.
 */
package com.calvodex.pam360.examples;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberTableController;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.pam360.client.controller.Pam360ClientViewController;
import com.calvodex.pam360.client.controller.ZohoCircuitsAuditTableController;
import com.calvodex.pam360.elevation.LocalGroupElevation;
import com.calvodex.pam360.menuhandler.AppGatewayMenuHandler;
import com.calvodex.pam360.standin.DirectoryServer;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the server's part for the classes of 001_pam360: puts the server's data into the
 * stand-in tables, starts the directory stand-in, builds requests and calls the classes as the
 * server does, printing what each gives back.
 */
public final class ServerExample {

    /**
     * Takes alternating column names and values, so an odd-length list fails at the last index.
     * Callers read id columns they never set, such as USER_ID or RESOURCEID, from the returned row
     * after PersistenceHandler.update.
     */
    private static Row insert(String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        DataObject dataObject = new DataObject();
        dataObject.addRow(row);
        PersistenceHandler.update(dataObject);
        return row;
    }

    /** A request of the administrator "admin", who holds the ApplicationGateway role. */
    private static HttpServletRequest request(String... parameters) {
        // Parameters come as name, value pairs; a name that was never given reads back as null
        // from getParameter.
        Map<String, String> parameterMap = new HashMap<>();
        for (int i = 0; i < parameters.length; i += 2) {
            parameterMap.put(parameters[i], parameters[i + 1]);
        }
        // A dynamic proxy answers only the five methods below. Any other call throws
        // UnsupportedOperationException, which shows at once what else a class under test asks of
        // the request.
        return (HttpServletRequest) Proxy.newProxyInstance(ServerExample.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter": return parameterMap.get((String) args[0]);
                        // pmpcc is the cookie name SecurityUtil.getCSRFCookie looks for, so that
                        // call yields this token.
                        case "getCookies": return new Cookie[]{new Cookie("pmpcc", "csrf-token-of-admin")};
                        case "getRemoteUser": return "admin";
                        case "getRemoteAddr": return "127.0.0.1";
                        // Only the ApplicationGateway role is granted; every other role check is
                        // false.
                        case "isUserInRole": return "ApplicationGateway".equals(args[0]);
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    public static void main(String[] args) throws Exception {
        // Port 0 asks for a free port, and run reads the port actually bound through getPort
        // rather than assuming one.
        DirectoryServer directory = DirectoryServer.start(0);
        try {
            run(directory);
        } finally {
            // Stops the directory even when run throws.
            directory.stop();
        }
    }

    private static void run(DirectoryServer directory) throws Exception {
        // The server's data.
        long adminId = insert("Ptrx_Users", "USERNAME", "admin").getLong("USER_ID");
        long windows = insert("Ptrx_Resources", "RESOURCENAME", "win-app-01", "DNSNAME", "win-app-01.example.local",
                "RESOURCETYPE", "Windows").getLong("RESOURCEID");
        long windowsAdmin = insert("Ptrx_Accounts", "RESOURCEID", windows, "LOGINNAME", "Administrator", "PASSWORD", "Win#Pass1",
                "PASSWDID", 1001L).getLong("ACCOUNTID");
        long serviceAccount = insert("Ptrx_Accounts", "RESOURCEID", windows, "LOGINNAME", "svc-app", "PASSWORD", "App#Pass1",
                "PASSWDID", 1002L).getLong("ACCOUNTID");
        insert("Ptrx_ResourceSync", "RESOURCEID", windows, "ACCOUNTID", windowsAdmin, "ACCOUNTTYPE", "windows");
        insert("PAM_WindowsHosts", "HOST", "win-app-01.example.local", "USERNAME", "win-app-01.example.local\\Administrator",
                "PASSWORD", "Win#Pass1");
        insert("PAM_WindowsLocalGroups", "HOST", "win-app-01.example.local", "GROUPNAME", "Administrators", "MEMBERS", "Administrator");
        insert("PAM_WindowsLocalGroups", "HOST", "win-app-01.example.local", "GROUPNAME", "Remote Desktop Users", "MEMBERS", "");
        long ldap = insert("Ptrx_Resources", "RESOURCENAME", "corp-ldap", "DNSNAME", "127.0.0.1", "RESOURCETYPE", "LDAP").getLong("RESOURCEID");
        long ldapAdmin = insert("Ptrx_Accounts", "RESOURCEID", ldap, "LOGINNAME", "admin", "PASSWORD", DirectoryServer.ADMIN_PASSWORD,
                "PASSWDID", 1003L, "DISTINGUISHEDNAME", DirectoryServer.ADMIN_DN).getLong("ACCOUNTID");
        long alice = insert("Ptrx_Accounts", "RESOURCEID", ldap, "LOGINNAME", "alice", "PASSWORD", "Alice#2024", "PASSWDID", 1004L,
                "DISTINGUISHEDNAME", "uid=alice,ou=people," + DirectoryServer.BASE_DN).getLong("ACCOUNTID");
        insert("Ptrx_ResourceSync", "RESOURCEID", ldap, "ACCOUNTID", ldapAdmin, "PORT", (long) directory.getPort(), "PROMPTS", "PLAIN");
        insert("AMP_HttpJumpServer", "HOST", "jump.example.local", "PORT", 8443L, "ENABLED", true);
        insert("PAM_RemoteConnectProxy", "RESOURCEID", windows, "USER_ID", adminId);
        insert("PAM_ADGroups", "DOMAINNAME", "CORP", "GROUPNAME", "Domain Admins", "DISTINGUISHEDNAME", "CN=Domain Admins,DC=corp");
        insert("Ptrx_Settings", "NAME", "APPGATEWAY_VERSION", "VALUE", "1300");
        insert("Ptrx_Settings", "NAME", "SECONDARY_SERVER", "VALUE", "false");
        long gateway = insert("AG_Gateways", "CONNECTED", true, "ENABLED", true, "INTEGRATED", true, "STATE", 1L, "STATUS", 0L,
                "VERSION", 1200.0).getLong("GATEWAYID");
        long now = System.currentTimeMillis();
        // Two runs are by admin, one a day old (86,400,000 ms earlier) and one now. A third, also
        // now, has user and owner ids other than admin's, to set against the admin's rows printed
        // below.
        insert("PAM_CircuitAudit", "CIRCUITNAME", "rotate-keys", "TIMESTAMP", now - 86_400_000L, "USERNAME", "admin", "EXECUTIONID", "e1",
                "USERID", adminId, "OWNERID", adminId);
        insert("PAM_CircuitAudit", "CIRCUITNAME", "patch-web", "TIMESTAMP", now, "USERNAME", "admin", "EXECUTIONID", "e2",
                "USERID", adminId, "OWNERID", adminId);
        insert("PAM_CircuitAudit", "CIRCUITNAME", "someone-else", "TIMESTAMP", now, "USERNAME", "bob", "EXECUTIONID", "e3",
                "USERID", adminId + 1000, "OWNERID", adminId + 1000);

        System.out.println("== View models");
        Pam360ClientViewController views = new Pam360ClientViewController();
        // NoSuchView is included to show what the controller returns for a view name it does not
        // serve.
        for (String view : new String[]{"HttpsProxyServer", "RemoteConnectProxyServer", "ADGroupsView", "LdapGroupsView", "NoSuchView"}) {
            System.out.println(view + ": " + views.getModelAsJSON(new ViewContext(request(), view)));
        }
        // These two result views need request parameters: a domain name, and a resource id with a
        // search filter.
        System.out.println("ADGroupsResult: " + views.getModelAsJSON(new ViewContext(request("DOMAINNAME", "CORP"), "ADGroupsResult")));
        System.out.println("LdapGroupsResult: " + views.getModelAsJSON(new ViewContext(
                request("RESOURCEID", String.valueOf(ldap), "SEARCH", "cn=Dev"), "LdapGroupsResult")));

        System.out.println("== Circuit audit rows of admin");
        // fetchAndCacheSelectQuery is declared on PMPEmberTableController and is not accessible
        // from here. It is therefore looked up and opened by reflection, then invoked on the
        // subclass instance, and the query it returns is run directly through
        // PersistenceHandler.persistence.
        Method fetch = PMPEmberTableController.class.getDeclaredMethod("fetchAndCacheSelectQuery", ViewContext.class);
        fetch.setAccessible(true);
        // Constructing the ViewContext also makes it the thread's current context, so
        // ViewContext.getCurrentContext sees it during this call.
        SelectQuery query = (SelectQuery) fetch.invoke(new ZohoCircuitsAuditTableController(),
                new ViewContext(request(), "ZohoCircuitsAuditTable"));
        for (Iterator<Row> it = PersistenceHandler.persistence.get(query).getRows("PAM_CircuitAudit"); it.hasNext(); ) {
            System.out.println("  " + it.next());
        }

        System.out.println("== Menu options for gateway " + gateway);
        // The row the menu handler sees carries only appGatewayId. TransformerContext copies this
        // map, so later changes to it would not reach the handler.
        Map<String, Object> gatewayRow = new HashMap<>();
        gatewayRow.put("appGatewayId", gateway);
        for (String item : new String[]{"AppGatewayDetailsSliderMenuItem", "AppGatewayVersionMenuItem", "AppGatewayActionsMenuItem",
                "AppGatewayStatusToggleMenuItem", "AppGatewayEditActionMenuItem", "AppGatewayResourcesStatusMenuItem",
                "AppGatewayStateMenuItem", "AddGatewayMenuItem", "DeleteGatewayMenuItem"}) {
            System.out.println(item + ": " + new AppGatewayMenuHandler().getExtraOptions(item,
                    new ViewContext(request("gatewayId", String.valueOf(gateway)), "AppGatewayList"), new TransformerContext(0, gatewayRow)));
        }

        System.out.println("== Local-group elevation on win-app-01");
        HashMap<String, Boolean> features = new HashMap<>();
        features.put("GroupElevation", true);
        // Every local-group call passes the same id 7, so the features and selected group saved
        // here are what getLocalGroupData reads back.
        LocalGroupElevation.addLocalGroupFeatures(features, 7L);
        LocalGroupElevation.addLocalSelectedGroups("Remote Desktop Users", 7L);
        System.out.println("settings: " + LocalGroupElevation.getLocalGroupData(7L));
        // Listing, elevating svc-app, listing again and revoking run in this order, so the second
        // listing comes after the elevation and before the revoke.
        System.out.println("local groups: " + LocalGroupElevation.getLocalGroupList(windows, "Remote Desktop Users", false));
        System.out.println("elevate svc-app: " + LocalGroupElevation.addLocalGroupActions(7L, windows, serviceAccount, 1));
        System.out.println("groups now: " + LocalGroupElevation.getLocalGroupList(windows, "", true));
        System.out.println("revoke svc-app: " + LocalGroupElevation.removeLocalGroupActions(windows, serviceAccount, 1));

        System.out.println("== LDAP JIT on corp-ldap");
        LocalGroupElevation.addLdapJitFeatures(features, 8L);
        // Takes the first group the search returns for cn=Developers; an empty groups array makes
        // getJSONObject(0) throw.
        JSONObject developers = LocalGroupElevation.searchLdapGroups(ldap, "cn=Developers", "admin", "127.0.0.1")
                .getJSONArray("groups").getJSONObject(0);
        // The selected group is rebuilt from the search result's dn, name, type and member
        // attributes, under the key names addLdapJitSelectedGroups is given.
        LocalGroupElevation.addLdapJitSelectedGroups(new JSONArray(Arrays.asList(new JSONObject().put("groupDn", developers.getString("dn"))
                .put("groupName", developers.getString("name")).put("groupType", developers.getString("type"))
                .put("memberAttribute", developers.getString("memberAttribute"))
                .put("memberValueAttribute", developers.getString("memberValueAttribute")))), 8L);
        System.out.println("configured: " + LocalGroupElevation.isLdapJitConfigured(8L) + " " + LocalGroupElevation.getLdapJitGroupData(8L));
        LocalGroupElevation.ldapElevate(8L, ldap, alice, "alice", "admin", "127.0.0.1", 1);
        // Reads the group entry straight from the directory over a fresh connection, closed by
        // try-with-resources, to print its memberUid values after ldapElevate.
        try (LDAPConnection connection = new LDAPConnection("127.0.0.1", directory.getPort())) {
            System.out.println("after elevate, memberUid of Developers: "
                    + Arrays.toString(connection.getEntry(developers.getString("dn")).getAttributeValues("memberUid")));
        }
        LocalGroupElevation.ldapDelegate(ldap, alice, "alice", 1);

        System.out.println("== Audit");
        // Prints the Ptrx_Audit rows with their resource, account, operation and reason columns.
        for (Iterator<Row> it = PersistenceHandler.persistence.select("Ptrx_Audit", null).getRows("Ptrx_Audit"); it.hasNext(); ) {
            Row audit = it.next();
            System.out.println("  " + audit.get("RESOURCENAME") + " / " + audit.get("ACCOUNTNAME") + ": " + audit.get("OPERATION")
                    + " - " + audit.get("REASON"));
        }
    }
}
