/*
 * Checks that the SDK's logger writes request records only while enabled, at a location the caller
 * chooses. Each test points the logger at a temporary directory, makes requests with the
 * administrator session and reads the log file back to compare its content. The logger's location
 * and enabled flag are static state shared by all tests, so each test is followed by disabling it.
 * The last test checks the reported SDK version and product name.
 */
package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.constants.SdkVersioning;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.services.PAMSDKLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3: SDK logging and version. The stand-in base has already made a ClientRegistrationManager
 * and a PAMService, so the SDK's logger exists before these tests touch it.
 */
class LoggingTest extends StandInTest {

    /**
     * Text that each logged request is expected to contain.
     */
    private static final String SENT = "Sending request to URL";

    /** What the SDK has written to its log file under the given log location. */
    private static String logAt(Path dir) throws IOException {
        // The log file sits in a fixed subdirectory of the chosen location; Files.readString
        // throws if it is absent, so the comparisons below also show that the file exists.
        return Files.readString(dir.resolve("sdk_logs").resolve("PAMSDKLog.txt"));
    }

    /**
     * Leaves the logger disabled so that no later test writes into a temporary directory that has
     * already been removed.
     */
    @AfterEach
    void disable() {
        PAMSDKLogger.disableLogger();
    }

    @Test
    void logsAtTheChosenLocationOnlyWhileEnabled(@TempDir Path dir) throws Exception {
        // A directory that does not exist is refused.
        assertThrows(SDKInvalidArgumentException.class, () -> PAMSDKLogger.setLogLocation(dir.resolve("missing").toString()));
        PAMSDKLogger.setLogLocation(dir.toString());
        admin.getResourceInstance().getSharedResources();
        // Setting the location creates the file, but a request made while disabled writes nothing
        // to it.
        assertEquals("", logAt(dir));

        PAMSDKLogger.enableLogger();
        admin.getResourceInstance().getSharedResources();
        String enabled = logAt(dir);
        assertTrue(enabled.contains(SENT));

        PAMSDKLogger.disableLogger();
        admin.getResourceInstance().getSharedResources();
        // While disabled, a request leaves the file exactly as it was.
        assertEquals(enabled, logAt(dir));

        PAMSDKLogger.enableLogger();
        admin.getResourceInstance().getSharedResources();
        // Enabling again appends to the file instead of starting it over.
        assertTrue(logAt(dir).length() > enabled.length());
    }

    @Test
    void movesTheNextRecordsWhenTheLocationChangesWhileEnabled(@TempDir Path first, @TempDir Path second) throws Exception {
        PAMSDKLogger.setLogLocation(first.toString());
        PAMSDKLogger.enableLogger();
        admin.getResourceInstance().getSharedResources();
        String before = logAt(first);

        PAMSDKLogger.setLogLocation(second.toString());
        admin.getResourceInstance().getSharedResources();
        // After the change, the first file stays as it was and new records go to the second
        // location.
        assertEquals(before, logAt(first));
        assertTrue(logAt(second).contains(SENT));
    }

    @Test
    void reportsTheSdkVersion() {
        SdkVersioning versioning = new SdkVersioning();
        assertEquals("1.0.00", versioning.getVersion());
        assertEquals("SDK", versioning.productName());
    }
}
