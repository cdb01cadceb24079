package com.adventnet.ds.query;

/**
 * Stand-in for the server's query API interface of this name: a delete of the rows of one table
 * that meet a condition.
 */
public interface DeleteQuery {

    void setCriteria(Criteria criteria);

    String getTableName();

    Criteria getCriteria();
}
