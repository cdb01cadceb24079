/*
 * Exercises the failure modes that every SDK call shares. Argument checks are shown to run before
 * any network request by making the calls on a session whose port has nothing listening, which
 * would otherwise fail with a connection error. A well-formed request that the server rejects
 * becomes an operation failure whose message joins the status code and the server's message with a
 * dash. A server that cannot be reached is reported as a connection error with a fixed message.
 */
package com.calvodex.pam360.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calvodex.pam360.sdk.constants.sdkEnumConstants;
import com.calvodex.pam360.sdk.exception.SDKConnectionException;
import com.calvodex.pam360.sdk.exception.SDKInvalidArgumentException;
import com.calvodex.pam360.sdk.exception.SDKOperationFailedException;
import com.calvodex.pam360.sdk.services.PAMService;
import com.calvodex.pam360.sdk.services.ServiceConfiguration;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * The error paths every job rests on.
 */
class ErrorPathsTest extends StandInTest {

    /** A session on this client's configuration whose server is not running. */
    private static PAMService unreachable() throws Exception {
        // Binding to port 0 lets the operating system choose a free port; closing the socket at
        // once leaves that port with no listener.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ServiceConfiguration config = new ServiceConfiguration("localhost", port);
        // Points at the shared configuration directory, where the base class stored the client
        // registration, so the session passes its registration check and gets as far as the
        // network.
        config.setConfigurationPath(configDir.toString());
        return new PAMService(config, ADMIN_TOKEN);
    }

    @Test
    void argumentChecksRefuseBeforeAnyRequest() throws Exception {
        PAMService offline = unreachable();
        // A blank resource name and a null account name are reported together in one message.
        assertEquals("resourceName,accountName cannot be null or empty", assertThrows(SDKInvalidArgumentException.class,
                () -> offline.getResourceInstance().createResource(resourceModel(" ", null, null))).getMessage());
        // A blank reason for retrieving a password is refused.
        assertThrows(SDKInvalidArgumentException.class, () -> offline.getPasswordInstance().getPasswordOfAccount("r", "a", " "));
        // Negative row count and start index are refused before the search is sent.
        assertThrows(SDKInvalidArgumentException.class, () -> offline.getResourceGroupInstance()
                .fetchAllResourceGroups(-1, -1, sdkEnumConstants.SearchType.ALL, sdkEnumConstants.SearchColumn.ALL, "x"));
        // 70000 is above the largest TCP port, 65535, so the configuration refuses it at
        // construction.
        assertThrows(SDKInvalidArgumentException.class, () -> new ServiceConfiguration("localhost", 70000));
    }

    @Test
    void aFailedReplyBecomesStatusCodeAndMessage() throws Exception {
        SDKOperationFailedException e = assertThrows(SDKOperationFailedException.class,
                () -> admin.getResourceInstance().getAccounts(999999L));
        // Resource 999999 does not exist, so the status code 4004 and the server's text are joined
        // as shown.
        assertEquals("4004-Resource 999999 does not exist or is not shared to you", e.getMessage());
    }

    @Test
    void aServerThatIsNotRunningIsAConnectionError() throws Exception {
        PAMService offline = unreachable();
        assertEquals("unable to contact server", assertThrows(SDKConnectionException.class,
                () -> offline.getResourceInstance().getSharedResources()).getMessage());
    }
}
