package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Stand-in for the server class of this name.
 */
public class CalendarFilterUtil {

    /**
     * A condition that the column's time in milliseconds lies from the start of the start date to
     * the end of the end date (yyyy-MM-dd, in this machine's time zone); either end may be left
     * out. Null when neither is given.
     */
    public static Criteria buildDateRangeCriteria(String tableName, String columnName, String startDate, String endDate) {
        Criteria range = null;
        if (startDate != null && !startDate.trim().isEmpty()) {
            range = new Criteria(Column.getColumn(tableName, columnName), startOfDay(LocalDate.parse(startDate.trim())), Criteria.GREATER_EQUAL);
        }
        if (endDate != null && !endDate.trim().isEmpty()) {
            Criteria end = new Criteria(Column.getColumn(tableName, columnName),
                    startOfDay(LocalDate.parse(endDate.trim()).plusDays(1)) - 1, Criteria.LESS_EQUAL);
            range = range == null ? end : range.and(end);
        }
        return range;
    }

    private static long startOfDay(LocalDate date) {
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
