package com.calvodex.pam360.elevation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the server class of this name. The AD groups of a domain are the rows of
 * PAM_ADGroups (DOMAINNAME, GROUPNAME, DISTINGUISHEDNAME); the request names the domain
 * (DOMAINNAME) and an optional SEARCH text.
 */
public class DomainJITUtils {

    public static JSONObject getJITGroupsViewData(HttpServletRequest request) throws Exception {
        String domainName = request.getParameter("DOMAINNAME");
        String search = request.getParameter("SEARCH") == null ? "" : request.getParameter("SEARCH").toLowerCase(Locale.ROOT);
        DataObject rows = PersistenceHandler.getObjects("PAM_ADGroups",
                new Criteria(Column.getColumn("PAM_ADGroups", "DOMAINNAME"), domainName, Criteria.EQUAL));
        JSONArray groups = new JSONArray();
        for (Iterator<Row> it = rows.getRows("PAM_ADGroups"); it.hasNext(); ) {
            Row group = it.next();
            if (((String) group.get("GROUPNAME")).toLowerCase(Locale.ROOT).contains(search)) {
                groups.put(new JSONObject().put("name", group.get("GROUPNAME")).put("dn", group.get("DISTINGUISHEDNAME")));
            }
        }
        return new JSONObject().put("domainName", domainName).put("adGroups", groups).put("totalGroupCount", groups.length());
    }
}
