package com.calvodex.pam360.client.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberTableController;
import com.adventnet.passtrix.utils.CalendarFilterUtil;
import com.calvodex.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Table controller for the circuit audit view. It limits rows to the current user and to an
 * optional calendar range.
 */
public class ZohoCircuitsAuditTableController extends PMPEmberTableController {
    @SuppressWarnings("unused")
    private static final Logger LOGGER = Logger.getLogger(ZohoCircuitsAuditTableController.class.getName());

    @Override
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        String viewName = viewCtx.getModel().getViewName();
        HttpServletRequest request = viewCtx.getRequest();
        String userName = PasstrixliteUtil.getUserName(request);
        Long userId = PersistenceHandler.getUserId(userName);
        // The parent query is still built for every view. Other view names get it back unchanged.
        SelectQuery query = super.fetchAndCacheSelectQuery(viewCtx);
        String calendarStartDate = request.getParameter("calendarStartDate");
        String calendarEndDate = request.getParameter("calendarEndDate");
        // For this view the parent query is discarded and replaced by a query on PAM_CircuitAudit.
        if ("ZohoCircuitsAuditTable".equals(viewName)) {
            SelectQuery circuitAuditQuery = new SelectQueryImpl(Table.getTable("PAM_CircuitAudit"));
            circuitAuditQuery.addSelectColumn(Column.getColumn("PAM_CircuitAudit", "PAMCIRCUITID"));
            circuitAuditQuery.addSelectColumn(Column.getColumn("PAM_CircuitAudit", "CIRCUITNAME"));
            circuitAuditQuery.addSelectColumn(Column.getColumn("PAM_CircuitAudit", "TIMESTAMP"));
            circuitAuditQuery.addSelectColumn(Column.getColumn("PAM_CircuitAudit", "USERNAME"));
            circuitAuditQuery.addSelectColumn(Column.getColumn("PAM_CircuitAudit", "EXECUTIONID"));
            circuitAuditQuery.addSortColumn(new SortColumn(new Column("PAM_CircuitAudit", "TIMESTAMP"), false));
            Criteria ownerCriteria = new Criteria(Column.getColumn("PAM_CircuitAudit", "OWNERID"), userId,
                    0);
            Criteria userCriteria = new Criteria(Column.getColumn("PAM_CircuitAudit", "USERID"), userId,
                    0);
            // A row matches when the current user is either its USERID or its OWNERID.
            userCriteria = userCriteria.or(ownerCriteria);
            
            // Build date range criteria using the utility class
            Criteria dateRangeCriteria = CalendarFilterUtil.buildDateRangeCriteria(
                "PAM_CircuitAudit", "TIMESTAMP", calendarStartDate, calendarEndDate);
            
            if (dateRangeCriteria != null) {
                // The date range is ANDed onto the whole OR, giving (user OR owner) AND date
                // range. With no range given, all of the user's rows match.
                userCriteria = userCriteria.and(dateRangeCriteria);
            }
            
            circuitAuditQuery.setCriteria(userCriteria);
            query = circuitAuditQuery;
        }
        return query;
    }
}
