package com.calvodex.appgateway.cli.components.probe;

import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.calvodex.appgateway.shared.constants.AgServerState;

/**
 * Stand-in for the server class of this name; reads AG_Gateways.STATE.
 */
public class AgServerAPI {

    public static AgServerState getServerState(long gatewayId) throws Exception {
        return AgServerState.of((Long) AppGatewayServerUtils.gateway(gatewayId).get("STATE"));
    }
}
