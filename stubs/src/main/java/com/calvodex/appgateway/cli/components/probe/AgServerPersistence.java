package com.calvodex.appgateway.cli.components.probe;

import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;

/**
 * Stand-in for the server class of this name; reads AG_Gateways.STATUS, the status stored for a
 * gateway (1 while it waits for verification).
 */
public class AgServerPersistence {

    /** The outcome of a read, holding the value read. */
    public static class Result {
        private final Object data;

        Result(Object data) {
            this.data = data;
        }

        public Object resultData() {
            return data;
        }
    }

    public static Result getGatewayStatus(long gatewayId) throws Exception {
        return new Result(AppGatewayServerUtils.gateway(gatewayId).get("STATUS"));
    }
}
