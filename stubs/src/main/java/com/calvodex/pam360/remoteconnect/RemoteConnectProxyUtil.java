package com.calvodex.pam360.remoteconnect;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the server class of this name. The resources a user reaches through the remote
 * connect proxy are the rows of PAM_RemoteConnectProxy (RESOURCEID, USER_ID).
 */
public class RemoteConnectProxyUtil {

    public static JSONObject getResourcesListForUser(Long userId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("PAM_RemoteConnectProxy"));
        query.addJoin(new Join("PAM_RemoteConnectProxy", "Ptrx_Resources", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        query.setCriteria(new Criteria(Column.getColumn("PAM_RemoteConnectProxy", "USER_ID"), userId, Criteria.EQUAL));
        DataObject rows = PersistenceHandler.persistence.get(query);
        JSONArray resources = new JSONArray();
        for (Iterator<Row> it = rows.getRows("Ptrx_Resources"); it.hasNext(); ) {
            Row resource = it.next();
            resources.put(new JSONObject().put("resourceId", resource.get("RESOURCEID"))
                    .put("resourceName", resource.get("RESOURCENAME")).put("dnsName", resource.get("DNSNAME")));
        }
        return new JSONObject().put("resources", resources);
    }
}
