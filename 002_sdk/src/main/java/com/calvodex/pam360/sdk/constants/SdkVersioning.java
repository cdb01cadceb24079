package com.calvodex.pam360.sdk.constants;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class shall get all versioning related stuffs of the SDK lib
 *
 */
public class SdkVersioning {

    private static Logger logger = Logger.getLogger(SdkVersioning.class.getName());

    /**
     * Encodes major*1000 + minor*100 + hotfix, so the minor part holds one digit.
     */
    private static final int SDK_VERSION = 1000;
    private static final String PRODUCT_NAME = "SDK";

    /**
     * Returns the SDK version as major.minor.hotfix
     */
    public String getVersion() {

        String version = splitVersion(SDK_VERSION);
        // Logs at INFO on every call.
        logger.log(Level.INFO, "SDK version " + version);

        return version;
    }

    public String productName() {
      return PRODUCT_NAME;
    }


    /**
     * Example: 1000 gives 1.0.00; 2315 gives 2.3.15.
     */
    private static String splitVersion(int version) {
       int major = version / 1000;
       int minor = (version % 1000) / 100;
       int hotFix = version % 100;
 
       return String.format("%d.%d.%02d", major, minor, hotFix);
    }

}
