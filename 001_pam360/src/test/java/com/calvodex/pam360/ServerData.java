package com.calvodex.pam360;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plays the server's part for the tests: puts its data into the tables of the persistence
 * stand-in, through Row, DataObject and PersistenceHandler.update, and reads back what the code
 * stored and audited.
 */
public final class ServerData {

    private static final AtomicLong PASSWORD_IDS = new AtomicLong(9000);

    private ServerData() {
    }

    public static Row insert(String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        DataObject dataObject = new DataObject();
        dataObject.addRow(row);
        PersistenceHandler.update(dataObject);
        return row;
    }

    public static long resource(String name, String dnsName, String type) throws Exception {
        return insert("Ptrx_Resources", "RESOURCENAME", name, "DNSNAME", dnsName, "RESOURCETYPE", type).getLong("RESOURCEID");
    }

    /** An account of the resource; its password id is returned by passwordId. */
    public static long account(long resourceId, String loginName, String password, String distinguishedName) throws Exception {
        return insert("Ptrx_Accounts", "RESOURCEID", resourceId, "LOGINNAME", loginName, "PASSWORD", password,
                "PASSWDID", PASSWORD_IDS.incrementAndGet(), "DISTINGUISHEDNAME", distinguishedName).getLong("ACCOUNTID");
    }

    public static List<Row> rows(String table, String column, Object value) throws Exception {
        List<Row> rows = new ArrayList<>();
        for (Iterator<Row> it = PersistenceHandler.getObjects(table, column, value).getRows(table); it.hasNext(); ) {
            rows.add(it.next());
        }
        return rows;
    }

    /** What was audited with this value in the column, as "OPERATION | REASON". */
    public static List<String> audits(String column, String value) throws Exception {
        List<String> audits = new ArrayList<>();
        for (Row row : rows("Ptrx_Audit", column, value)) {
            audits.add(row.get("OPERATION") + " | " + row.get("REASON"));
        }
        return audits;
    }
}
