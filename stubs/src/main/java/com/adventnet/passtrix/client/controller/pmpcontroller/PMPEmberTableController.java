package com.adventnet.passtrix.client.controller.pmpcontroller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Stand-in for the server class of this name: a plain parent whose query for a view selects the
 * table of the view's name.
 */
public class PMPEmberTableController {

    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewContext) throws Exception {
        return new SelectQueryImpl(Table.getTable(viewContext.getModel().getViewName()));
    }
}
