package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.HashMap;

/**
 * Stand-in for the server class of this name: the entry to its persistence and to the data it
 * keeps about resources, accounts and users. Everything is read from tables of the persistence
 * stand-in, which the server's part (the examples, the tests) fills:
 * <ul>
 * <li>Ptrx_Resources: RESOURCEID, RESOURCENAME, DNSNAME, DOMAINNAME, RESOURCETYPE</li>
 * <li>Ptrx_Accounts: ACCOUNTID, RESOURCEID, LOGINNAME, PASSWDID, PASSWORD, DISTINGUISHEDNAME</li>
 * <li>Ptrx_ResourceSync: RESOURCEID, ACCOUNTID (the sync account), PORT, PROMPTS, ACCOUNTTYPE</li>
 * <li>Ptrx_Users: USER_ID, USERNAME</li>
 * <li>Ptrx_Audit: one row per resourceAudit call</li>
 * </ul>
 */
public class PersistenceHandler {

    public static final Persistence persistence = new Persistence();

    public static DataObject getObjects(String tableName, String column, Object value) throws Exception {
        return getObjects(tableName, new Criteria(new Column(tableName, column), value, Criteria.EQUAL));
    }

    public static DataObject getObjects(String tableName, String column, Object value, boolean fromCache) throws Exception {
        return getObjects(tableName, column, value);
    }

    public static DataObject getObjects(String tableName, Criteria criteria) throws Exception {
        return persistence.select(tableName, criteria);
    }

    public static DataObject update(DataObject dataObject) throws Exception {
        return persistence.update(dataObject);
    }

    public static void delete(Criteria criteria) throws Exception {
        persistence.delete(criteria.getTableName(), criteria);
    }

    static Row first(String tableName, String column, Object value) {
        return persistence.select(tableName, new Criteria(new Column(tableName, column), value, Criteria.EQUAL)).getFirstRow(tableName);
    }

    static Object value(String tableName, String keyColumn, Object key, String column) {
        Row row = first(tableName, keyColumn, key);
        return row == null ? null : row.get(column);
    }

    public static String getDNSName(Long resourceId) {
        return (String) value("Ptrx_Resources", "RESOURCEID", resourceId, "DNSNAME");
    }

    public static String getResourceDomain(Long resourceId) {
        return (String) value("Ptrx_Resources", "RESOURCEID", resourceId, "DOMAINNAME");
    }

    public static String getResourceName(Long resourceId) {
        return (String) value("Ptrx_Resources", "RESOURCEID", resourceId, "RESOURCENAME");
    }

    /**
     * The resource type in lower case, e.g. "windowsdomain".
     */
    public static String getSyncType(Long resourceId) {
        String type = (String) value("Ptrx_Resources", "RESOURCEID", resourceId, "RESOURCETYPE");
        return type == null ? null : type.toLowerCase();
    }

    /**
     * The resource's sync account: ACCOUNTTYPE of the sync row, the account's login name as
     * USERNAME and its password as USERPASSWORD; empty when no sync account is set.
     */
    public static HashMap<String, Object> getWindowsDomainProperties(Long resourceId) {
        HashMap<String, Object> properties = new HashMap<>();
        Row sync = first("Ptrx_ResourceSync", "RESOURCEID", resourceId);
        Row account = sync == null ? null : first("Ptrx_Accounts", "ACCOUNTID", sync.get("ACCOUNTID"));
        if (account != null) {
            properties.put("ACCOUNTTYPE", sync.get("ACCOUNTTYPE"));
            properties.put("USERNAME", account.get("LOGINNAME"));
            properties.put("USERPASSWORD", account.get("PASSWORD"));
        }
        return properties;
    }

    public static Long getPasswordId(Long accountId) {
        return (Long) value("Ptrx_Accounts", "ACCOUNTID", accountId, "PASSWDID");
    }

    public static String getPassword(Long passwordId) {
        return (String) value("Ptrx_Accounts", "PASSWDID", passwordId, "PASSWORD");
    }

    public static Long getUserId(String userName) {
        return (Long) value("Ptrx_Users", "USERNAME", userName, "USER_ID");
    }

    public static void resourceAudit(String resourceName, String accountName, String loginUser, String ipAddress,
            String auditType, String reason, Object ticketId, Object notes, int clientType) throws Exception {
        Row audit = new Row("Ptrx_Audit");
        audit.set("RESOURCENAME", resourceName);
        audit.set("ACCOUNTNAME", accountName);
        audit.set("LOGINUSER", loginUser);
        audit.set("IPADDRESS", ipAddress);
        audit.set("OPERATION", auditType);
        audit.set("REASON", reason);
        audit.set("CLIENTTYPE", (long) clientType);
        audit.set("TIMESTAMP", System.currentTimeMillis());
        DataObject dataObject = new DataObject();
        dataObject.addRow(audit);
        update(dataObject);
    }

    public static void resourceAudit(String resourceName, String accountName, String loginUser, String ipAddress,
            String auditType, String reason) throws Exception {
        resourceAudit(resourceName, accountName, loginUser, ipAddress, auditType, reason, null, null, 0);
    }
}
