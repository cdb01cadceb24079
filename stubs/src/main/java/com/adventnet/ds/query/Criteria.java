/*
 * In this stub, a match takes one row per table, keyed by table name. An and/or node combines both
 * sides, and a leaf compares one column's value. Null matches only under EQUAL against null,
 * numbers compare as long values, and mismatched types compare by their strings.
 */
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.Map;

/**
 * Stand-in for the server's query API class of this name: a condition on a column's value, or
 * two conditions joined by and / or.
 */
public class Criteria {

    public static final int EQUAL = 0;
    public static final int GREATER_EQUAL = 4;
    public static final int LESS_EQUAL = 6;

    private final Column column;
    private final Object value;
    private final int comparator;
    private final Criteria left;
    private final Criteria right;
    private final boolean isAnd;

    public Criteria(Column column, Object value, int comparator) {
        if (comparator != EQUAL && comparator != GREATER_EQUAL && comparator != LESS_EQUAL) {
            throw new IllegalArgumentException("Unsupported comparator " + comparator);
        }
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.left = null;
        this.right = null;
        this.isAnd = false;
    }

    private Criteria(Criteria left, Criteria right, boolean isAnd) {
        this.column = null;
        this.value = null;
        this.comparator = EQUAL;
        this.left = left;
        this.right = right;
        this.isAnd = isAnd;
    }

    public Criteria and(Criteria other) {
        return new Criteria(this, other, true);
    }

    public Criteria or(Criteria other) {
        return new Criteria(this, other, false);
    }

    /**
     * The table of the (first) column this condition is on.
     */
    public String getTableName() {
        return left != null ? left.getTableName() : column.getTableName();
    }

    /**
     * Whether a row of each table, keyed by table name, meets this condition.
     */
    public boolean matches(Map<String, Row> rowsByTable) {
        if (left != null) {
            return isAnd ? left.matches(rowsByTable) && right.matches(rowsByTable)
                    : left.matches(rowsByTable) || right.matches(rowsByTable);
        }
        Row row = rowsByTable.get(column.getTableName());
        Object actual = row == null ? null : row.get(column.getColumnName());
        if (actual == null || value == null) {
            return comparator == EQUAL && actual == value;
        }
        int order;
        if (actual instanceof Number && value instanceof Number) {
            order = Long.compare(((Number) actual).longValue(), ((Number) value).longValue());
        } else if (actual instanceof Comparable && actual.getClass() == value.getClass()) {
            @SuppressWarnings("unchecked")
            Comparable<Object> comparable = (Comparable<Object>) actual;
            order = comparable.compareTo(value);
        } else {
            order = actual.toString().compareTo(value.toString());
        }
        return comparator == EQUAL ? order == 0 : comparator == GREATER_EQUAL ? order >= 0 : order <= 0;
    }
}
