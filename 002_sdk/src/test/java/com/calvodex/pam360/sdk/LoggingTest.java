package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.constants.SdkVersioning;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.services.PAMSDKLogger;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3: SDK logging and version. Runs in a JVM of its own (see the surefire settings), since
 * the SDK keeps one logger per JVM.
 */
class LoggingTest {

    @Test
    void logsAtTheChosenLocationUntilDisabledAndAgainOnceReEnabled(@TempDir Path dir) throws Exception {
        assertThrows(SDKInvalidArgumentException.class, () -> PAMSDKLogger.setLogLocation(dir.resolve("missing").toString()));
        PAMSDKLogger.setLogLocation(dir.toString());
        PAMSDKLogger.enableLogger();
        Path log = dir.resolve("sdk_logs").resolve("PAMSDKLog.txt");

        PAMSDKLogger.logInfo("first-marker");
        PAMSDKLogger.disableLogger();
        PAMSDKLogger.logInfo("second-marker");
        PAMSDKLogger.enableLogger();
        PAMSDKLogger.logInfo("third-marker");

        String text = Files.readString(log);
        assertTrue(text.contains("first-marker"));
        assertFalse(text.contains("second-marker"));
        assertTrue(text.contains("third-marker"));
    }

    @Test
    void reportsTheSdkVersion() {
        SdkVersioning versioning = new SdkVersioning();
        assertEquals("1.0.00", versioning.getVersion());
        assertEquals("SDK", versioning.productName());
    }
}
