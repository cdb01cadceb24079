package com.adventnet.ds.query;

/**
 * Stand-in for the server's query API class of this name: a table named in a query.
 */
public class Table {

    private final String tableName;

    private Table(String tableName) {
        this.tableName = tableName;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public String getTableName() {
        return tableName;
    }
}
