package com.calvodex.appgateway.cli.components.task;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the server class of this name; reads AG_Gateways.VERSION.
 */
public class AgTaskPersistence {

    public static Map<Long, Double> fetchAgVersionDetails() throws Exception {
        Map<Long, Double> versions = new HashMap<>();
        for (Iterator<Row> it = PersistenceHandler.persistence.select("AG_Gateways", null).getRows("AG_Gateways"); it.hasNext(); ) {
            Row gateway = it.next();
            if (gateway.get("VERSION") != null) {
                versions.put(gateway.getLong("GATEWAYID"), ((Number) gateway.get("VERSION")).doubleValue());
            }
        }
        return versions;
    }
}
