package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the server's query API class of this name: rows to insert into one table.
 */
public class InsertQueryImpl {

    private final String tableName;
    private final List<Row> rows;

    public InsertQueryImpl(String tableName, int rowCount) {
        this.tableName = tableName;
        this.rows = new ArrayList<>(rowCount);
    }

    public void addRow(Row row) {
        rows.add(row);
    }

    public String getTableName() {
        return tableName;
    }

    public List<Row> getRows() {
        return rows;
    }
}
