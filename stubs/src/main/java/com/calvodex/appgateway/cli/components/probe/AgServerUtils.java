package com.calvodex.appgateway.cli.components.probe;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the server class of this name; reads AG_Gateways.CONNECTED.
 */
public class AgServerUtils {

    public static ArrayList<Long> getConnectedGatewayIds() throws Exception {
        ArrayList<Long> ids = new ArrayList<>();
        for (Iterator<Row> it = PersistenceHandler.getObjects("AG_Gateways", "CONNECTED", Boolean.TRUE).getRows("AG_Gateways"); it.hasNext(); ) {
            ids.add(it.next().getLong("GATEWAYID"));
        }
        return ids;
    }
}
