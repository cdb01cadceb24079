package com.adventnet.persistence;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the server's persistence class of this name: one row of a table, as column
 * values. Columns that the server keeps as large objects are read back as a fresh InputStream of
 * the text stored in them.
 */
public class Row {

    private static final Set<String> STREAM_COLUMNS = new HashSet<>(Arrays.asList("GROUPNAMES", "AVAILABLEGROUPNAMES"));

    private final String tableName;
    final Map<String, Object> values = new LinkedHashMap<>();
    /** The stored row this row was read from, if it was read from the store. */
    Row stored;

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void set(String column, Object value) {
        values.put(column, value);
    }

    public Object get(String column) {
        Object value = values.get(column);
        if (value instanceof String && STREAM_COLUMNS.contains(column)) {
            return new ByteArrayInputStream(((String) value).getBytes(StandardCharsets.UTF_8));
        }
        return value;
    }

    public Long getLong(String column) {
        Object value = values.get(column);
        return value == null ? null : ((Number) value).longValue();
    }

    Row copy(Iterable<String> columns) {
        Row copy = new Row(tableName);
        for (String column : columns) {
            if (values.containsKey(column)) {
                copy.values.put(column, values.get(column));
            }
        }
        copy.stored = this;
        return copy;
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
