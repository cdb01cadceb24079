package com.calvodex.appgateway.shared.utils;

import com.adventnet.passtrix.PersistenceHandler;

/**
 * Stand-in for the server class of this name: the gateway version this server ships, the server
 * setting APPGATEWAY_VERSION in Ptrx_Settings (NAME, VALUE).
 */
public class AppGatewayVersioningCheck {

    public static final AppGatewayVersioningCheck VERSIONING_IMPL = new AppGatewayVersioningCheck();

    public double getVersion() throws Exception {
        Object value = PersistenceHandler.getObjects("Ptrx_Settings", "NAME", "APPGATEWAY_VERSION").getFirstValue("Ptrx_Settings", "VALUE");
        if (value == null) {
            throw new IllegalStateException("The server setting APPGATEWAY_VERSION is not set");
        }
        return Double.parseDouble(value.toString());
    }
}
