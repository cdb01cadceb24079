package com.adventnet.passtrix.appgateway.probe;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Row;

/**
 * Stand-in for the server class of this name. Application gateways are the rows of the table
 * AG_Gateways: GATEWAYID, ENABLED, CONNECTED and INTEGRATED (Boolean), STATE and STATUS (Long),
 * VERSION (Double).
 */
public class AppGatewayServerUtils {

    /**
     * The gateway's row; a gateway that isn't there is an error.
     */
    public static Row gateway(long gatewayId) throws Exception {
        Row row = PersistenceHandler.getObjects("AG_Gateways", "GATEWAYID", gatewayId).getFirstRow("AG_Gateways");
        if (row == null) {
            throw new IllegalArgumentException("No application gateway " + gatewayId);
        }
        return row;
    }

    public static boolean getAppGatewayConnectedStatus(Long gatewayId) throws Exception {
        return Boolean.TRUE.equals(gateway(gatewayId).get("CONNECTED"));
    }

    public static boolean isGatewayEnabled(long gatewayId) throws Exception {
        return Boolean.TRUE.equals(gateway(gatewayId).get("ENABLED"));
    }

    /**
     * Whether the gateway may be switched on and off: only once it is integrated.
     */
    public static boolean isToggleEnabled(long gatewayId) throws Exception {
        return Boolean.TRUE.equals(gateway(gatewayId).get("INTEGRATED"));
    }
}
