/*
 * Builds the circuit audit query with ZohoCircuitsAuditTableController for a request by "erin",
 * runs it against the persistence layer and compares the circuit names that come back. The four
 * audit rows cover every case. Erin ran one circuit, owns one that frank ran, and both ran and
 * owns a third. The fourth is frank's alone, and the expected lists never include it for the table
 * view. The tests check the user filter, the newest-first order, and calendar bounds given from
 * either end or both.
 */
package com.calvodex.pam360.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Row;
import com.calvodex.pam360.Requests;
import com.calvodex.pam360.ServerData;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 12: the circuit audit table's query, run as the server runs it.
 */
class ZohoCircuitsAuditTableControllerTest {

    /**
     * Local midnight of the date in the system zone plus one hour. For example, "2026-03-01"
     * becomes 01:00 that day, so each row sits inside its day and inclusive day bounds can be
     * checked either way.
     */
    private static long day(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 3_600_000L;
    }

    @BeforeAll
    static void circuitAudit() throws Exception {
        long erin = ServerData.insert("Ptrx_Users", "USERNAME", "erin").getLong("USER_ID");
        long frank = ServerData.insert("Ptrx_Users", "USERNAME", "frank").getLong("USER_ID");
        // The timestamps run 01, 05, 09 and 07 March, so the expected order only comes from
        // sorting, not from insertion order.
        ServerData.insert("PAM_CircuitAudit", "CIRCUITNAME", "rotate-keys", "TIMESTAMP", day("2026-03-01"), "USERNAME", "erin",
                "EXECUTIONID", "x1", "USERID", erin, "OWNERID", frank);
        ServerData.insert("PAM_CircuitAudit", "CIRCUITNAME", "patch-web", "TIMESTAMP", day("2026-03-05"), "USERNAME", "frank",
                "EXECUTIONID", "x2", "USERID", frank, "OWNERID", erin);
        ServerData.insert("PAM_CircuitAudit", "CIRCUITNAME", "backup-db", "TIMESTAMP", day("2026-03-09"), "USERNAME", "erin",
                "EXECUTIONID", "x3", "USERID", erin, "OWNERID", erin);
        ServerData.insert("PAM_CircuitAudit", "CIRCUITNAME", "frank-only", "TIMESTAMP", day("2026-03-07"), "USERNAME", "frank",
                "EXECUTIONID", "x4", "USERID", frank, "OWNERID", frank);
    }

    private static List<String> circuits(String viewName, String... parameters) throws Exception {
        ViewContext viewContext = new ViewContext(Requests.request("erin", List.of(), parameters), viewName);
        // Only the query is built here; it is then run directly, so no view rendering takes part.
        SelectQuery query = new ZohoCircuitsAuditTableController().fetchAndCacheSelectQuery(viewContext);
        List<String> names = new ArrayList<>();
        for (Iterator<Row> it = PersistenceHandler.persistence.get(query).getRows("PAM_CircuitAudit"); it.hasNext(); ) {
            names.add((String) it.next().get("CIRCUITNAME"));
        }
        return names;
    }

    @Test
    void givesTheRowsTheUserRanOrOwnsNewestFirst() throws Exception {
        // Newest first: 9 March, 5 March, 1 March; frank-only is left out because erin neither ran
        // nor owns it.
        assertEquals(List.of("backup-db", "patch-web", "rotate-keys"), circuits("ZohoCircuitsAuditTable"));
    }

    @Test
    void keepsToTheCalendarRangeFromEitherEnd() throws Exception {
        // Between 2 and 8 March only patch-web and frank-only fall in range, and frank-only is not
        // erin's.
        assertEquals(List.of("patch-web"), circuits("ZohoCircuitsAuditTable",
                "calendarStartDate", "2026-03-02", "calendarEndDate", "2026-03-08"));
        // Rows on the start day itself are kept: 5 March counts as within a range starting
        // 2026-03-05.
        assertEquals(List.of("backup-db", "patch-web"), circuits("ZohoCircuitsAuditTable", "calendarStartDate", "2026-03-05"));
        // An end date keeps rows on that day too: 1 March at 01:00 is within a range ending
        // 2026-03-01.
        assertEquals(List.of("rotate-keys"), circuits("ZohoCircuitsAuditTable", "calendarEndDate", "2026-03-01"));
    }

    @Test
    void otherViewsKeepTheParentsQuery() throws Exception {
        // For another view name no user filter applies, so all four rows come back.
        assertEquals(4, circuits("PAM_CircuitAudit").size());
    }
}
