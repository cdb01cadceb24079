package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server's persistence class of this name: the rows a read gave, by table, and
 * the rows to add or update when it is handed back to PersistenceHandler.update.
 */
public class DataObject {

    private final Map<String, List<Row>> rows = new LinkedHashMap<>();
    final List<Row> added = new ArrayList<>();
    final List<Row> updated = new ArrayList<>();

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public boolean containsTable(String tableName) {
        return rows.containsKey(tableName);
    }

    public Row getFirstRow(String tableName) {
        List<Row> tableRows = rows.get(tableName);
        return tableRows == null ? null : tableRows.get(0);
    }

    public Iterator<Row> getRows(String tableName) {
        return rows.getOrDefault(tableName, Collections.emptyList()).iterator();
    }

    public Object getFirstValue(String tableName, String column) {
        Row row = getFirstRow(tableName);
        return row == null ? null : row.get(column);
    }

    public void addRow(Row row) {
        put(row);
        added.add(row);
    }

    public void updateRow(Row row) {
        updated.add(row);
    }

    void put(Row row) {
        List<Row> tableRows = rows.computeIfAbsent(row.getTableName(), table -> new ArrayList<>());
        for (Row present : tableRows) {
            if (present == row) {
                return;
            }
        }
        tableRows.add(row);
    }
}
