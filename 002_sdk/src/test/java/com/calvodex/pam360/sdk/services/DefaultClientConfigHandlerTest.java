/*
 * Tests DefaultClientConfigHandler in a JUnit temporary directory. One test walks the whole
 * lifecycle: nothing present, create, read back, remove, then a failed read. The other checks that
 * a configuration path which does not exist is refused.
 */
package com.calvodex.pam360.sdk.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultClientConfigHandlerTest {

    @TempDir
    Path dir;

    /**
     * Runs once for the class, so the SDK logger is set up before either test builds a handler.
     */
    @BeforeAll
    static void startLogger() throws Exception {
        PAMSDKLogger.initialize();
    }

    @Test
    void storesReadsAndRemovesTheClientConfiguration() throws Exception {
        DefaultClientConfigHandler handler = new DefaultClientConfigHandler();
        handler.setConfigurationPath(dir.toString());
        assertFalse(handler.isConfigurationAvailable());

        handler.createNewConfiguration("client-content-1");
        // The content is written to sdk_config/client.conf beneath the configured directory, not
        // directly in it.
        assertTrue(new File(dir.toFile(), "sdk_config" + File.separator + "client.conf").isFile());
        assertTrue(handler.isConfigurationAvailable());
        assertEquals("client-content-1", handler.getConfigurationContent());

        handler.removeConfiguration();
        assertFalse(handler.isConfigurationAvailable());
        // Once the configuration is removed, reading it fails with an exception rather than
        // returning empty content.
        assertThrows(SDKOperationFailedException.class, handler::getConfigurationContent);
    }

    @Test
    void refusesAConfigurationDirectoryThatDoesNotExist() {
        DefaultClientConfigHandler handler = new DefaultClientConfigHandler();
        // No other call is needed first: the path is checked as soon as it is set.
        assertThrows(SDKInvalidArgumentException.class,
                () -> handler.setConfigurationPath(dir.resolve("missing").toString()));
    }
}
