package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for the server's persistence service: in-memory tables, one store per JVM. Rows are
 * handed out as copies, so only what is given back through update, add or delete changes the
 * store. A table with an id column gets a generated Long id for every inserted row that lacks one.
 */
public class Persistence {

    private static final Map<String, String> ID_COLUMNS = new HashMap<>();

    static {
        ID_COLUMNS.put("PAM_LOCALGROUP_ActiveSessions", "LOCALGROUPACTIVESESSIONID");
        ID_COLUMNS.put("PAM_LOCALGROUP_ActiveSelectedGroups", "LOCALGROUPACTIVESESSIONID");
        ID_COLUMNS.put("PAM_ALLLOCALGROUPS", "RESOURCEID");
        ID_COLUMNS.put("PAM_LDAP_JIT_GROUPS", "LDAP_JIT_GROUP_ID");
        ID_COLUMNS.put("PAM_LDAP_JIT_AC_GROUP_MAPPING", "MAPPING_ID");
        ID_COLUMNS.put("PAM_LDAP_JIT_ELEVATED_ACCOUNTS", "ELEVATED_ID");
        ID_COLUMNS.put("PAM_CircuitAudit", "PAMCIRCUITID");
        ID_COLUMNS.put("Ptrx_Resources", "RESOURCEID");
        ID_COLUMNS.put("Ptrx_Accounts", "ACCOUNTID");
        ID_COLUMNS.put("Ptrx_ResourceSync", "RESOURCEID");
        ID_COLUMNS.put("Ptrx_Users", "USER_ID");
        ID_COLUMNS.put("Ptrx_Audit", "AUDITID");
        ID_COLUMNS.put("AG_Gateways", "GATEWAYID");
    }

    private final Map<String, List<Row>> tables = new HashMap<>();
    private long nextId = 1;

    private List<Row> table(String tableName) {
        return tables.computeIfAbsent(tableName, name -> new ArrayList<>());
    }

    /**
     * The rows of one table that meet the criteria, as copies.
     */
    public synchronized DataObject select(String tableName, Criteria criteria) {
        DataObject result = new DataObject();
        for (Row row : table(tableName)) {
            if (criteria == null || criteria.matches(Collections.singletonMap(tableName, row))) {
                result.put(row.copy(row.values.keySet()));
            }
        }
        return result;
    }

    /**
     * Inserts the rows added to the DataObject and stores the rows given to updateRow: a row read
     * from the store replaces the row it was read from, a new row the stored row with the same id.
     */
    public synchronized DataObject update(DataObject dataObject) {
        for (Row row : dataObject.added) {
            insert(row);
        }
        for (Row row : dataObject.updated) {
            Row target = row.stored;
            String idColumn = ID_COLUMNS.get(row.getTableName());
            if (target == null && idColumn != null && row.values.get(idColumn) != null) {
                for (Row stored : table(row.getTableName())) {
                    if (row.values.get(idColumn).equals(stored.values.get(idColumn))) {
                        target = stored;
                    }
                }
            }
            if (target != null) {
                target.values.putAll(row.values);
                dataObject.put(row);
            }
        }
        dataObject.added.clear();
        dataObject.updated.clear();
        return dataObject;
    }

    private void insert(Row row) {
        String idColumn = ID_COLUMNS.get(row.getTableName());
        if (idColumn != null && row.values.get(idColumn) == null) {
            row.set(idColumn, nextId++);
        }
        Row stored = new Row(row.getTableName());
        stored.values.putAll(row.values);
        table(row.getTableName()).add(stored);
        row.stored = stored;
    }

    /**
     * Deletes the rows of the criteria's table that meet it.
     */
    public synchronized void delete(String tableName, Criteria criteria) {
        table(tableName).removeIf(row -> criteria.matches(Collections.singletonMap(tableName, row)));
    }

    public synchronized void add(InsertQueryImpl query) throws Exception {
        for (Row row : query.getRows()) {
            insert(row);
        }
    }

    public synchronized void delete(DeleteQuery query) throws Exception {
        delete(query.getTableName(), query.getCriteria());
    }

    /**
     * Runs a select: the base table inner-joined with each join's table, the rows that meet the
     * criteria, in sort order, with the selected columns of each table.
     */
    public synchronized DataObject get(SelectQuery query) throws Exception {
        List<Map<String, Row>> tuples = new ArrayList<>();
        for (Row row : table(query.getTableName())) {
            Map<String, Row> tuple = new LinkedHashMap<>();
            tuple.put(query.getTableName(), row);
            tuples.add(tuple);
        }
        for (Join join : query.getJoins()) {
            List<Map<String, Row>> joined = new ArrayList<>();
            for (Map<String, Row> tuple : tuples) {
                for (Row referenced : table(join.getReferencedTable())) {
                    if (joins(tuple.get(join.getBaseTable()), referenced, join)) {
                        Map<String, Row> wider = new LinkedHashMap<>(tuple);
                        wider.put(join.getReferencedTable(), referenced);
                        joined.add(wider);
                    }
                }
            }
            tuples = joined;
        }
        if (query.getCriteria() != null) {
            tuples.removeIf(tuple -> !query.getCriteria().matches(tuple));
        }
        Comparator<Map<String, Row>> order = (a, b) -> 0;
        for (SortColumn sort : query.getSortColumns()) {
            Column column = sort.getColumn();
            Comparator<Map<String, Row>> byColumn = Comparator.comparing(
                    tuple -> (Comparable) tuple.get(column.getTableName()).get(column.getColumnName()),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(sort.isAscending() ? byColumn : byColumn.reversed());
        }
        tuples.sort(order);
        DataObject result = new DataObject();
        Map<Row, Row> copies = new HashMap<>();
        for (Map<String, Row> tuple : tuples) {
            for (Map.Entry<String, Row> entry : tuple.entrySet()) {
                Set<String> columns = new LinkedHashSet<>();
                for (Column column : query.getSelectColumns()) {
                    if (column.getTableName().equals(entry.getKey())) {
                        columns.add(column.getColumnName());
                    }
                }
                Row stored = entry.getValue();
                result.put(copies.computeIfAbsent(stored, s -> s.copy(columns.isEmpty() ? s.values.keySet() : columns)));
            }
        }
        return result;
    }

    private static boolean joins(Row base, Row referenced, Join join) {
        for (int i = 0; i < join.getBaseColumns().length; i++) {
            Object a = base.values.get(join.getBaseColumns()[i]);
            Object b = referenced.values.get(join.getReferencedColumns()[i]);
            if (a == null || !(Objects.equals(a, b) || (a instanceof Number && b instanceof Number
                    && ((Number) a).longValue() == ((Number) b).longValue()))) {
                return false;
            }
        }
        return true;
    }
}
