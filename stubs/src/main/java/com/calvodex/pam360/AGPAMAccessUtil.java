package com.calvodex.pam360;

import com.adventnet.passtrix.PersistenceHandler;

/**
 * Stand-in for the server class of this name. Only a server that is not a secondary one (server
 * setting SECONDARY_SERVER in Ptrx_Settings) manages application gateways.
 */
public class AGPAMAccessUtil {

    private static final AGPAMAccessUtil INSTANCE = new AGPAMAccessUtil();

    public static AGPAMAccessUtil getInstance() {
        return INSTANCE;
    }

    public boolean isValidAGServer() throws Exception {
        Object secondary = PersistenceHandler.getObjects("Ptrx_Settings", "NAME", "SECONDARY_SERVER").getFirstValue("Ptrx_Settings", "VALUE");
        return !"true".equalsIgnoreCase(String.valueOf(secondary));
    }
}
