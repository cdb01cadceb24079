package com.adventnet.ds.query;

import java.util.List;

/**
 * Stand-in for the server's query API interface of this name: a select over a table and its
 * joins.
 */
public interface SelectQuery {

    void addSelectColumn(Column column);

    void addJoin(Join join);

    void addSortColumn(SortColumn sortColumn);

    void setCriteria(Criteria criteria);

    String getTableName();

    List<Column> getSelectColumns();

    List<Join> getJoins();

    Criteria getCriteria();

    List<SortColumn> getSortColumns();
}
